package com.welronix.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class BufferedInputStreamTest {
	/**
	 * Bytes left in the buffer are still read when more are asked for than the stream has left.
	 */
	@Test
	public void lastBufferedBytesAreRead() throws Exception {
		BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(new byte[] { 1, 2, 3, 4, 5 }));
		byte[] read = new byte[10];
		assertEquals(3, in.read(read, 0, 3));
		assertEquals(2, in.read(read, 0, 10));
		assertEquals(5, read[1]);
		assertEquals(-1, in.read(read, 0, 10));
	}
}
