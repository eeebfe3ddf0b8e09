/*
 * Decodes a binary property list, which must start with the "bplist00" magic, into a tree of plain
 * Java objects. Each constructor first gets all the bytes into an array and then calls init. init
 * checks the magic and reads the trailer at the end of the data, which gives the field widths, the
 * object count, the top object and where the offset table is. It then reads that table and decodes
 * the top object through loadObject, which recurses into child objects. Parsing shares the data
 * array, the offset cursor and the end bound, and each read is checked against end through
 * checkRange. A per-object cache lets repeated references resolve to the same decoded object.
 */
package com.welronix.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A parser for binary property list files.
 */
public class PropertyList {
    /**
     * Used only while parsing; init sets it to null when it finishes.
     */
    private byte[] data;

    /**
     * Read cursor. The read helpers advance it, and loadObject moves it to each object's start.
     */
    private int offset;

    private Object root;

    /**
     * Number of bytes being parsed, which can be less than data.length; checkRange uses it as the
     * bound.
     */
    private int end;

    // Milliseconds between the Java epoch and January 1, 2001 00:00:00 GMT
    private static final long DATE_OFFSET = 978307200000l;

    /**
     * Parse the provided InputStream, read it all. Caution: may consume
     * arbitrary amounts of memory.
     * 
     * @param in
     *            the InputStream to read from
     * @throws IOException
     *             if reading from this InputStream throws an IOException
     */
    public PropertyList(InputStream in) throws IOException {
        // The array starts at 16384 bytes and doubles whenever it is full. For example, a
        // 20000-byte stream fills 16384 bytes, the array grows to 32768, and offset ends at 20000.
        byte[] data = new byte[16384];
        int offset = 0;
        while (true) {
            if (data.length == offset) {
                byte[] newData = new byte[data.length * 2];
                System.arraycopy(data, 0, newData, 0, offset);
                data = newData;
            }
            int count = in.read(data, offset, data.length - offset);
            // The loop stops only when read reports end of stream.
            if (count < 0) {
                break;
            } else {
                offset += count;
            }
        }
        // The stream is closed before parsing, so a parse failure still leaves it closed.
        in.close();
        init(data, offset);
    }

    /**
     * Parse the provided InputStream. Note: will definitely consume memory
     * equal to or slightly greater than the parameter.
     * 
     * @param in
     *            the InputStream to read from
     * @param size
     *            the number of bytes of data to read
     * @throws IOException
     *             if reading from this InputStream throws an IOException
     */
    public PropertyList(InputStream in, long size) throws IOException {
        byte[] data = new byte[(int) size];
        int offset = 0;
        while (true) {
            // Asks only for the bytes still missing, so nothing past size is read.
            int count = in.read(data, offset, (int) (size - offset));
            if (count < 0) {
                break;
            } else {
                offset += count;
                if (offset >= size) {
                    break;
                }
            }
        }
        in.close();
        // A stream that ends early leaves offset below size.
        if (size == offset) {
            init(data, size);
        } else {
            throw new IOException("InputStream ended sooner than expected!");
        }
    }

    /**
     * Create a new PropertyList by parsing the provided data.
     * 
     * @param data
     *            the raw property list to parse
     * @throws IOException
     *             if there is an error parsing the data
     */
    public PropertyList(byte[] data) throws IOException {
        init(data, data.length);
    }

    /**
     * Create a new PropertyList by parsing the provided data. Note: Must be OK
     * with leaving unparsed data at the end of the array.
     * 
     * @param data
     *            the raw property list to parse
     * @param len
     *            how many bytes of data to parse
     * @throws IOException
     *             if there is an error parsing the data
     */
    public PropertyList(byte[] data, long len) throws IOException {
        // The trailer is located from len, so any bytes past len are never looked at.
        init(data, len);
    }

    private void init(byte[] data, long len) throws IOException {
        this.data = data;

        // The smallest accepted input is 40 bytes, that is, 8 for the magic and 32 for the
        // trailer.
        if (len < 8 + 32 || len > data.length) {
            throw new IOException("Unsupported file format.");
        }
        end = (int) len;

        for (int i = 0; i < 8; i++) {
            if (data[i] != magic[i]) {
                throw new IOException("Unsupported file format.");
            }
        }

        // the trailer sits in the last bytes of the data
        offset = (int) (len - 26);
        byte offsetSize = data[offset++];
        byte refSize = data[offset++];
        // The widths must be 1 to 8 because readLong handles only those.
        if (offsetSize < 1 || offsetSize > 8 || refSize < 1 || refSize > 8) {
            throw new IOException("Malformed property list.");
        }
        long numObjects = readLong(8);
        if (numObjects > Integer.MAX_VALUE) {
            throw new IOException("Property lists with more than 2 billion objects are not supported.");
        }
        // Each object needs at least one marker byte, so there can be no more objects than bytes.
        if (numObjects < 0 || numObjects > len) {
            throw new IOException("Malformed property list.");
        }
        long topObject = readLong(8);
        long offsetTableOffset = readLong(8);
        if (topObject < 0 || topObject >= numObjects) {
            throw new IOException("Malformed property list.");
        }
        // The whole offset table, numObjects entries of offsetSize bytes each, must lie within the
        // data.
        checkRange(offsetTableOffset, numObjects * offsetSize);

        offset = (int) offsetTableOffset;
        long[] offsetTable = readOffsetTable(offsetSize, (int) numObjects);

        // Cache of decoded objects indexed by object number, filled by loadObject.
        Object[] allObjects = new Object[(int) numObjects];
        try {
            root = loadObject((int) topObject, allObjects, offsetTable, refSize);
        } catch (StackOverflowError e) {
            throw new IOException("Property list is nested too deeply.");
        }
        // Releases the raw bytes, so the parser keeps only the decoded tree.
        this.data = null;
    }

    /**
     * For example, with end 100, start 95 and length 8 fail because 103 is past 100.
     */
    private void checkRange(long start, long length) throws IOException {
        if (start < 0 || length < 0 || start + length > end) {
            throw new IOException("Malformed property list.");
        }
    }

    /**
     * Reads a refSize-byte object number and requires it to index the object table.
     */
    private int readRef(int refSize, int count) throws IOException {
        long l = readLong(refSize);
        if (l < 0 || l >= count) {
            throw new IOException("Malformed property list.");
        }
        return (int) l;
    }

    /**
     * Exponentiation by squaring. For 2^3: b=3 is odd, so result=2 and b=2; b is even, so a=4 and
     * b=1; b is odd, so result=8 and b=0. Callers pass low nibbles, so the largest value is 2^15.
     */
    private int intPow(int a, int b) {
        int result = 1;
        while (b != 0) {
            if ((b % 2) == 0) {
                a = a * a;
                b = b / 2;
            } else {
                result = result * a;
                b--;
            }
        }
        return result;
    }

    /**
     * Returns the cached object when its slot is filled. Otherwise it moves the cursor to the
     * object's offset and decodes by the marker byte: the high nibble picks the type and the low
     * nibble carries size information. Slots that decode to null are decoded again on every
     * reference.
     */
    private Object loadObject(int index, Object[] allObjects, long[] offsetTable, int refSize)
            throws IOException {
        if (index < 0 || index >= allObjects.length) {
            throw new IOException("Malformed property list.");
        }
        if (allObjects[index] == null) {
            checkRange(offsetTable[index], 1);
            offset = (int) offsetTable[index];
            byte marker = data[offset++];
            // Type groups are compared with the low nibble masked off.
            switch (marker & 0xf0) {
            case 0x00:
                switch (marker) {
                case markerBooleanFalse:
                    allObjects[index] = Boolean.FALSE;
                    break;

                case markerBooleanTrue:
                    allObjects[index] = Boolean.TRUE;
                    break;

                case markerNull:
                    // Map the null marker to null
                    allObjects[index] = null;
                    break;

                case markerFill:
                    // do nothing and leave the array slot null - this shouldn't
                    // happen
                    break;

                default:
                    // Can't recognize marker - ignore
                    System.err.println("Unknown marker code in plist: " + marker + ". Ignoring.");
                    break;
                }
                break;

            case typeInteger:
                // The low nibble is log2 of the byte count. For example, 0x12 is a 4-byte integer
                // and 0x14 would be 16 bytes, which is not supported.
                int intSize = intPow(2, marker & 0x0f);
                if (intSize > 8) {
                    System.err.println("Integer of size " + intSize + " are not supported. Treating as 0.");
                    allObjects[index] = new Integer(0);
                } else {
                    long l = readLong(intSize);
                    // Values that fit an int become Integer and others become Long. An 8-byte
                    // value can be negative, because readLong returns the raw two's-complement
                    // bits.
                    if (l <= Integer.MAX_VALUE && l >= Integer.MIN_VALUE) {
                        allObjects[index] = new Integer((int) l);
                    } else {
                        allObjects[index] = new Long(l);
                    }
                }
                break;

            case typeReal:
                // 0x22 gives a 4-byte float and 0x23 gives an 8-byte double.
                int realSize = intPow(2, marker & 0x0f);
                switch (realSize) {
                case 4: {
                    int dataAsInt = readInt();
                    allObjects[index] = new Float(Float.intBitsToFloat(dataAsInt));
                    break;
                }
                case 8: {
                    long dataAsLong = readLong(8);
                    allObjects[index] = new Double(Double.longBitsToDouble(dataAsLong));
                    break;
                }
                default:
                    System.err.println("Reals of length " + realSize + " are not supported. Treating as 0.0f");
                    allObjects[index] = new Float(0);
                    break;
                }
                break;

            case typeDate:
                // Only 0x33 is accepted, an 8-byte double of seconds since the 2001 epoch.
                if (marker != 0x33) {
                    System.err.println("Unsupported date length " + (marker & 0x0f)
                            + "; treating as if January 1, 2001 00:00:00 GMT");
                    allObjects[index] = new Date(DATE_OFFSET);
                    break;
                }
                // Seconds are turned into milliseconds and shifted to the Java epoch. For example,
                // 1.5 gives DATE_OFFSET + 1500. The cast drops any fraction of a millisecond.
                long time = DATE_OFFSET + (long) (Double.longBitsToDouble(readLong(8)) * 1000);
                allObjects[index] = new Date(time);
                break;

            case typeData: {
                // A low nibble of 0 to 14 is the length itself, so 0x43 is 3 bytes. 0xf means the
                // length follows as an integer object.
                int len = (marker & 0x0f);
                if (len == 0xf) {
                    len = (int) readVariableLengthLong();
                }
                checkRange(offset, len);
                byte[] dataArray = new byte[len];
                System.arraycopy(data, offset, dataArray, 0, len);
                offset += len;
                allObjects[index] = dataArray;
                break;
            }

            // ASCII string, with its length counted in bytes.
            case 0x50:
                int len = (marker & 0x0f);
                if (len == 0xf) {
                    len = (int) readVariableLengthLong();
                }
                checkRange(offset, len);
                allObjects[index] = new String(data, offset, len, "US-ASCII");
                offset += len;
                break;

            // UTF-16BE string whose length counts 16-bit units, so it takes twice as many bytes.
            case 0x60:
                len = (marker & 0x0f);
                if (len == 0xf) {
                    len = (int) readVariableLengthLong();
                }
                // Multiplying as a long keeps the range check from being fooled by int overflow.
                checkRange(offset, (long) len * 2);
                allObjects[index] = new String(data, offset, len * 2, "UTF-16BE");
                offset += len * 2;
                break;

            case typeUID:
                System.err.println("UID in file - UIDs are not supported. Treating as 0");
                allObjects[index] = new Integer(0);
                break;

            // Arrays and sets both become Vectors, which keep the order of the references.
            case typeArray:
            case typeSet:
                len = (marker & 0x0f);
                if (len == 0xf) {
                    len = (int) readVariableLengthLong();
                }

                checkRange(offset, (long) len * refSize);
                // All references are read before any child is loaded, because loading a child
                // moves the shared cursor.
                int[] entries = new int[len];
                for (int i = 0; i < len; i++) {
                    entries[i] = readRef(refSize, allObjects.length);
                }
                Vector v = new Vector(len);
                // Caching the Vector before its children means a child that refers back to this
                // object gets this same Vector instead of recursing without end.
                allObjects[index] = v;
                for (int i = 0; i < len; i++) {
                    Object o = loadObject(entries[i], allObjects, offsetTable, refSize);
                    v.addElement(o);
                }

                break;

            // The body holds len key references followed by len value references.
            case typeDict:
                len = (marker & 0x0f);
                if (len == 0xf) {
                    len = (int) readVariableLengthLong();
                }

                checkRange(offset, (long) len * 2 * refSize);
                int[] keys = new int[len];
                int[] vals = new int[len];
                for (int i = 0; i < len; i++) {
                    keys[i] = readRef(refSize, allObjects.length);
                }

                for (int i = 0; i < len; i++) {
                    vals[i] = readRef(refSize, allObjects.length);
                }

                Hashtable<String, Object> ht = makeHashtableOfCapacity(len);
                // Cached before the children for the same reason as the Vector above.
                allObjects[index] = ht;
                for (int i = 0; i < len; i++) {
                    // These calls are made to fill allObjects; the results are read from that
                    // cache below.
                    loadObject(keys[i], allObjects, offsetTable, refSize);
                }
                for (int i = 0; i < len; i++) {
                    loadObject(vals[i], allObjects, offsetTable, refSize);
                }

                for (int i = 0; i < len; i++) {
                    Object key = allObjects[keys[i]];
                    // Entries whose key is not a String, or whose value is null, are dropped.
                    Object val = allObjects[vals[i]];
                    // Hashtable does not accept null keys or values.
                    if (key instanceof String && val != null) {
                        ht.put((String) key, val);
                    }
                }
                break;

            default:
                System.err.println("Unsupported marker byte: " + marker + ". Ignoring.");
                break;
            }
        }
        return allObjects[index];
    }

    // read 4 byte integer and advance offset
    private int readInt() throws IOException {
        // Big-endian, with the first byte most significant.
        checkRange(offset, 4);
        int result = ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16) | ((data[offset + 2] & 0xff) << 8)
                | ((data[offset + 3] & 0xff) << 0);
        offset += 4;
        return result;
    }

    // read long in a variable number of bytes and advance offset
    private long readLong(int width) throws IOException {
        // Big-endian unsigned value of width bytes. For example, width 2 with bytes 0x01 0x02
        // gives 258. Width 8 can give a negative long.
        long result = 0;
        if (width >= 1 && width <= 8) {
            // Widths outside 1 to 8 skip the range check and reach the default case, which throws
            // IllegalArgumentException rather than IOException.
            checkRange(offset, width);
        }
        switch (width) {
        case 1:
            result = (data[offset] & 0xffl);
            break;

        case 2:
            result = ((data[offset] & 0xffl) << 8) | ((data[offset + 1] & 0xffl));
            break;

        case 3:
            result = ((data[offset] & 0xffl) << 16) | ((data[offset + 1] & 0xffl) << 8) | ((data[offset + 2] & 0xffl));
            break;

        case 4:
            result = ((data[offset] & 0xffl) << 24) | ((data[offset + 1] & 0xffl) << 16)
                    | ((data[offset + 2] & 0xffl) << 8) | ((data[offset + 3] & 0xffl));
            break;

        case 5:
            result = ((data[offset] & 0xffl) << 32) | ((data[offset + 1] & 0xffl) << 24)
                    | ((data[offset + 2] & 0xffl) << 16) | ((data[offset + 3] & 0xffl) << 8)
                    | ((data[offset + 4] & 0xffl));
            break;

        case 6:
            result = ((data[offset] & 0xffl) << 40) | ((data[offset + 1] & 0xffl) << 32)
                    | ((data[offset + 2] & 0xffl) << 24) | ((data[offset + 3] & 0xffl) << 16)
                    | ((data[offset + 4] & 0xffl) << 8) | ((data[offset + 5] & 0xffl));
            break;

        case 7:
            result = ((data[offset] & 0xffl) << 48) | ((data[offset + 1] & 0xffl) << 40)
                    | ((data[offset + 2] & 0xffl) << 32) | ((data[offset + 3] & 0xffl) << 24)
                    | ((data[offset + 4] & 0xffl) << 16) | ((data[offset + 5] & 0xffl) << 8)
                    | ((data[offset + 6] & 0xffl));
            break;

        case 8:
            result = ((data[offset] & 0xffl) << 56) | ((data[offset + 1] & 0xffl) << 48)
                    | ((data[offset + 2] & 0xffl) << 40) | ((data[offset + 3] & 0xffl) << 32)
                    | ((data[offset + 4] & 0xffl) << 24) | ((data[offset + 5] & 0xffl) << 16)
                    | ((data[offset + 6] & 0xffl) << 8) | ((data[offset + 7] & 0xffl));
            break;

        default:
            throw new IllegalArgumentException("readInteger: Unsupported length: " + width);
        }
        offset += width;
        return result;
    }

    /**
     * Reads count entries of width bytes each, starting at the cursor.
     */
    private long[] readOffsetTable(int width, int count) throws IOException {
        long[] result = new long[count];
        for (int i = 0; i < count; i++) {
            result[i] = readLong(width);
        }
        return result;
    }

    // read a long (very specific case), move offset
    private long readVariableLengthLong() throws IOException {
        // Reads the integer object that follows a 0xf length nibble. A marker that is not an
        // integer is treated as length 0.
        checkRange(offset, 1);
        byte marker = data[offset++];
        long len;
        if ((marker & 0xf0) != typeInteger) {
            System.err.println("Got an int that's not an int - assuming it's 0");
            len = 0;
        } else {
            int intSize = intPow(2, marker & 0x0f);
            if (intSize > 8) {
                System.err.println("Integer of size " + intSize + " are not supported. Treating as 0.");
                len = 0;
            } else {
                len = readLong(intSize);
            }
        }
        // Bounding by end, which is an int, keeps the callers' casts to int in range.
        if (len < 0 || len > end) {
            throw new IOException("Malformed property list.");
        }
        return len;
    }

    /**
     * Returns the root object of this property list. Usually, this will be a
     * Hashtable; it may be other types though. This object is a tree consisting
     * only of java.lang.* types, java.util.Date, java.util.Hashtable,
     * java.util.Vector, and byte[].
     * 
     * @return the root object
     */
    public Object getRootObject() {
        // Can be null if the top object decoded to nothing.
        return root;
    }

    /**
     * Create a new Hashtable to use for dicts. By default, returns
     * new Hashtable(capacity). May be overridden by subclasses to provide
     * custom substitutes.
     * 
     * @param capacity
     *            the number of keys
     * @return a Hashtable to use
     */
    protected Hashtable<String, Object> makeHashtableOfCapacity(int capacity) {
        // Called once per dict, before that dict's entries are loaded.
        return new Hashtable<String, Object>(capacity);
    }

    /**
     * Type codes compared with the high nibble of a marker byte.
     */
    private static final int typeInteger = 0x10;

    private static final int typeReal = 0x20;

    private static final int typeDate = 0x30;

    private static final int typeData = 0x40;

    private static final int typeArray = 0xa0;

    private static final int typeDict = 0xd0;

    private static final int typeSet = 0xc0;

    private static final int typeUID = 0x80;

    /**
     * Whole-byte markers inside the 0x00 group, compared against the full marker byte.
     */
    private static final byte markerBooleanFalse = 0x08;

    private static final byte markerBooleanTrue = 0x09;

    private static final byte markerFill = 0x0f;

    private static final byte markerNull = 0x00;

    /**
     * Expected first eight bytes of every input.
     */
    private static final byte magic[] = { 'b', 'p', 'l', 'i', 's', 't', '0', '0' };

}
