package com.welronix.system;

import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;
import com.welronix.system.saving.Store;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A class for saving key value pairs that have values that are Numbers,
 * Strings, or Dates between application launches. These are automatically
 * loaded when the module is loaded and automatically saved when the application
 * is paused.
 * 
 */
public class Preferences implements Savable {
	private static Preferences sharedPreferences;
	private Hashtable<String, Object> defaults;
	private Hashtable<String, Object> customized;

	static {
		sharedPreferences = new Preferences();
		byte[] data = Store.readData("Preferences");
		if (data != null) {
			try {
				StateSaver.decodeObjectWithData(data, sharedPreferences);
			} catch (Exception e) {
				System.out.println("Error loading preferences: " + e);

				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);

				Hashtable<String, String> params = new Hashtable<String, String>();
				params.put("arg", sw.toString());
				FlurryInterface.logFlurryEvent("Error loading preferences. " + e, params);
				// A partly decoded object is replaced, so a bad save yields empty preferences
				// instead of mixed ones.
				sharedPreferences = new Preferences();
			}
		}

		Runnable saver = new Runnable() {
			@Override
			public void run() {
				// Reads the field at run time, so it saves whichever object is current. Saving
				// happens only on pause.
				sharedPreferences.savePreferences();
			}
		};
		// The class must first be used after a ConcreteApplication is constructed; otherwise app
		// is null here.
		ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		app.runBeforePause(saver);
	}

	/**
	 * Creates a Preferences object.
	 */
	public Preferences() {
		defaults = new Hashtable<String, Object>();
		customized = new Hashtable<String, Object>();
	}

	private Object getObject(String key) {
		Object object = customized.get(key);
		// A customization hides the default; remove() makes the default visible again.
		if (object == null) object = defaults.get(key);
		return object;
	}

	/**
	 * Gets the shared application preferences object.
	 * 
	 * @return the shared preferences for this application
	 */
	public static Preferences getSharedPreferences() {
		return sharedPreferences;
	}

	private Object makeIntegralNumberOfAppropriateSize(long l) {
		// Stores the narrowest type that holds the value: 100 becomes Byte, 300 Integer,
		// 5000000000 Long. Values saved by set(int) may come back as Byte after a reload, so the
		// getters accept every width.
		byte b = (byte) l;
		if (b == l) return new Byte(b);
		int i = (int) l;
		if (i == l) return new Integer(i);
		return new Long(l);
	}

	/**
	 * Returns the boolean value associated with a key. This value will be the
	 * customized value, or if there is no customized value, the default value.
	 * If neither exists, it will return false.
	 * 
	 * @param key
	 * @return The boolean value associated with the given key.
	 */
	public boolean getBoolean(String key) {
		// Any nonzero number is true. A Double of 0.5 truncates to 0 and reads as false. Strings
		// and Dates read as false.
		return getInt(key) != 0;
	}

	/**
	 * Returns the Date associated with a key. This value will be the customized
	 * value, or if there is no customized value, the default value. If neither
	 * exists, it will return null.
	 * 
	 * @param key
	 * @return The Date value associated with the given key.
	 */
	public Date getDate(String key) {
		Object obj = getObject(key);
		return obj instanceof Date ? (Date) obj : null;
	}

	/**
	 * Returns the double value associated with a key. This value will be the
	 * customized value, or if there is no customized value, the default value.
	 * If neither exists, it will return 0.0.
	 * 
	 * @param key
	 * @return The double value associated with the given key.
	 */
	public double getDouble(String key) {
		Object o = getObject(key);
		if (o != null) {
			if (o instanceof Byte) return ((Byte) o).byteValue();
			if (o instanceof Integer) return ((Integer) o).doubleValue();
			if (o instanceof Long) return ((Long) o).doubleValue();
			if (o instanceof Double) return ((Double) o).doubleValue();
		}
		return 0.0;
	}

	/**
	 * Returns the int value associated with a key. This value will be the
	 * customized value, or if there is no customized value, the default value.
	 * If neither exists, it will return 0.
	 * 
	 * @param key
	 * @return The integer value associated with the given key.
	 */
	public int getInt(String key) {
		Object o = getObject(key);
		if (o != null) {
			if (o instanceof Byte) return ((Byte) o).byteValue();
			if (o instanceof Integer) return ((Integer) o).intValue();
			// Narrowing keeps the low 32 bits, so 4294967297L reads as 1.
			if (o instanceof Long) return ((Long) o).intValue();
			if (o instanceof Double) return ((Double) o).intValue();
		}
		return 0;
	}

	/**
	 * Returns the long value associated with a key. This value will be the
	 * customized value, or if there is no customized value, the default value.
	 * If neither exists, it will return 0.
	 * 
	 * @param key
	 * @return The long value associated with the given key.
	 */
	public long getLong(String key) {
		Object o = getObject(key);
		if (o != null) {
			if (o instanceof Byte) return ((Byte) o).longValue();
			if (o instanceof Integer) return ((Integer) o).longValue();
			if (o instanceof Long) return ((Long) o).longValue();
			if (o instanceof Double) return ((Double) o).longValue();
		}
		return 0;
	}

	/**
	 * Returns the string value associated with a key. This value will be the
	 * customized value, or if there is no customized value, the default value.
	 * If neither exists, it will return null.
	 * 
	 * @param key
	 * @return The string value associated with the given key.
	 */
	public String getString(String key) {
		Object o = getObject(key);
		// Numbers convert through toString, so a boolean reads as "1" or "0".
		return o == null ? null : o.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welronix.system.saving.Savable#loadState(com.welronix.system.saving.StateSaver)
	 */
	@Override
	public void loadState(StateSaver s) {
		Vector<String> allKeys = s.getAllKeys();
		int numKeys = allKeys.size();
		for (int i = 0; i < numKeys; i++) {
			String key = allKeys.elementAt(i);
			if (s.isInteger(key)) customized.put(key, makeIntegralNumberOfAppropriateSize(s.getLong(key)));
			else if (s.isFloat(key)) customized.put(key, new Double(s.getDouble(key)));
			else if (s.isString(key)) customized.put(key, s.getString(key));
			else if (s.isDate(key)) customized.put(key, s.getDate(key));
		}
	}

	/**
	 * Removes the customization for the given key.
	 * 
	 * @param key
	 */
	public void remove(String key) {
		customized.remove(key);
	}

	/**
	 * Removes the default value for the given key.
	 * 
	 * @param key
	 */
	public void removeDefault(String key) {
		defaults.remove(key);
	}

	/**
	 * Saves the Preferences object.
	 */
	public void savePreferences() {
		StateSaver s = StateSaver.encodeDataWithRootObject(this);
		Store.writeData("Preferences", s.toByteArray());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.welronix.system.saving.Savable#saveState(com.welronix.system.saving.StateSaver)
	 */
	@Override
	public void saveState(StateSaver s) {
		// Only customized values are saved. Defaults must be set again on each launch.
		Enumeration<String> keys = customized.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			Object object = customized.get(key);
			if (object instanceof Byte) s.set(key, ((Byte) object).byteValue());
			else if (object instanceof Integer) s.set(key, ((Integer) object).intValue());
			else if (object instanceof Long) s.set(key, ((Long) object).longValue());
			else if (object instanceof Double) s.set(key, ((Double) object).doubleValue());
			else if (object instanceof String) s.set(key, (String) object);
			else if (object instanceof Date) s.set(key, (Date) object);
			else throw new RuntimeException("Somehow, an object of type " + object.getClass() + " made it into the customization table...");
		}
	}

	/**
	 * Sets the double value associated with a key.
	 * 
	 * @param key
	 * @param value
	 */
	public void set(String key, double value) {
		customized.put(key, new Double(value));
	}

	/**
	 * Sets the int value associated with a key.
	 * 
	 * @param key
	 * @param value
	 */
	public void set(String key, int value) {
		customized.put(key, new Integer(value));
	}

	/**
	 * Sets the long value associated with a key.
	 * 
	 * @param key
	 * @param value
	 */
	public void set(String key, long value) {
		customized.put(key, new Long(value));
	}

	/**
	 * Sets the string value associated with a key.
	 * 
	 * @param key
	 * @param value
	 */
	public void set(String key, String value) {
		// Hashtable rejects a null value with NullPointerException; use remove() to clear a key.
		customized.put(key, value);
	}

	/**
	 * Sets the Date value associated with a key.
	 * 
	 * @param key
	 * @param value
	 */
	public void set(String key, Date value) {
		customized.put(key, value);
	}

	/**
	 * Sets the boolean value associated with a key.
	 * 
	 * @param key
	 * @param value
	 */
	public void set(String key, boolean value) {
		// Booleans are stored as a Byte of 1 or 0, so getInt and getLong also read them.
		customized.put(key, new Byte(value ? (byte) 1 : 0));
	}

	/**
	 * Sets the default double value associated with a key.
	 * 
	 * @param key
	 * @param value
	 */
	public void setDefault(String key, double value) {
		defaults.put(key, new Double(value));
	}

	/**
	 * Sets the default int value associated with a key.
	 * 
	 * @param key
	 * @param value
	 */
	public void setDefault(String key, int value) {
		defaults.put(key, new Integer(value));
	}

	/**
	 * Sets the default long value associated with a key.
	 * 
	 * @param key
	 * @param value
	 */
	public void setDefault(String key, long value) {
		defaults.put(key, new Long(value));
	}

	/**
	 * Sets the default string value associated with a key.
	 * 
	 * @param key
	 * @param value
	 */
	public void setDefault(String key, String value) {
		defaults.put(key, value);
	}

	/**
	 * Sets the default Date value associated with a key.
	 * 
	 * @param key
	 * @param value
	 */
	public void setDefault(String key, Date value) {
		defaults.put(key, value);
	}

	/**
	 * Sets the default boolean value associated with a key.
	 * 
	 * @param key
	 * @param value
	 */
	public void setDefault(String key, boolean value) {
		defaults.put(key, new Byte(value ? (byte) 1 : 0));
	}
}
