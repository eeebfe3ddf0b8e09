/*
 * A Vector that defers changes made while it is being iterated. Between beginIteration and
 * finishIteration, the overridden mutators leave this vector's own contents alone and apply each
 * change to a private copy, which is made from the current contents on the first such change. When
 * the outermost finishIteration brings the nesting counter back to zero, the copy's contents are
 * written back into this vector and the copy is dropped. getUpToDateView lets callers see pending
 * changes during an iteration.
 */
package com.welronix.util;

import java.util.Vector;

public class IterableVector<T> extends Vector<T> {
	private static final long serialVersionUID = -6252383857002150567L;

	/**
	 * Holds the pending changes; it is null whenever nothing has been changed since the current
	 * iteration began.
	 */
	private Vector<T> copy;

	/**
	 * Nesting depth of beginIteration calls; changes are deferred while it is above zero.
	 */
	private int iterationLevel;
	
	/**
	 * Copies only once per iteration, so every later deferred change builds on the earlier ones.
	 * For example, two removeElementAt(0) calls remove the first two elements.
	 */
	private final void validateCopy() {
	    if (copy == null) {
	        copy = new Vector<>(this);
	    }
	}
	
	@Override
	public void addElement(T obj) {
		if (iterationLevel > 0) {
			validateCopy();
			copy.addElement(obj);
		} else {
		    super.addElement(obj);
		}
	}
	
	/**
	 * Be sure to call {@link #finishIteration()} when done.
	 */
	public void beginIteration() {
	    ++iterationLevel;
	}
	
	public void finishIteration() {
	    --iterationLevel;
	    // Only the outermost finish writes back; inner finishes only decrement the counter.
	    if (iterationLevel == 0) {
	        if (copy != null) {
		        int count = copy.size();
	            // Resizing first and then overwriting each slot makes this vector match the copy's
	            // length and order.
	            super.setSize(count);
	            for (int i = 0; i < count; ++i) {
	                super.setElementAt(copy.elementAt(i), i);
	            }
		        copy = null;
	        }
	    } else if (iterationLevel < 0) {
	        // The counter has already gone negative when this is thrown.
	        throw new RuntimeException("Unbalanced calls to beginIteration and finishIteration");
	    }
	}
	
	/**
	 * Returns the copy while changes are pending, and otherwise this vector itself.
	 */
	public Vector<T> getUpToDateView() {
	    if (copy != null) {
	        return copy;
	    } else {
	        return this;
	    }
	}
	
	@Override
	public void insertElementAt(T obj, int index) {
		if (iterationLevel > 0) {
			validateCopy();
			copy.insertElementAt(obj, index);
		} else {
		    super.insertElementAt(obj, index);
		}
	}
	
	public boolean isIterating() {
	    return iterationLevel != 0;
	}
	
	@Override
	public void removeAllElements() {
		// Goes through the overridden setSize, so clearing during an iteration is deferred too.
		setSize(0);
	}
	
	@Override
	public boolean removeElement(Object obj) {
		if (iterationLevel > 0) {
			validateCopy();
			return copy.removeElement(obj);
		} else {
		    return super.removeElement(obj);
		}
	}
	
	@Override
	public void removeElementAt(int pos) {
		if (iterationLevel > 0) {
			validateCopy();
			copy.removeElementAt(pos);
		} else {
		    super.removeElementAt(pos);
		}
	}
	
	@Override
	public void setElementAt(T obj, int pos) {
		if (iterationLevel > 0) {
			validateCopy();
			copy.setElementAt(obj, pos);
		} else {
		    super.setElementAt(obj, pos);
		}
	}
	
	@Override
	public void setSize(int newSize) {
		if (iterationLevel > 0) {
			validateCopy();
			copy.setSize(newSize);
		} else {
		    super.setSize(newSize);
		}
	}
}
