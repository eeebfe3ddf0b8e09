/*
 * Checks that StateSaver keeps object identity. A Savable stored under several keys, or again
 * inside a Vector, must load back as one object whichever order the keys are read in. Node is a
 * small Savable that saves a number and an optional child, and NODE_CREATOR makes the empty Node
 * that loading then fills.
 */
package com.welronix.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;

import java.util.Vector;

import org.junit.Test;

public class StateSaverTest {
	/** A number with an optional child. */
	private static class Node implements Savable {
		int n;
		Node child;

		Node(int n, Node child) {
			this.n = n;
			this.child = child;
		}

		public void saveState(StateSaver saver) {
			saver.set("n", n);
			saver.set("child", child);
		}

		public void loadState(StateSaver saver) {
			n = saver.getInt("n");
			// The child comes back through the same creator, so nested Nodes are built and filled
			// in the same way.
			child = (Node) saver.getObject("child", NODE_CREATOR);
		}
	}

	/**
	 * Makes a blank Node for loadState to fill; the saver argument is not used.
	 */
	private static final StateSaver.ObjectCreator NODE_CREATOR = saver -> new Node(0, null);

	/**
	 * Saves one shared node under the given keys, in that order (the first holds it in full, the
	 * others refer to it), and loads the keys back in the reverse order.
	 */
	private static Object[] saveAndLoad(final String... keys) {
		// A Node 7 with a child Node 8, so a loaded copy shows whether nested state came through.
		final Node shared = new Node(7, new Node(8, null));
		byte[] data = StateSaver.encodeDataWithRootObject(new Savable() {
			public void saveState(StateSaver saver) {
				for (String key : keys)
					saver.set(key, shared);
			}

			public void loadState(StateSaver saver) {
			}
		}).toByteArray();

		final Object[] loaded = new Object[keys.length];
		StateSaver.decodeObjectWithData(data, new Savable() {
			public void saveState(StateSaver saver) {
			}

			public void loadState(StateSaver saver) {
				for (int i = keys.length - 1; i >= 0; i--)
					loaded[i] = saver.getObject(keys[i], NODE_CREATOR);
			}
		});
		return loaded;
	}

	@Test
	public void objectSavedTwiceLoadsFirstThroughItsReference() {
		// Written in table order, one of these two puts the reference before the full entry.
		for (String[] keys : new String[][] { { "a", "b" }, { "b", "a" } }) {
			Object[] loaded = saveAndLoad(keys);
			// loaded[1] is the key read first, so whichever entry it meets, full or reference,
			// must still give a complete Node 7 with child 8.
			Node node = (Node) loaded[1];
			assertEquals(7, node.n);
			assertEquals(8, node.child.n);
			// Both keys must give the very same object, not two equal copies.
			assertSame(node, loaded[0]);
		}
	}

	@Test
	public void objectSavedAgainInAVectorLoadsFromIt() {
		final Node shared = new Node(7, null);
		byte[] data = StateSaver.encodeDataWithRootObject(new Savable() {
			public void saveState(StateSaver saver) {
				saver.set("node", shared);
				Vector<Object> list = new Vector<Object>();
				list.addElement(shared);
				list.addElement("x");
				saver.set("list", list);
			}

			public void loadState(StateSaver saver) {
			}
		}).toByteArray();

		final Object[] loaded = new Object[3];
		StateSaver.decodeObjectWithData(data, new Savable() {
			public void saveState(StateSaver saver) {
			}

			public void loadState(StateSaver saver) {
				// The Vector is read before "node", so the shared Node first comes back as a
				// vector element; the creator builds Node elements, while "x" comes back as a
				// String.
				Vector<Object> list = saver.getVector("list", NODE_CREATOR);
				loaded[0] = list.elementAt(0);
				loaded[1] = list.elementAt(1);
				loaded[2] = saver.getObject("node", NODE_CREATOR);
			}
		});
		assertEquals(7, ((Node) loaded[0]).n);
		assertEquals("x", loaded[1]);
		// The later getObject must hand back the Node already built from the list.
		assertSame(loaded[2], loaded[0]);
	}
}
