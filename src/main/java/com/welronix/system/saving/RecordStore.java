package com.welronix.system.saving;

import com.welronix.system.ConcreteApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A named store of numbered byte records, shaped like the J2ME record store: records get ids 1,
 * 2, 3... in the order they are added. Each store is one file in the private files directory of
 * the running ConcreteApplication, and every change is written to it at once, so the data
 * survives the app being started again.
 * <p>
 * Opening a store that is already open returns the same object; it stays open until every
 * openRecordStore has been matched by a closeRecordStore. All methods are thread-safe. Failures
 * are thrown: IOException for file errors (FileNotFoundException for a missing store),
 * IllegalArgumentException for a bad record id and IllegalStateException for a closed store, a
 * store deleted while open, or no running ConcreteApplication.
 */
public class RecordStore {
	// "RMS1": marks the file format, so a foreign or damaged file is reported, not misread.
	private static final int FILE_MAGIC = 0x524D5331;

	// The one lock for all stores and the table of open ones.
	private static final Object lock = new Object();

	// Open stores by absolute file path, so a different files directory gives a different store.
	private static final Hashtable<String, RecordStore> openStores = new Hashtable<String, RecordStore>();

	private final File file;
	// Record id i is element i-1.
	private final Vector<byte[]> records;
	private int openCount;

	private RecordStore(File file, Vector<byte[]> records) {
		this.file = file;
		this.records = records;
	}

	/**
	 * Opens the named store. If it does not exist, it is created empty when createIfNecessary is
	 * true, otherwise a FileNotFoundException is thrown. A store file that cannot be read throws
	 * an IOException, or is replaced by an empty store when createIfNecessary is true.
	 */
	public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws IOException {
		File file = fileForName(name);
		synchronized (lock) {
			String key = file.getAbsolutePath();
			RecordStore store = openStores.get(key);
			if (store == null) {
				Vector<byte[]> records = null;
				if (file.exists()) {
					try {
						records = readRecords(file);
					} catch (IOException e) {
						// A damaged file would otherwise block every later save, so with
						// createIfNecessary it is replaced by an empty store.
						if (!createIfNecessary) {
							throw e;
						}
						System.err.println("Replacing unreadable record store " + name + ": " + e);
					}
				}
				if (records != null) {
					store = new RecordStore(file, records);
				} else if (createIfNecessary) {
					store = new RecordStore(file, new Vector<byte[]>());
					store.save();
				} else {
					throw new FileNotFoundException("No record store named " + name);
				}
				openStores.put(key, store);
			}
			store.openCount++;
			return store;
		}
	}

	/**
	 * Deletes the named store and all its records. Throws FileNotFoundException if there is no
	 * such store, and IllegalStateException if it is open.
	 */
	public static void deleteRecordStore(String name) throws IOException {
		File file = fileForName(name);
		synchronized (lock) {
			if (openStores.containsKey(file.getAbsolutePath())) {
				throw new IllegalStateException("Record store " + name + " is open");
			}
			if (!file.exists()) {
				throw new FileNotFoundException("No record store named " + name);
			}
			if (!file.delete()) {
				throw new IOException("Could not delete record store " + name);
			}
		}
	}

	/**
	 * Closes this store once. It really closes when closed as many times as it was opened; after
	 * that its methods throw IllegalStateException.
	 */
	public void closeRecordStore() {
		synchronized (lock) {
			checkOpen();
			openCount--;
			if (openCount == 0) {
				openStores.remove(file.getAbsolutePath());
			}
		}
	}

	/**
	 * Returns the number of records in the store.
	 */
	public int getNumRecords() {
		synchronized (lock) {
			checkOpen();
			return records.size();
		}
	}

	/**
	 * Returns a copy of the record's data, or null if the record holds no bytes.
	 * 
	 * @throws IllegalArgumentException if there is no record with that id
	 */
	public byte[] getRecord(int recordId) {
		synchronized (lock) {
			checkOpen();
			byte[] data = records.elementAt(checkRecordId(recordId) - 1);
			return data.length == 0 ? null : data.clone();
		}
	}

	/**
	 * Adds a record holding a copy of length bytes of data from offset, writes the store, and
	 * returns the new record's id (1 for the first record). Null data with length 0 adds an empty
	 * record.
	 */
	public int addRecord(byte[] data, int offset, int length) throws IOException {
		synchronized (lock) {
			checkOpen();
			records.addElement(copyOf(data, offset, length));
			try {
				save();
			} catch (IOException e) {
				records.removeElementAt(records.size() - 1);
				throw e;
			}
			return records.size();
		}
	}

	/**
	 * Replaces the data of an existing record with a copy of length bytes of data from offset,
	 * and writes the store.
	 * 
	 * @throws IllegalArgumentException if there is no record with that id
	 */
	public void setRecord(int recordId, byte[] data, int offset, int length) throws IOException {
		synchronized (lock) {
			checkOpen();
			int index = checkRecordId(recordId) - 1;
			byte[] newData = copyOf(data, offset, length);
			byte[] oldData = records.elementAt(index);
			records.setElementAt(newData, index);
			try {
				save();
			} catch (IOException e) {
				records.setElementAt(oldData, index);
				throw e;
			}
		}
	}

	private void checkOpen() {
		if (openCount <= 0) {
			throw new IllegalStateException("Record store is not open");
		}
	}

	private int checkRecordId(int recordId) {
		if (recordId < 1 || recordId > records.size()) {
			throw new IllegalArgumentException("No record with id " + recordId);
		}
		return recordId;
	}

	private static byte[] copyOf(byte[] data, int offset, int length) {
		if (data == null) {
			if (length != 0) {
				throw new NullPointerException("data");
			}
			return new byte[0];
		}
		if (offset < 0 || length < 0 || offset > data.length - length) {
			throw new ArrayIndexOutOfBoundsException("offset " + offset + ", length " + length + ", array length " + data.length);
		}
		byte[] copy = new byte[length];
		System.arraycopy(data, offset, copy, 0, length);
		return copy;
	}

	/**
	 * The store's file: the name, URL-encoded so that any name is one safe file name, plus ".rms",
	 * in the files directory of the running ConcreteApplication.
	 */
	private static File fileForName(String name) {
		ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		if (app == null) {
			throw new IllegalStateException("Record stores need a running ConcreteApplication");
		}
		String fileName;
		try {
			fileName = URLEncoder.encode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Cannot happen: every Java platform supports UTF-8.
			throw new IllegalStateException(e.toString());
		}
		return new File(app.getFilesDir(), fileName + ".rms");
	}

	// File layout (big-endian): int FILE_MAGIC, int record count, then for each record in id order
	// int length followed by that many bytes.
	private static Vector<byte[]> readRecords(File file) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
		try {
			if (in.readInt() != FILE_MAGIC) {
				throw new IOException("Not a record store file: " + file);
			}
			int count = in.readInt();
			if (count < 0) {
				throw new IOException("Damaged record store file: " + file);
			}
			Vector<byte[]> records = new Vector<byte[]>(count);
			for (int i = 0; i < count; i++) {
				int length = in.readInt();
				if (length < 0) {
					throw new IOException("Damaged record store file: " + file);
				}
				byte[] data = new byte[length];
				in.readFully(data);
				records.addElement(data);
			}
			return records;
		} finally {
			in.close();
		}
	}

	// Writes the whole store to a temporary file, then renames it over the store's file, so a
	// crash while writing leaves the previous contents intact.
	private void save() throws IOException {
		File dir = file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Could not create directory " + dir);
		}
		File temp = new File(file.getPath() + ".tmp");
		FileOutputStream fileOut = new FileOutputStream(temp);
		try {
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(fileOut));
			out.writeInt(FILE_MAGIC);
			out.writeInt(records.size());
			for (int i = 0; i < records.size(); i++) {
				byte[] data = records.elementAt(i);
				out.writeInt(data.length);
				out.write(data);
			}
			out.flush();
			fileOut.getFD().sync();
		} finally {
			fileOut.close();
		}
		if (!temp.renameTo(file)) {
			temp.delete();
			throw new IOException("Could not write record store file " + file);
		}
	}
}
