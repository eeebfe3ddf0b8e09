package com.welronix.util;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;

public class PropertyListTest {
	/**
	 * A dictionary entry whose value is the null object is left out; the rest of the list reads.
	 */
	@Test
	public void nullValueIsLeftOut() throws Exception {
		byte[] list = new byte[8 + 10 + 4 + 32];
		System.arraycopy("bplist00".getBytes("US-ASCII"), 0, list, 0, 8);
		// { "a": null, "b": "b" }: the dictionary, its keys, its values, then the null object
		byte[] objects = { (byte) 0xD2, 1, 2, 3, 2, 0x51, 'a', 0x51, 'b', 0x00 };
		System.arraycopy(objects, 0, list, 8, objects.length);
		// offset table: objects 0 to 3 start at 8, 13, 15, 17
		byte[] offsets = { 8, 13, 15, 17 };
		System.arraycopy(offsets, 0, list, 18, offsets.length);
		// trailer: 1-byte offsets and references, 4 objects, top object 0, offset table at 18
		int trailer = list.length - 32;
		list[trailer + 6] = 1;
		list[trailer + 7] = 1;
		list[trailer + 15] = 4;
		list[trailer + 31] = 18;

		Hashtable<?, ?> root = (Hashtable<?, ?>) new PropertyList(list).getRootObject();
		assertEquals(1, root.size());
		assertEquals("b", root.get("b"));
	}
}
