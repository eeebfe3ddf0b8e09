package com.welronix.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads numbers stored low byte first (little-endian) from a stream, as DataInputStream does for
 * big-endian data.
 */
public class LittleEndianDataInputStream {
	private final InputStream in;

	public LittleEndianDataInputStream(InputStream in) {
		this.in = in;
	}

	/**
	 * Reads one signed byte.
	 * 
	 * @throws EOFException at the end of the stream
	 */
	public byte readByte() throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new EOFException();
		}
		return (byte) b;
	}

	/**
	 * Reads a signed 16-bit value, low byte first.
	 */
	public short readShort() throws IOException {
		int low = readByte() & 0xFF;
		int high = readByte() & 0xFF;
		return (short) ((high << 8) | low);
	}

	/**
	 * Reads a 32-bit value, low byte first.
	 */
	public int readInt() throws IOException {
		int b0 = readByte() & 0xFF;
		int b1 = readByte() & 0xFF;
		int b2 = readByte() & 0xFF;
		int b3 = readByte() & 0xFF;
		return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
	}

	/**
	 * Reads an IEEE-754 float whose bits are stored low byte first.
	 */
	public float readFloat() throws IOException {
		return Float.intBitsToFloat(readInt());
	}

	/**
	 * Fills the array from the stream, reading until it is full or the stream ends. Returns the
	 * number of bytes read, which is less than the array length only at the end of the stream,
	 * or -1 if the stream had already ended (and the array is not empty).
	 */
	public int read(byte[] buffer) throws IOException {
		int total = 0;
		while (total < buffer.length) {
			int count = in.read(buffer, total, buffer.length - total);
			// A zero-byte read is treated like the end, so the loop cannot spin.
			if (count <= 0) {
				return total == 0 ? -1 : total;
			}
			total += count;
		}
		return total;
	}
}
