/*
 * Reads and writes one byte-array record per named record store. Each call opens the store and
 * closes it again in a finally block. Failures come back as null from readData or false from
 * writeData. When corruptData is set, every successful read is randomly altered by deleting,
 * inserting or overwriting a few bytes, and the result is printed as a Java byte-array literal.
 */
package com.welronix.system.saving;

import com.welronix.system.layout.Layout;

import java.util.Random;

public class Store {
	/**
	 * Evaluated once when the class loads, so corruption is either on or off for the whole run.
	 */
	final static boolean corruptData = Layout.getBuildName("full").equals("corruptdata");
	/**
	 * Applies one randomly chosen change of one to four bytes and logs it. Deleting or inserting
	 * returns a new array, while overwriting changes the passed array in place and returns that
	 * same array.
	 */
	private static byte[] corrupt(byte[] data)
	{
		Random random = new Random();
		// Null input, and input too short to delete from or overwrite while keeping a byte, is
		// returned unchanged.
		if (data == null || data.length < 2)
			return data;
		switch(random.nextInt(3))
		{
			case 0: // Delete some data
			{
				// Removes between 1 and min(length-1, 4) bytes, so at least one byte survives;
				// with length 2, exactly one byte at index 0 is removed.
				int numBytesToDelete = random.nextInt(Math.min(data.length-1, 4))+1;
				int startIndex = random.nextInt(data.length - numBytesToDelete);
				System.out.println("Deleted "+numBytesToDelete+" bytes in range ("+startIndex+"-"+(startIndex+numBytesToDelete)+")");
				byte[] newData = new byte[data.length - numBytesToDelete];
				System.arraycopy(data, 0, newData, 0, startIndex);
				System.arraycopy(data, startIndex+numBytesToDelete, newData, startIndex, newData.length - startIndex);
				return newData;
			}
			case 1:
			{ // Insert some garbage data
				int numBytesToInsert = random.nextInt(4)+1;
				// The insertion point lies in [0, length), so garbage is always placed before an
				// existing byte and never appended after the last one.
				int startIndex = random.nextInt(data.length);
				byte[] newData = new byte[data.length + numBytesToInsert];
				System.arraycopy(data, 0, newData, 0, startIndex);
				System.out.println("Inserted "+numBytesToInsert+" bytes before byte "+startIndex);
				for (int i=0; i<numBytesToInsert; i++)
					newData[startIndex+i] = (byte)random.nextInt(256);
				System.arraycopy(data, startIndex, newData, startIndex+numBytesToInsert, data.length - startIndex);
				return newData;
			}
			case 2:
			{ // Corrupt some data
				int numBytesToCorrupt = random.nextInt(Math.min(data.length-1, 4))+1;
				// startIndex is at most length-numBytesToCorrupt-1, so the overwritten range
				// always stops before the final byte.
				int startIndex = random.nextInt(data.length - numBytesToCorrupt);
				System.out.println("Corrupted "+numBytesToCorrupt+" bytes in range ("+startIndex+"-"+(startIndex+numBytesToCorrupt)+")");
				for (int i=0; i<numBytesToCorrupt; i++)
					data[startIndex+i] = (byte)random.nextInt(256);
			}
		}
		return data;
	}
	/**
	 * Returns record 1 of the store named storeName, creating the store if absent. Any exception
	 * while opening or reading is swallowed, leaving null.
	 */
	public static byte[] readData(String storeName)
	{
		RecordStore rs = null;
		byte[] data = null;

		try{
			rs= RecordStore.openRecordStore(storeName, true/*create if necessary*/);
			data = rs.getRecord(1);
		}
		catch(Exception e){
		}
		finally {
			if (rs != null)
			{
				try {
					rs.closeRecordStore();
				} catch (Exception ignored) {}
			}
		}
		// Only data that was actually read is altered; the printed literal shows the exact bytes
		// handed back to the caller.
		if (corruptData && data != null)
		{
			System.out.println("Corrupting data for store: "+storeName);
			data = corrupt(data);

			StringBuffer sb = new StringBuffer("Corrupted "+storeName+" = new byte[] {");
			for (int i=0; i<data.length; i++)
			{
				sb.append("(byte)");
				sb.append(data[i]);
				if (i+1 < data.length)
					sb.append(", ");
			}
			sb.append("};");
			System.out.println(sb.toString());
		}
		return data;
	}
	public static boolean writeData(String storeName, byte[] data)
	{
		RecordStore rs = null;
		try{
			// A null array deletes the whole store rather than writing an empty record.
			if (data == null)
				RecordStore.deleteRecordStore(storeName);
			else
			{
				rs= RecordStore.openRecordStore(storeName, true/*create if necessary*/);
				// Overwrites record 1 when the store already holds a record, and otherwise adds
				// the first record.
				if (rs.getNumRecords() > 0)
					rs.setRecord(1, data, 0, data.length);
				else
					rs.addRecord(data, 0, data.length);
			}
		}
		catch(Exception e){
			return false;
		}
		finally {
			if (rs != null)
			{
				try {
					rs.closeRecordStore();
				} catch (Exception ignored) {}
			}
		}
		return true;
	}

}
