package com.welronix.system.saving;

/**
 * All classes that need to save state should implement this interface.
 * 
 *
 */
public interface Savable {
	/**
	 * Writes this object's state through the given StateSaver; loadState reads it back with the
	 * same StateSaver type.
	 */
	public void saveState(StateSaver sm);
	/**
	 * 
	 * @param sm The StateSaver to use to read in data.
	 */
	public void loadState(StateSaver sm);
}
