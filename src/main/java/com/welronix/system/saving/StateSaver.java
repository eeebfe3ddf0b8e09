/*
 * Encodes a tree of Savable objects and typed values into a big-endian byte array, and decodes
 * such an array back into objects. Each StateSaver keeps a table from string keys to Saver
 * entries: set methods wrap a value in a Saver that knows its type code, byte length and how to
 * write itself, and get methods read a value back or return a default when the key is absent. A
 * RootStateSaver holds maps for the whole tree. While saving, it gives each Savable an ID so that
 * later occurrences become short references; while loading, it maps IDs to created instances so
 * that a shared object is built once. Each nested Savable gets its own ChildStateSaver that shares
 * the root. toByteArray sizes the buffer with getDataLength and then writes it twice so that
 * reference offsets get filled in.
 */
package com.welronix.system.saving;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Only RootStateSaver and ChildStateSaver extend this class, because the constructor is private.
 * Both forms hold the same table and are read and written through the same methods.
 */
public abstract class StateSaver {
    /**
     * A class that encapsulates the object that is being saved or loaded.
     */
    private abstract static class Saver {
        /**
         * The type code is written as the first byte of every entry by write. It is also what the
         * isX methods test, so an entry's reported kind comes from this byte and not from its Java
         * class.
         */
        public byte type;

        public Saver(byte type) {
            this.type = type;
        }

        /**
         * Only ArraySaver overrides this method, so any other entry type throws here.
         */
        public Object[] getArrayValue(ObjectCreator creator) {
            throw new UnsupportedOperationException("Cannot convert to an array");
        }

        public abstract int getDataLength();

        public Date getDateValue() {
            throw new UnsupportedOperationException("Cannot convert to a date");
        }

        public double getFloatValue() {
            throw new UnsupportedOperationException("Cannot convert to a floating-point type");
        }

        /**
         * The default goes through getFloatValue, so a float or double is truncated toward zero
         * (2.7 gives 2, -2.7 gives -2). Date, string and array entries throw because their
         * getFloatValue throws.
         */
        public long getIntValue() {
            return (long) getFloatValue();
        }

        /**
         * This is the full on-wire size including the one type byte. For example, an IntSaver is 1
         * + 4 = 5 bytes, and every caller advances its offset by this value.
         */
        public int getLength() {
            return 1 + getDataLength();
        }

        /**
         * Can be overridden by subclass to provide a Savable object directly
         * 
         * @return The object representation
         */
        public Savable getObjectValue(ObjectCreator creator) {
            throw new UnsupportedOperationException("Cannot convert to a stored object.");
        }

        public String getStringValue() {
            throw new UnsupportedOperationException("Cannot convert to a string");
        }

        /**
         * Save this specific {@link Object} at offset <code>off</code>.
         * Needs to be overridden in its subclasses.
         */
        public abstract void save(byte[] data, int off);

        /**
         * The type byte goes at off and the value at off + 1, the same layout that readSaver
         * expects when decoding.
         */
        public void write(byte[] data, int off) {
            data[off] = type;
            save(data, off + 1);
        }
    }

    /**
     * Holds one signed byte. It is also the base of BooleanSaver, which inherits its type code.
     */
    private class ByteSaver extends Saver {
        private byte data;

        public ByteSaver(byte value) {
            super(TYPE_BYTE);
            data = value;
        }

        public ByteSaver(byte[] data, int off) {
            super(TYPE_BYTE);
            this.data = data[off];
        }

        @Override
        public int getDataLength() {
            return 1;
        }

        @Override
        public double getFloatValue() {
            return data;
        }

        @Override
        public long getIntValue() {
            return data;
        }

        @Override
        public void save(byte[] data, int off) {
            data[off] = this.data;
        }
    }

    private class ShortSaver extends Saver {
        private short data;

        public ShortSaver(short value) {
            super(TYPE_SHORT);
            data = value;
        }

        public ShortSaver(byte[] data, int off) {
            super(TYPE_SHORT);
            // The bytes are read big-endian. The high byte is sign-extended, but the cast to short
            // keeps only the low 16 bits, and the low byte is masked so that it cannot
            // sign-extend. For example, the bytes 0xFF 0x80 give -128.
            this.data = (short) ((data[off] << 8) | (data[off + 1] & 0xff));
        }

        @Override
        public int getDataLength() {
            return 2;
        }

        @Override
        public double getFloatValue() {
            return data;
        }

        @Override
        public long getIntValue() {
            return data;
        }

        @Override
        public void save(byte[] data, int off) {
            // The short is promoted to an int before >>>, but the cast to byte keeps only the low
            // 8 bits, so -128 is written as 0xFF then 0x80.
            data[off] = (byte) (this.data >>> 8);
            data[off + 1] = (byte) (this.data & 0xff);
        }
    }

    private class IntSaver extends Saver {
        private int data;

        public IntSaver(int value) {
            super(TYPE_INT);
            data = value;
        }

        public IntSaver(byte[] data, int off) {
            super(TYPE_INT);
            this.data = readInt(data, off);
        }

        @Override
        public int getDataLength() {
            return 4;
        }

        @Override
        public double getFloatValue() {
            return data;
        }

        @Override
        public long getIntValue() {
            return data;
        }

        @Override
        public void save(byte[] data, int off) {
            writeInt(this.data, data, off);
        }
    }

    /**
     * A boolean is stored as 1 or 0 under TYPE_BYTE, so after decoding it is a plain ByteSaver.
     * getBoolean still works because it tests for non-zero, isInteger reports true, and inside an
     * array it comes back as a Byte.
     */
    private class BooleanSaver extends ByteSaver {
        public BooleanSaver(boolean value) {
            super((byte) (value ? 1 : 0));
        }

        public BooleanSaver(byte[] data, int off) {
            super(data, off);
        }
    }

    private class LongSaver extends Saver {
        private long data;

        public LongSaver(long value) {
            super(TYPE_LONG);
            data = value;
        }

        public LongSaver(byte[] data, int off) {
            super(TYPE_LONG);
            this.data = readLong(data, off);
        }

        @Override
        public int getDataLength() {
            return 8;
        }

        /**
         * Converting a long to a double rounds values whose magnitude exceeds 2^53.
         */
        @Override
        public double getFloatValue() {
            return data;
        }

        @Override
        public long getIntValue() {
            return data;
        }

        @Override
        public void save(byte[] data, int off) {
            writeLong(this.data, data, off);
        }
    }

    private class FloatSaver extends Saver {
        private float data;

        public FloatSaver(float value) {
            super(TYPE_FLOAT);
            data = value;
        }

        public FloatSaver(byte[] data, int off) {
            super(TYPE_FLOAT);
            // The float is rebuilt from its IEEE 754 bits, stored as a 4-byte int.
            this.data = Float.intBitsToFloat(readInt(data, off));
        }

        @Override
        public int getDataLength() {
            return 4;
        }

        @Override
        public double getFloatValue() {
            return data;
        }

        @Override
        public void save(byte[] data, int off) {
            // Float.floatToIntBits writes every NaN as the same canonical bit pattern.
            writeInt(Float.floatToIntBits(this.data), data, off);
        }
    }

    private class DoubleSaver extends Saver {
        private double data;

        public DoubleSaver(double value) {
            super(TYPE_DOUBLE);
            data = value;
        }

        public DoubleSaver(byte[] data, int off) {
            super(TYPE_DOUBLE);
            // The double is rebuilt from its IEEE 754 bits, stored as an 8-byte long.
            this.data = Double.longBitsToDouble(readLong(data, off));
        }

        @Override
        public int getDataLength() {
            return 8;
        }

        @Override
        public double getFloatValue() {
            return data;
        }

        @Override
        public void save(byte[] data, int off) {
            writeLong(Double.doubleToLongBits(this.data), data, off);
        }
    }

    /**
     * A Date is stored as 8 bytes holding its millisecond time from getTime.
     */
    private class DateSaver extends Saver {
        private Date data;

        public DateSaver(Date value) {
            super(TYPE_DATE);
            data = value;
        }

        public DateSaver(byte[] data, int off) {
            super(TYPE_DATE);
            long d = readLong(data, off);
            this.data = new Date(d);
        }

        @Override
        public int getDataLength() {
            return 8;
        }

        @Override
        public Date getDateValue() {
            return data;
        }

        @Override
        public void save(byte[] data, int off) {
            writeLong(this.data.getTime(), data, off);
        }
    }

    /**
     * Layout: a 4-byte count of encoded bytes, then the string encoded with the platform default
     * charset. The count is in bytes, not chars, so a string with non-ASCII characters can be
     * longer on the wire than its length().
     */
    private class StringSaver extends Saver {
        private String data;
        private int length;

        public StringSaver(String value) {
            super(TYPE_STRING);
            data = value;
            // The byte count is computed up front because getDataLength needs it before save runs.
            // save encodes the string again to copy the bytes.
            length = this.data.getBytes().length;
        }

        public StringSaver(byte[] data, int off) {
            super(TYPE_STRING);
            length = readInt(data, off);
            // The string is decoded with the platform default charset, from exactly length bytes
            // starting after the 4-byte count.
            this.data = new String(data, off + 4, length);
        }

        @Override
        public int getDataLength() {
            return 4 + length;
        }

        @Override
        public String getStringValue() {
            return data;
        }

        @Override
        public void save(byte[] data, int off) {
            writeInt(length, data, off);
            System.arraycopy(this.data.getBytes(), 0, data, off + 4, length);
        }
    }

    /**
     * A full nested object entry: a 4-byte object ID, a 4-byte length, then the child's own key
     * table.
     */
    private class ObjectSaver extends Saver {
        private Savable decodedData;
        private int objectID, offset, length;
        private byte[] data;
        private RootStateSaver.SavedObjectInfo info;
        private StateSaver saver;

        public ObjectSaver(StateSaver saver, RootStateSaver.SavedObjectInfo info) {
            super(TYPE_OBJECT);
            this.saver = saver;
            // The child's saveState has already run in its constructor, so its length is final
            // here. The length is copied into info so that references to the same object can write
            // it.
            this.length = this.saver.getDataLength();
            info.length = this.length;
            this.info = info;
        }

        public ObjectSaver(byte[] data, int off) {
            super(TYPE_OBJECT);
            this.objectID = readInt(data, off);
            this.length = readInt(data, off + 4);
            // The offset points past the ID and length fields, at the start of the child's key
            // table.
            offset = off + 8;
            this.data = data;
        }

        @Override
        public int getDataLength() {
            return 8 + length;
        }

        @Override
        public Savable getObjectValue(ObjectCreator creator) {
            // The root's ID map is checked first, so an object already decoded through a reference
            // or another entry comes back as the same instance.
            if (decodedData == null)
                decodedData = getRootStateSaver().getLoadedObjectForID(objectID);
            if (decodedData == null) {
                ChildStateSaver saver = new ChildStateSaver(this.data, offset, length, getRootStateSaver());
                // The instance is registered under its ID before loadState. A reference to this ID
                // met while loading its own fields therefore resolves to this instance instead of
                // decoding it again.
                decodedData = creator.createObject(saver);
                getRootStateSaver().setLoadedObjectForID(decodedData, objectID);
                decodedData.loadState(saver);
            }
            return decodedData;
        }

        @Override
        public void save(byte[] data, int off) {
            // Records the absolute position of this entry's ID field in the output array;
            // references to this object copy that position.
            info.offset = off;
            writeInt(info.objectID, data, off);
            off += 4;
            writeInt(length, data, off);
            off += 4;

            saver.writeToByteArray(data, off);
        }
    }

    /**
     * A 12-byte pointer to an object's full entry: the ID, the absolute offset of the entry's ID
     * field, and the length of its key table.
     */
    private class ObjectReferenceSaver extends Saver {
        private RootStateSaver.SavedObjectInfo info;
        private int objectID, offset, length;
        private byte[] data;

        public ObjectReferenceSaver(RootStateSaver.SavedObjectInfo info) {
            super(TYPE_OBJECT_REFERENCE);
            this.info = info;
        }

        public ObjectReferenceSaver(byte[] data, int off) {
            super(TYPE_OBJECT_REFERENCE);
            this.objectID = readInt(data, off);
            this.offset = readInt(data, off + 4);
            this.length = readInt(data, off + 8);
            this.data = data;
        }

        @Override
        public int getDataLength() {
            return 12;
        }

        @Override
        public Savable getObjectValue(ObjectCreator creator) {
            // If the object was already decoded, that instance is reused. Otherwise it is decoded
            // directly from the full entry's position in the same array.
            Savable savable = getRootStateSaver().getLoadedObjectForID(objectID);
            if (savable == null) {
                // offset is that of the full entry's ID and length header; its key table follows.
                ChildStateSaver saver = new ChildStateSaver(this.data, offset + 8, length, getRootStateSaver());
                savable = creator.createObject(saver);
                getRootStateSaver().setLoadedObjectForID(savable, objectID);
                savable.loadState(saver);
            }
            return savable;
        }

        @Override
        public void save(byte[] data, int off) {
            // The offset stored here is only valid if the ObjectSaver for the same info has
            // already been written, because that save sets info.offset. toByteArray writes
            // everything twice, so on its second pass every offset is known.
            writeInt(info.objectID, data, off);
            off += 4;
            writeInt(info.offset, data, off);
            off += 4;
            writeInt(info.length, data, off);
        }
    }

    /**
     * Stores a Vector as a 4-byte element count followed by typed entries, each with its own type
     * byte.
     */
    private class ArraySaver extends Saver {
        private Vector<Saver> data;
        private int length;

        public ArraySaver(Vector<Object> value) {
            super(TYPE_ARRAY);
            int size = value.size();
            data = new Vector<Saver>(size);
            for (int i = 0; i < size; i++) {
                // Each element is converted through getSaver, so a null or an unsupported element
                // such as a nested Vector throws IllegalArgumentException. A Savable that was
                // already seen in this tree becomes a reference.
                Saver ss = getSaver(value.elementAt(i));
                data.addElement(ss);
                // The length sums the full element sizes including their type bytes. For example,
                // Integer 7 plus "ab" gives 5 + (1 + 4 + 2) = 12, and getDataLength then returns
                // 16.
                length += ss.getLength();
            }
        }

        public ArraySaver(byte[] data, int off) {
            super(TYPE_ARRAY);
            int size = readInt(data, off);
            off += 4;
            this.data = new Vector<Saver>(size);
            for (int i = 0; i < size; i++) {
                // Elements are read in sequence, and each may itself be any type, including a
                // nested array. The offset moves past each element's type byte and value.
                Saver ss = readSaver(data, off);
                this.data.addElement(ss);

                int ssLength = ss.getLength();
                off += ssLength;
                length += ssLength;
            }
        }

        @Override
        public Object[] getArrayValue(ObjectCreator creator) {
            int size = data.size();
            Object[] objects = new Object[size];
            for (int i = 0; i < size; i++) {
                Saver saver = data.elementAt(i);
                // The checks must list subclasses before their base class: BooleanSaver must be
                // checked before ByteSaver, because a BooleanSaver is also a ByteSaver.
                if (saver instanceof ObjectSaver || saver instanceof ObjectReferenceSaver)
                    objects[i] = saver.getObjectValue(creator);
                else if (saver instanceof StringSaver)
                    objects[i] = saver.getStringValue();
                else if (saver instanceof DateSaver)
                    objects[i] = saver.getDateValue();
                else if (saver instanceof LongSaver)
                    objects[i] = new Long(saver.getIntValue());
                else if (saver instanceof IntSaver)
                    objects[i] = new Integer((int) saver.getIntValue());
                else if (saver instanceof ShortSaver)
                    objects[i] = new Short((short) saver.getIntValue());
                else if (saver instanceof BooleanSaver)
                    objects[i] = new Boolean(saver.getIntValue() != 0);
                else if (saver instanceof ByteSaver)
                    objects[i] = new Byte((byte) saver.getIntValue());
                else if (saver instanceof DoubleSaver)
                    objects[i] = new Double(saver.getFloatValue());
                else if (saver instanceof FloatSaver)
                    objects[i] = new Float((float) saver.getFloatValue());
                else
                    throw new IllegalStateException("Unexpected type in array: " + saver);
            }
            return objects;
        }

        @Override
        public int getDataLength() {
            return 4 + length;
        }

        @Override
        public void save(byte[] data, int off) {
            // The count is written first, then each element through write so that it carries its
            // type byte.
            writeInt(this.data.size(), data, off);
            off += 4;
            int size = this.data.size();
            for (int i = 0; i < size; i++) {
                Saver ss = this.data.elementAt(i);
                ss.write(data, off);

                off += ss.getLength();
            }
        }
    }

    /**
     * Each type code is the first byte of every stored value and must match the cases in
     * readSaver. Renumbering a code makes previously written data decode as the wrong type or
     * fail.
     */
    private static final byte TYPE_ARRAY = 9;

    private static final byte TYPE_BYTE = 0;

    private static final byte TYPE_DATE = 6;

    private static final byte TYPE_DOUBLE = 5;

    private static final byte TYPE_FLOAT = 4;

    private static final byte TYPE_INT = 2;

    private static final byte TYPE_LONG = 3;

    private static final byte TYPE_OBJECT = 8;

    private static final byte TYPE_OBJECT_REFERENCE = 10;

    private static final byte TYPE_SHORT = 1;

    private static final byte TYPE_STRING = 7;

    /**
     * Builds a root table over data[off, off + length). The creator is given that table to choose
     * the instance, and the instance then reads its fields from the same table.
     */
    public static Object decodeObjectWithData(byte[] data, int off, int length, ObjectCreator creator) {
        RootStateSaver rootSaver = new RootStateSaver(data, off, length);
        Savable object = creator.createObject(rootSaver);
        object.loadState(rootSaver);
        return object;
    }

    /**
     * Decodes the whole array into the given instance.
     */
    public static Object decodeObjectWithData(byte[] data, final Savable allocatedInstance) {
        return decodeObjectWithData(data, 0, data.length, new ObjectCreator() {
            public Savable createObject(StateSaver saver) {
                return allocatedInstance;
            }
        });
    }

    public static Object decodeObjectWithData(byte[] data, ObjectCreator creator) {
        return decodeObjectWithData(data, 0, data.length, creator);
    }

    /**
     * The RootStateSaver constructor runs object.saveState at once. Calling toByteArray on the
     * result produces the bytes.
     */
    public static StateSaver encodeDataWithRootObject(Savable object) {
        return new RootStateSaver(object);
    }

    /**
     * Each byte is masked before shifting so that sign extension cannot spill into the higher
     * bits. For example, the bytes 00 00 01 2C give 300.
     */
    private static int readInt(byte[] data, int off) {
        return ((data[off] & 0xff) << 24) | ((data[off + 1] & 0xff) << 16) | ((data[off + 2] & 0xff) << 8)
                | (data[off + 3] & 0xff);
    }

    /**
     * The 0xffL masks make the shifts happen in long arithmetic. An int shift by 56 would use only
     * the low 5 bits of the shift count and land in the wrong place.
     */
    private static long readLong(byte[] data, int off) {
        return ((data[off] & 0xffL) << 56) | ((data[off + 1] & 0xffL) << 48) | ((data[off + 2] & 0xffL) << 40)
                | ((data[off + 3] & 0xffL) << 32) | ((data[off + 4] & 0xffL) << 24) | ((data[off + 5] & 0xffL) << 16)
                | ((data[off + 6] & 0xffL) << 8) | (data[off + 7] & 0xffL);
    }

    /**
     * Writes big-endian, high byte first. It returns 4 so that callers can add the result straight
     * to their offset.
     */
    private static int writeInt(int data, byte[] barray, int offset) {
        barray[offset] = (byte) (data >>> 24);
        barray[offset + 1] = (byte) (data >>> 16);
        barray[offset + 2] = (byte) (data >>> 8);
        barray[offset + 3] = (byte) (data & 0xff);
        return 4;
    }

    private static int writeLong(long data, byte[] barray, int offset) {
        barray[offset] = (byte) (data >>> 56);
        barray[offset + 1] = (byte) (data >>> 48);
        barray[offset + 2] = (byte) (data >>> 40);
        barray[offset + 3] = (byte) (data >>> 32);
        barray[offset + 4] = (byte) (data >>> 24);
        barray[offset + 5] = (byte) (data >>> 16);
        barray[offset + 6] = (byte) (data >>> 8);
        barray[offset + 7] = (byte) (data & 0xffL);
        return 8;
    }

    /**
     * A value of 0 means the length has not been computed yet. A real length is at least 4 (the
     * table count), so it never collides with 0.
     */
    private int storedLength;

    /**
     * Hashtable rejects null keys, so calling any getter, isX or set method with a null key throws
     * NullPointerException.
     */
    private Hashtable<String, Saver> table = new Hashtable<String, Saver>();

    private StateSaver() {
    }

    /**
     * Maps a boxed value or a Savable to its Saver; ArraySaver uses this for each element. Savable
     * is checked first, and null or any other class throws IllegalArgumentException.
     */
    public Saver getSaver(Object obj) {
        Saver saver;
        if (obj instanceof Savable) {
            saver = getSaverForSavable((Savable) obj);
        } else if (obj instanceof String) {
            saver = new StringSaver((String) obj);
        } else if (obj instanceof Date) {
            saver = new DateSaver((Date) obj);
        } else if (obj instanceof Long) {
            saver = new LongSaver(((Long) obj).longValue());
        } else if (obj instanceof Integer) {
            saver = new IntSaver((Integer) obj);
        } else if (obj instanceof Short) {
            saver = new ShortSaver((Short) obj);
        } else if (obj instanceof Byte) {
            saver = new ByteSaver((Byte) obj);
        } else if (obj instanceof Float) {
            saver = new FloatSaver((Float) obj);
        } else if (obj instanceof Double) {
            saver = new DoubleSaver((Double) obj);
        } else if (obj instanceof Boolean) {
            saver = new BooleanSaver((Boolean) obj);
        } else {
            throw new IllegalArgumentException("Object must be an instanceof Savable, Date, or String");
        }
        return saver;
    }

    /**
     * The first time an object is seen in this tree, it gets a new ID and a full entry whose
     * ChildStateSaver runs saveState now. Any later occurrence gets a reference. The lookup is a
     * Hashtable, so it uses the object's equals and hashCode.
     */
    private Saver getSaverForSavable(Savable object) {
        Saver saver;
        RootStateSaver rootSaver = getRootStateSaver();
        RootStateSaver.SavedObjectInfo info = rootSaver.getObjectInfo(object);
        if (info == null) {
            info = rootSaver.createObjectInfo(object);
            saver = new ObjectSaver(new ChildStateSaver(object, rootSaver), info);
        } else
            saver = new ObjectReferenceSaver(info);
        return saver;
    }

    /**
     * Reads the type code at <code>off</code> and the value that follows it.
     */
    private Saver readSaver(byte[] data, int off) {
        // The type byte selects the Saver, which reads its value starting at off + 1.
        byte type = data[off];
        Saver saver;
        switch (type) {
            case TYPE_BYTE:
                saver = new ByteSaver(data, off + 1);
                break;
            case TYPE_SHORT:
                saver = new ShortSaver(data, off + 1);
                break;
            case TYPE_INT:
                saver = new IntSaver(data, off + 1);
                break;
            case TYPE_LONG:
                saver = new LongSaver(data, off + 1);
                break;
            case TYPE_FLOAT:
                saver = new FloatSaver(data, off + 1);
                break;
            case TYPE_DOUBLE:
                saver = new DoubleSaver(data, off + 1);
                break;
            case TYPE_DATE:
                saver = new DateSaver(data, off + 1);
                break;
            case TYPE_STRING:
                saver = new StringSaver(data, off + 1);
                break;
            case TYPE_OBJECT:
                saver = new ObjectSaver(data, off + 1);
                break;
            case TYPE_ARRAY:
                saver = new ArraySaver(data, off + 1);
                break;
            case TYPE_OBJECT_REFERENCE:
                saver = new ObjectReferenceSaver(data, off + 1);
                break;
            default:
                throw new IllegalArgumentException("A type code was not recognized: " + type);
        }
        return saver;
    }

    /**
     * @return true if this StateSaver contains the key
     */
    public boolean containsKey(String key) {
        // Stored values are never null, so a non-null get means the key is present.
        return (table.get(key) != null);
    }

    /**
     * The keys are copied in Hashtable enumeration order, which does not follow insertion order.
     */
    public Vector<String> getAllKeys() {
        Vector<String> keys = new Vector<String>(table.size());
        Enumeration<String> e = table.keys();
        while (e.hasMoreElements())
            keys.addElement(e.nextElement());
        return keys;
    }

    /**
     * Returns null when the key is absent. A key holding a non-array value throws
     * UnsupportedOperationException.
     */
    public Object[] getArray(String key, ObjectCreator creator) {
        Saver saver = table.get(key);
        if (saver != null)
            return saver.getArrayValue(creator);
        return null;
    }

    /**
     * Returns a boolean contained in this with the given key. Will return false
     * if not found.
     */
    public boolean getBoolean(String key) {
        Saver saver = table.get(key);
        // Any non-zero value is true, so a stored int 2 gives true. A stored float 0.5 truncates
        // to 0 and gives false.
        if (saver != null)
            return saver.getIntValue() != 0;
        return false;
    }

    /**
     * Returns a byte contained in this with the given key. Will return 0 if a
     * byte for this key is not found.
     */
    public byte getByte(String key) {
        Saver saver = table.get(key);
        // The value is narrowed by a cast, so a stored int 300 returns 44.
        if (saver != null)
            return (byte) saver.getIntValue();
        return 0;
    }

    /**
     * @return the total length, in bytes, of the data that could be saved with
     *         this StateSaver; computed once and then cached
     */
    public int getDataLength() {
        // The length is computed once and cached, so call this only after all set calls. After
        // loading, it is the length passed to doLoad.
        if (storedLength == 0) {
            int length = 4; // length for the table size
            Enumeration<String> e = table.keys();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                // For example, a single key "hp" holding an int needs 4 (table count) + 4 (key
                // length) + 2 (key bytes) + 5 (type byte and int) = 15 bytes.
                length += 4; // length for the key size
                length += key.getBytes().length;
                length += table.get(key).getLength(); // total length needed by all sub-objects
            }
            storedLength = length;
        }
        return storedLength;
    }

    /**
     * Returns a Date contained in this with the given key. Will return null if
     * not found.
     */
    public Date getDate(String key) {
        Saver saver = table.get(key);
        if (saver != null)
            return saver.getDateValue();
        return null;
    }

    /**
     * Returns a double contained in this with the given key. Will return 0 if
     * a float for this key is not found.
     */
    public double getDouble(String key) {
        Saver saver = table.get(key);
        // Integer entries widen to double here. Date, string, object and array entries throw
        // UnsupportedOperationException.
        if (saver != null)
            return saver.getFloatValue();
        return 0;
    }

    /**
     * Returns a float contained in this with the given key. Will return 0 if a
     * float for this key is not found.
     */
    public float getFloat(String key) {
        Saver saver = table.get(key);
        if (saver != null)
            return (float) saver.getFloatValue();
        return 0;
    }

    /**
     * Returns an int contained in this with the given key. Will return 0 if an
     * int for this key is not found.
     */
    public int getInt(String key) {
        Saver saver = table.get(key);
        // A stored long is cast down to an int, so 4294967297 returns 1.
        if (saver != null)
            return (int) saver.getIntValue();
        return 0;
    }

    /**
     * Returns a long contained in this with the given key. Will return 0 if a
     * long for this key is not found.
     */
    public long getLong(String key) {
        Saver saver = table.get(key);
        if (saver != null)
            return saver.getIntValue();
        return 0;
    }

    /**
     * Returns a Savable contained in this with the given key. Will return null
     * if an object for this key is not found.
     */
    public Object getObject(String key, final Savable allocatedInstance) {
        // The creator always returns the given instance. If the stored ID was already decoded,
        // that earlier instance is returned instead, and allocatedInstance is left unfilled.
        return getObject(key, new ObjectCreator() {
            public Savable createObject(StateSaver saver) {
                return allocatedInstance;
            }
        });
    }

    public Object getObject(String key, ObjectCreator creator) {
        Saver saver = table.get(key);
        if (saver != null)
            return saver.getObjectValue(creator);
        return null;
    }

    /**
     * A root returns itself and a child returns the root it was built with, so every table in one
     * tree shares the same ID maps.
     */
    abstract RootStateSaver getRootStateSaver();

    /**
     * Returns a short contained in this with the given key. Will return 0 if
     * an short for this key is not found.
     */
    public short getShort(String key) {
        Saver saver = table.get(key);
        if (saver != null)
            return (short) saver.getIntValue();
        return 0;
    }

    /**
     * Returns a String contained in this with the given key. Will return null
     * if a string for this key is not found.
     */
    public String getString(String key) {
        Saver saver = table.get(key);
        if (saver != null)
            return saver.getStringValue();
        return null;
    }

    public Vector<Object> getVector(String key, ObjectCreator creator) {
        // Copies the decoded array into a new Vector, or returns null when the key is absent.
        Object[] array = getArray(key, creator);
        if (array == null)
            return null;

        Vector<Object> v = new Vector<Object>(array.length);
        for (int i = 0; i < array.length; i++)
            v.addElement(array[i]);
        return v;
    }

    public boolean isArray(String key) {
        Saver saver = table.get(key);
        if (saver == null)
            return false;
        else
            return saver.type == TYPE_ARRAY;
    }

    public boolean isDate(String key) {
        Saver saver = table.get(key);
        if (saver == null)
            return false;
        else
            return saver.type == TYPE_DATE;
    }

    /**
     * Checks if the element represented by the key is a float (includes double)
     * 
     * @param key
     * @return true if it is a float value
     */
    public boolean isFloat(String key) {
        Saver saver = table.get(key);
        if (saver == null)
            return false;
        else
            return saver.type == TYPE_FLOAT || saver.type == TYPE_DOUBLE;
    }

    /**
     * Checks if the element represented by the key is an integer (includes
     * long)
     * 
     * @param key
     * @return true if it is an integer value
     */
    public boolean isInteger(String key) {
        // Booleans are stored under the byte type code, so this also returns true for them.
        Saver saver = table.get(key);
        if (saver == null)
            return false;
        else
            return saver.type == TYPE_BYTE || saver.type == TYPE_SHORT || saver.type == TYPE_INT
                    || saver.type == TYPE_LONG;
    }

    /**
     * @param key
     * @return true if this object represented by key is a Savable or not
     */
    public boolean isObject(String key) {
        // A reference counts as an object as well, because getObject resolves it to the same
        // instance.
        Saver saver = table.get(key);
        if (saver == null)
            return false;
        else
            return saver.type == TYPE_OBJECT || saver.type == TYPE_OBJECT_REFERENCE;
    }

    public boolean isString(String key) {
        Saver saver = table.get(key);
        if (saver == null)
            return false;
        else
            return saver.type == TYPE_STRING;
    }

    /**
     * Layout: a 4-byte key count, then for each key a 4-byte key length, the key bytes in the
     * default charset, and a typed entry. The passed length is cached as storedLength instead of
     * being recomputed.
     */
    private void doLoad(byte[] data, int off, int length) {
        storedLength = length;

        int size = readInt(data, off);
        off += 4;
        for (int i = 0; i < size; i++) {
            int keyLength = readInt(data, off);
            off += 4;
            String key = new String(data, off, keyLength);
            off += keyLength;
            Saver saver = readSaver(data, off);
            // If a key appears twice, the later entry replaces the earlier one.
            table.put(key, saver);
            // Advances past the type byte and the value to reach the next key.
            off += saver.getLength();
        }
    }

    /**
     * Save a byte associated with the given key.
     */
    public void set(String key, byte value) {
        table.put(key, new ByteSaver(value));
    }

    /**
     * Save a double associated with the given key.
     */
    public void set(String key, double value) {
        table.put(key, new DoubleSaver(value));
    }

    /**
     * Save a float associated with the given key.
     */
    public void set(String key, float value) {
        table.put(key, new FloatSaver(value));
    }

    /**
     * Save an integer associated with the given key.
     */
    public void set(String key, int value) {
        table.put(key, new IntSaver(value));
    }

    /**
     * Save a long associated with the given key.
     */
    public void set(String key, long value) {
        table.put(key, new LongSaver(value));
    }

    /**
     * Save an object associated with the given key.
     */
    public void set(String key, Savable value) {
        // A null value is ignored: no key is added and any previous value stays. A non-null value
        // is registered with the root at once, so setting the same object under another key stores
        // a reference.
        if (value != null)
            table.put(key, getSaverForSavable(value));
    }

    /**
     * Save a String associated with the given key.
     */
    public void set(String key, String value) {
        if (value != null)
            table.put(key, new StringSaver(value));
    }

    /**
     * Saves a Date associated with the given key
     */
    public void set(String key, Date date) {
        if (date != null)
            table.put(key, new DateSaver(date));
    }

    /**
     * Saves a Vector associated with the given key
     */
    public void set(String key, Vector<Object> array) {
        // The elements are converted when set is called, so any Savable elements get their IDs
        // now.
        if (array != null)
            table.put(key, new ArraySaver(array));
    }

    /**
     * Save a short associated with the given key.
     */
    public void set(String key, short value) {
        table.put(key, new ShortSaver(value));
    }

    /**
     * Save a boolean associated with the given key.
     */
    public void set(String key, boolean value) {
        table.put(key, new BooleanSaver(value));
    }

    /**
     * Returns the saved state encoded as a byte array
     * 
     * @return byte-array representation of the tree
     */
    public byte[] toByteArray() {
        // The buffer size comes from getDataLength, so it matches what writeToByteArray writes.
        byte[] data = new byte[getDataLength()];
        // Written twice: a reference can come before its object's full entry, whose offset is
        // only known once the first pass has written it. The second pass writes the same bytes
        // with every reference's offset known.
        writeToByteArray(data, 0);
        writeToByteArray(data, 0);
        return data;
    }

    /**
     * Writes the saved state encoded as a byte array into an existing
     * array.
     * 
     * @param data
     *            - <code>byte[]</code> array where the save data should be
     *            written in
     * @param off
     *            - <code>int</code> the position where it is supposed to
     *            put the data
     */
    public void writeToByteArray(byte[] data, int off) {
        // Writes the layout that doLoad reads. The caller's array must have at least off +
        // getDataLength() bytes.
        off += writeInt(table.size(), data, off);

        Enumeration<String> e = table.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            byte[] keyData = key.getBytes();

            off += writeInt(keyData.length, data, off);

            System.arraycopy(keyData, 0, data, off, keyData.length);
            off += keyData.length;

            Saver saver = table.get(key);
            // For object entries this call also records their offset, which reference entries
            // written on the second pass then read.
            saver.write(data, off);
            off += saver.getLength();
        }
    }

    private static class RootStateSaver extends StateSaver {
        /**
         * objectID is set by createObjectInfo, length when the ObjectSaver is built, and offset
         * only when the full entry is written.
         */
        public static class SavedObjectInfo {
            public int offset, length, objectID;
        }

        /**
         * Used only while encoding: it maps each Savable already seen to its info.
         */
        private Hashtable<Savable, SavedObjectInfo> savedObjects = new Hashtable<Savable, SavedObjectInfo>();
        /**
         * Used only while decoding: it maps stored IDs to the instances already created.
         */
        private Hashtable<Integer, Savable> loadedObjects = new Hashtable<Integer, Savable>();
        private int objectIDCounter = 0;

        public RootStateSaver(byte[] data, int off, int length) {
            super.doLoad(data, off, length);
        }

        public RootStateSaver(Savable savable) {
            super();
            // saveState fills this table through set calls. Nested objects get ChildStateSavers
            // that share this root.
            savable.saveState(this);
        }

        public SavedObjectInfo createObjectInfo(Savable object) {
            SavedObjectInfo info = new SavedObjectInfo();
            // IDs count up from 0 in the order objects are first seen in the tree.
            info.objectID = objectIDCounter;
            savedObjects.put(object, info);
            objectIDCounter++;
            return info;
        }

        public Savable getLoadedObjectForID(int objectID) {
            return loadedObjects.get(objectID);
        }

        public SavedObjectInfo getObjectInfo(Savable object) {
            return savedObjects.get(object);
        }

        public RootStateSaver getRootStateSaver() {
            return this;
        }

        public void setLoadedObjectForID(Savable savable, int objectID) {
            loadedObjects.put(objectID, savable);
        }
    }

    /**
     * A nested object's table. It keeps the root so that IDs and loaded instances are shared
     * across the whole tree.
     */
    private static class ChildStateSaver extends StateSaver {
        private RootStateSaver root;

        public ChildStateSaver(byte[] data, int off, int length, RootStateSaver root) {
            this.root = root;
            super.doLoad(data, off, length);
        }

        public ChildStateSaver(Savable savable, RootStateSaver rootSaver) {
            this.root = rootSaver;

            // saveState runs inside the constructor, so the ObjectSaver built right after can read
            // a complete length.
            savable.saveState(this);
        }

        public RootStateSaver getRootStateSaver() {
            return this.root;
        }
    }

    /**
     * The creator receives the object's table before loadState runs, so it can inspect the stored
     * keys to choose which instance to return.
     */
    public static interface ObjectCreator {
        public Savable createObject(StateSaver saver);
    }
}
