/*
 * Stores layout properties as string-keyed values and reads them back through typed getters that
 * convert whatever was stored. Scalar getters pass the raw value to private static converters,
 * which accept any boxed number, a Boolean (1 or 0), a Date (epoch milliseconds) or a string the
 * matching parse method accepts, and otherwise keep the caller's default. Structured getters for
 * points, sizes, rects and insets expect a nested LayoutDictionary with named fields, and build an
 * integer or a float variant depending on whether any field holds a boxed Float or Double. Colors,
 * fonts and image rects build on those same readers. Nested dictionaries can be reached by dotted
 * paths, with one shared empty dictionary standing in when a caller asks for a missing one to be
 * created.
 */
package com.welronix.system.layout;

import android.graphics.Bitmap;

import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.ImageManager;
import com.welronix.util.ImageRect;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;
import com.welronix.util.Size;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A special Dictionary class that adds typed accessors for common objects.
 */
public class LayoutDictionary extends Hashtable<String, Object> {

	/**
	 * Needed because Hashtable is Serializable.
	 */
	static final long serialVersionUID = 2214409663414332027L;
	
	public LayoutDictionary() {
		super();
	}
	
	public LayoutDictionary(int initialCapacity) {
        super(initialCapacity);
    }

	/**
	 * Maps one alignment word to its AnchorAlignment flag, ignoring case. Unknown words give 0, so
	 * they add nothing when flags are ORed together in getAlignment. The == tests work only
	 * because the uppercased input is interned and string literals are interned too.
	 */
	private int getAlignmentValue(String alignmentStr) {
		alignmentStr = alignmentStr.toUpperCase().intern();
		int alignmentValue = 0;
		if (alignmentStr == "LEFT") {
			alignmentValue = AnchorAlignment.LEFT;
		} else if (alignmentStr == "RIGHT") {
			alignmentValue = AnchorAlignment.RIGHT;
		} else if (alignmentStr == "HCENTER") {
			alignmentValue = AnchorAlignment.HCENTER;
		} else if (alignmentStr == "TOP") {
			alignmentValue = AnchorAlignment.TOP;
		} else if (alignmentStr == "BOTTOM") {
			alignmentValue = AnchorAlignment.BOTTOM;
		} else if (alignmentStr == "VCENTER") {
			alignmentValue = AnchorAlignment.VCENTER;
		}
		return alignmentValue;
	}
	
	/**
	 * Shared converter behind getDouble and the double branches of the structured readers. A
	 * string such as "2.5" parses to 2.5, while "abc" fails to parse and keeps defaultValue, as
	 * does null.
	 */
	private static double getDoubleValue(Object obj, double defaultValue) {
		double value = defaultValue;
		
		if (obj instanceof Long) {
			value = ((Long)obj).longValue();
		} else if (obj instanceof Integer) {
			value = ((Integer)obj).intValue();
		} else if (obj instanceof Short) {
			value = ((Short)obj).shortValue();
		} else if (obj instanceof Byte) {
			value = ((Byte)obj).byteValue();
		} else if (obj instanceof Float) {
			value = ((Float)obj).floatValue();
		} else if (obj instanceof Double) {
			value = ((Double)obj).doubleValue();
		} else if (obj instanceof Boolean) {
			value = ((Boolean)obj).booleanValue() ? 1.0 : 0.0;
		} else if (obj instanceof Date) {
			value = ((Date)obj).getTime();
		} else if (obj != null) {
			try {
				value = Double.parseDouble(obj.toString());
			} catch (NumberFormatException nfe) {
			}
		}
		
		return value;
		
	}
	
	/**
	 * Same conversion as getDoubleValue but to float. A Double or Long is narrowed, so large
	 * values lose precision; a parse failure keeps defaultValue.
	 */
	private static float getFloatValue(Object obj, float defaultValue) {
		float value = defaultValue;
		
		if (obj instanceof Long) {
			value = ((Long)obj).longValue();
		} else if (obj instanceof Integer) {
			value = ((Integer)obj).intValue();
		} else if (obj instanceof Short) {
			value = ((Short)obj).shortValue();
		} else if (obj instanceof Byte) {
			value = ((Byte)obj).byteValue();
		} else if (obj instanceof Float) {
			value = ((Float)obj).floatValue();
		} else if (obj instanceof Double) {
			value = (float) ((Double)obj).doubleValue();
		} else if (obj instanceof Boolean) {
			value = ((Boolean)obj).booleanValue() ? 1f : 0f;
		} else if (obj instanceof Date) {
			value = ((Date)obj).getTime();
		} else if (obj != null) {
			try {
				value = Float.parseFloat(obj.toString());
			} catch (NumberFormatException nfe) {
			}
		}
		
		return value;
		
	}
	
	/**
	 * Reads a nested dictionary with "left", "right", "top" and "bottom". Missing fields become 0.
	 * If no field is a boxed Float or Double the result is Insets.Int; otherwise it is
	 * Insets.Float, read through the float converter when any Float is present and through the
	 * double converter narrowed to float when only Doubles are. A missing key or a non-dictionary
	 * value yields null.
	 */
	private Insets getInsetValue(String key) {
		Insets insets;
		LayoutDictionary insetDictionary = getDictionary(key);
		if (insetDictionary == null) {
			insets = null;
		} else {
			Object left = insetDictionary.get("left");
			Object right = insetDictionary.get("right");
			Object top = insetDictionary.get("top");
			Object bottom = insetDictionary.get("bottom");
			
			boolean hasFloat = isFloat(left) || isFloat(right) || isFloat(top) || isFloat(bottom);
			boolean hasDouble = isDouble(left) || isDouble(right) || isDouble(top) || isDouble(bottom);
			
			if (!hasFloat && !hasDouble) {
				int l = getIntValue(left, 0);
				int r = getIntValue(right, 0);
				int t = getIntValue(top, 0);
				int b = getIntValue(bottom, 0);
				
				insets = new Insets.Int(l,r,t,b);
			} else if (hasFloat) {
				float l = getFloatValue(left, 0);
                float r = getFloatValue(right, 0);
                float t = getFloatValue(top, 0);
                float b = getFloatValue(bottom, 0);
                
                insets = new Insets.Float(l,r,t,b);
			} else {
				float l = (float) getDoubleValue(left, 0);
				float r = (float) getDoubleValue(right, 0);
				float t = (float) getDoubleValue(top, 0);
				float b = (float) getDoubleValue(bottom, 0);
				                
                insets = new Insets.Float(l,r,t,b);
			}
		}
		
		return insets;
	}
	
	/**
	 * Converts to int, truncating fractions toward zero, so a Float 2.9 gives 2. A Long or Date is
	 * narrowed by a cast that keeps only its low 32 bits. Integer.parseInt rejects "2.5", so that
	 * string keeps defaultValue.
	 */
	private static int getIntValue(Object obj, int defaultValue) {
		int value = defaultValue;
		
		if (obj instanceof Integer) {
			value = ((Integer)obj).intValue();
		} else if (obj instanceof Long) {
			value = (int) ((Long)obj).longValue();
		} else if (obj instanceof Short) {
			value = ((Short)obj).shortValue();
		} else if (obj instanceof Byte) {
			value = ((Byte)obj).byteValue();
		} else if (obj instanceof Float) {
			value = (int) ((Float)obj).floatValue();
		} else if (obj instanceof Double) {
			value = (int) ((Double)obj).doubleValue();
		} else if (obj instanceof Boolean) {
			value = ((Boolean)obj).booleanValue() ? 1 : 0;
		} else if (obj instanceof Date) {
			value = (int) ((Date)obj).getTime();
		} else if (obj != null) {
			try {
				value = Integer.parseInt(obj.toString());
			} catch (NumberFormatException nfe) {
			}
		}
		
		return value;
	}
	
	/**
	 * Long counterpart of getIntValue. getDate relies on its defaultValue coming back unchanged
	 * when a string does not parse.
	 */
	private static long getLongValue(Object obj, long defaultValue) {
		long value = defaultValue;
		
		if (obj instanceof Long) {
			value = ((Long)obj).longValue();
		} else if (obj instanceof Integer) {
			value = ((Integer)obj).longValue();
		} else if (obj instanceof Short) {
			value = ((Short)obj).longValue();
		} else if (obj instanceof Byte) {
			value = ((Byte)obj).longValue();
		} else if (obj instanceof Float) {
			value = (long) ((Float)obj).floatValue();
		} else if (obj instanceof Double) {
			value = (long) ((Double)obj).doubleValue();
		} else if (obj instanceof Boolean) {
			value = ((Boolean)obj).booleanValue() ? 1L : 0L;
		} else if (obj instanceof Date) {
			value = ((Date)obj).getTime();
		} else if (obj != null) {
			try {
				value = Long.parseLong(obj.toString());
			} catch (NumberFormatException nfe) {
			}
		}
		
		return value;
	}
	
	/**
	 * Reads "x" and "y" from a nested dictionary into Point.Int when neither is a boxed Float or
	 * Double, and into Point.Float otherwise. Missing fields become 0, and a missing or
	 * non-dictionary value gives null.
	 */
	private Point getPointValue(String key) {
		Point point;
		LayoutDictionary pointDictionary = getDictionary(key);
		if (pointDictionary == null) {
			point = null;
		} else {
			Object x = pointDictionary.get("x");
			Object y = pointDictionary.get("y");
			
			boolean hasFloat = isFloat(x) || isFloat(y);
			boolean hasDouble =  isDouble(x) || isDouble(y);
			
			if (!hasFloat && !hasDouble) {
				int xInt = getIntValue(x, 0);
				int yInt = getIntValue(y, 0);
				
				point = new Point.Int(xInt, yInt);
			} else if (hasDouble) {
				float xFloat = (float) getDoubleValue(x, 0.0);
				float yFloat = (float) getDoubleValue(y, 0.0);
				
				point = new Point.Float(xFloat, yFloat);
			} else {
				float xFloat = getFloatValue(x, 0);
				float yFloat = getFloatValue(y, 0);
				
				point = new Point.Float(xFloat, yFloat);
			}
		}
		
		return point;
	}
	
	/**
	 * Reads "x", "y", "w" and "h" from a nested dictionary, picking Rect.Int or Rect.Float by the
	 * same Float/Double test as the other structured readers. Missing fields become 0. A value
	 * that is a dictionary always gives a non-null rect, which getFont and getImageRect rely on.
	 */
	private Rect getRectValue(String key) {
		Rect rect;
		
		LayoutDictionary rectDictionary = getDictionary(key);
		if (rectDictionary == null) {
			rect = null;
		} else {
			Object x = rectDictionary.get("x");
			Object y = rectDictionary.get("y");
			Object w = rectDictionary.get("w");
			Object h = rectDictionary.get("h");
			
			boolean hasFloat = isFloat(x) || isFloat(y) || isFloat(w) || isFloat(h);
			boolean hasDouble = isDouble(x) || isDouble(y) || isDouble(w) || isDouble(h);
			
			if (!hasFloat && !hasDouble) {
				int xInt = getIntValue(x, 0);
                int yInt = getIntValue(y, 0);
                int wInt = getIntValue(w, 0);
                int hInt = getIntValue(h, 0);
                
                rect = new Rect.Int(xInt, yInt, wInt, hInt);
			} else if (hasFloat) {
				float xFloat = getFloatValue(x, 0);
                float yFloat = getFloatValue(y, 0);
                float wFloat = getFloatValue(w, 0);
                float hFloat = getFloatValue(h, 0);
                
                rect = new Rect.Float(xFloat, yFloat, wFloat, hFloat);
			} else {
				float xFloat = (float) getDoubleValue(x, 0.0);
				float yFloat = (float) getDoubleValue(y, 0.0);
				float wFloat = (float) getDoubleValue(w, 0.0);
				float hFloat = (float) getDoubleValue(h, 0.0);
				
				rect = new Rect.Float(xFloat, yFloat, wFloat, hFloat);
			}
		}
		
		return rect;
	}
	
	/**
	 * Reads "w" and "h" into Size.Int or Size.Float by the same Float/Double test. A missing or
	 * non-dictionary value gives null.
	 */
	private Size getSizeValue(String key) {
		LayoutDictionary sizeDictionary = getDictionary(key);
		Size size;
		
		if (sizeDictionary == null) {
			size = null;
		} else {
			Object w = sizeDictionary.get("w");
			Object h = sizeDictionary.get("h");
			
			boolean hasFloat = isFloat(w) || isFloat(h);
			boolean hasDouble = isDouble(w) || isDouble(h);
			
			if (!hasFloat && !hasDouble) {
				int wInt = getIntValue(w, 0);
				int hInt = getIntValue(h, 0);
				
				size = new Size.Int(wInt, hInt);
			} else if (hasFloat) {
				float wFloat = getFloatValue(w, 0);
				float hFloat = getFloatValue(h, 0);
				
				size = new Size.Float(wFloat, hFloat);
			} else {
				float wFloat = (float) getDoubleValue(w, 0.0);
				float hFloat = (float) getDoubleValue(h, 0.0);
				
				size = new Size.Float(wFloat, hFloat);
			}
		}
		
		return size;
	}
	
	private boolean isDouble(Object obj) {
		return obj != null && obj instanceof Double;
	}
	
	private boolean isFloat(Object obj) {
		return obj != null && obj instanceof Float;
	}
	
	
	/**
	 * A single string gives one flag. A Vector gives the OR of the flags of its string elements,
	 * so ["left", "top"] yields LEFT | TOP, and non-string elements are skipped. Any other value,
	 * or a missing key, gives 0.
	 */
	public int getAlignment(String key) {
		int alignment = 0;
		Object obj = get(key);
		if (obj instanceof String) {
			alignment = getAlignmentValue((String)obj);
		} else if (obj instanceof Vector) {
			Vector vector = (Vector) obj;
			int size = vector.size();
			for (int i = 0; i < size; i++) {
				obj = vector.elementAt(i);
				if (obj instanceof String) {
					alignment |= getAlignmentValue((String) obj);
				}
			}
		}
		return alignment;
	}
	
	/**
	 * @param key
	 * @return the boolean value associated with the key, or false if the key 
	 * doesn't exist in the dictionary.
	 */
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}
	
	/**
	 * A non-null value is converted through getIntValue, so any nonzero number is true. A Float
	 * 0.5 truncates to 0 and reads as false. A string such as "true" fails Integer.parseInt and
	 * falls back to defaultValue.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		Object obj = get(key);
		if (obj == null) return defaultValue;

		return getIntValue(obj, defaultValue ? 1 : 0) != 0;
	}
	
	
	/**
	 * Handed out by getChildDictionary and getDictionary whenever a caller asks for a missing
	 * dictionary to be created. Because every caller shares this one instance, its put throws
	 * rather than let one caller's writes appear in another's lookups.
	 */
	private static final LayoutDictionary SHARED_EMPTY_DICTIONARY = new LayoutDictionary() {
		
		private static final long serialVersionUID = 2626321817903196484L;

		@Override
		public Object put(String key, Object value) {
			throw new UnsupportedOperationException("This layout dictionary is immutable.");
		}
		
	};
	
	/**
	 * A key stored literally, dots included, is tried first. Only then is the key split at its
	 * first dot: "a.b.c" looks up "a" and recurses with "b.c". createIfMissing is applied at the
	 * deepest level the walk reaches. When the first segment is missing or is not a dictionary,
	 * the result is the shared empty dictionary or null.
	 */
	public LayoutDictionary getChildDictionary(String key, boolean createIfMissing) {
		LayoutDictionary dictionary;
        if (key == null) {
            if (createIfMissing) {
                dictionary = SHARED_EMPTY_DICTIONARY;
            } else {
                dictionary = null;
            }
        } else {    
            dictionary = getDictionary(key, false);
            if (dictionary == null) {
                // Resolve dotted paths one level at a time
                int index = key.indexOf('.');
                if (index >= 0) {
                    LayoutDictionary parent = getDictionary(key.substring(0, index).intern(), false);
                    if (parent != null)
                        return parent.getChildDictionary(key.substring(index + 1).intern(), createIfMissing);
                }
                
                if (createIfMissing) { 
                    dictionary = SHARED_EMPTY_DICTIONARY;
                } else {
                    dictionary = null;
                }
            }
        }
        
        return dictionary;
	}
	
	public RGBAColor getColor(String key) {
		return getColor(key, null);
	}
	
	/**
	 * A nested dictionary that contains "h" is read as HSV, with missing "s", "v" and "a" read as
	 * 0. Otherwise it is read as RGB. If any channel exceeds 1, all four are divided by 255, so
	 * r=255, g=128, b=0, a=1 becomes 1.0, about 0.502, 0 and about 0.0039. Any other value is
	 * turned into an int by getIntValue and passed to RGBAColor's int constructor.
	 */
	public RGBAColor getColor(String key, RGBAColor defaultValue) {
        RGBAColor color;
        
        Object value = get(key);
        if (value == null) {
            color = defaultValue;
        } else if (value instanceof LayoutDictionary) {
            LayoutDictionary dictionary = (LayoutDictionary) value;
            float r, g, b;
            if (dictionary.containsKey("h")) { // Defines an HSV color
                float h = dictionary.getFloat("h");
                float s = dictionary.getFloat("s");
                float v = dictionary.getFloat("v");
                float a = dictionary.getFloat("a");
                if (a > 255)
                    a = a / 255;
                color = RGBAColor.createRGBAColorFromHSV(h, s, v, a);
            } else {
                // Defines an RGB color
                r = dictionary.getFloat("r", 0);
                g = dictionary.getFloat("g", 0);
                b = dictionary.getFloat("b", 0);
                float a = dictionary.getFloat("a", 0);
                if (r > 1.0f || g > 1.0f || b > 1.0f || a > 1.0f) {
                    r /= 255;
                    g /= 255;
                    b /= 255;
                    a /= 255;
                }

                color = new RGBAColor(r, g, b, a);
            }
        } else {
            color = new RGBAColor(getIntValue(value, 0));
        }
        return color;
    }
	
	public Date getDate(String key) {
		return getDate(key, null);
	}
	
	public Date getDate(String key, Date defaultValue) {
		Date result;
		Object obj = get(key);
		if (obj == null) {
			result = defaultValue;
		} else if (obj instanceof Date) {
			result = (Date) obj;
		} else {
			// Long.MIN_VALUE acts as the "did not convert" marker, so an unparsable string falls
			// back to defaultValue. A stored value equal to Long.MIN_VALUE also falls back. Any
			// other number is taken as epoch milliseconds.
			long date = getLongValue(obj, Long.MIN_VALUE);
			if (date == Long.MIN_VALUE) {
				result = defaultValue;
			} else {
				result = new Date(date);
			}
		}
		return result;
	}
	
	public LayoutDictionary getDictionary(String key) {
		return getDictionary(key, false);
	}
	
	/**
	 * Returns the LayoutDictionary stored under the given key, or null if
	 * the value is missing or is not a dictionary.
	 * 
	 * @param key
	 * @param createIfMissing if true, return a default empty LayoutDictionary instead of null when the key is missing
	 */
	public LayoutDictionary getDictionary(String key, boolean createIfMissing) {
		// A value of another type gives null even when createIfMissing is true. Only an absent key
		// maps to the shared empty dictionary.
		Object obj = get(key);
		
		if (obj == null) {
		    return createIfMissing ? SHARED_EMPTY_DICTIONARY : null;
		} else if (obj instanceof LayoutDictionary) {
			return (LayoutDictionary) obj;
		} else {
			return null;
		}
	}
	
	public double getDouble(String key) {
		return getDouble(key, 0.0);
	}
	
	public double getDouble(String key, double defaultValue) {
		Object obj = get(key);
		if (obj == null) {
		    return defaultValue;
		} else {
		    return getDoubleValue(obj, defaultValue);
		}
	}
	
	public float getFloat(String key) {
		return getFloat(key, 0f);
	}
	
	public float getFloat(String key, float defaultValue) {
		Object obj = get(key);
		if (obj == null) {
		    return defaultValue;
		} else {
	        return getFloatValue(obj, defaultValue);
		}
	}
	
	public ConcreteFont getFont(String key) {
		return getFont(key, null);
	}
	
	/**
	 * A string is passed whole to ConcreteFont.getFont. A nested dictionary supplies "face" and
	 * "size", with size 0 when it is missing; the getRect test passes for any dictionary value.
	 * Other types return null rather than defaultValue.
	 */
	public ConcreteFont getFont(String key, ConcreteFont defaultValue) {
		Object obj = get(key);
		ConcreteFont result;
		if (obj == null) {
			result = defaultValue;
		} else if (obj instanceof String) {
			result = ConcreteFont.getFont((String) obj);
		} else if ((obj instanceof LayoutDictionary) && getRect(key) != null) {
		    LayoutDictionary dictionary = (LayoutDictionary) obj;
            result = ConcreteFont.getFont(dictionary.getString("face"), dictionary.getInt("size"));
		} else {
			result = null;
		}
		return result;
	}
	
	public ImageRect getImageRect(String key) {
	    return getImageRect(key, (ImageRect) null);
	}
	
	/**
	 * A nested dictionary supplies both the rect (x, y, w, h) and an "image" name. Because
	 * getString turns "" into null, an empty name counts as absent. A plain string is taken as the
	 * image name, and the rect's size is always set from that bitmap. Other types return
	 * defaultValue.
	 */
	public ImageRect getImageRect(String key, ImageRect defaultValue) {        
	    Object obj = get(key);
	    ImageRect result;
	    Rect rect;
	    Bitmap image;
	    if (obj == null) {
	        return defaultValue;
	    } else if (obj instanceof LayoutDictionary && 
	            (rect = getRect(key)) != null) {
            LayoutDictionary dictionary = (LayoutDictionary) obj;
            String name = dictionary.getString("image");
            
            // The rect is resized from the image only when width and height are both 0. If just
            // one is 0, the rect is kept as given. Without an image name it is left for a
            // caller's default name.
            if (name != null && rect.getWidth() == 0 && rect.getHeight() == 0) {
                // Auto-size from image
                image = ImageManager.getImage(name);
                rect.setSize(image.getWidth(), image.getHeight());  
            }
            
            return new ImageRect(rect, name);
        } else if (obj instanceof String) {
            result = new ImageRect((String) obj);
            image = ImageManager.getImage((String) obj);
            result.rect.setSize(image.getWidth(), image.getHeight());
            return result;
	    } else {
	        return defaultValue;
	    }
	}
	
	/**
	 * The default name fills in only when the value was found but named no image. Sizing from the
	 * image happens afterwards, so it uses the default name when one was filled in. The getString
	 * fallback is reached when the value is missing or of a type the two-argument overload
	 * rejects. In that case a number, for example, becomes its toString as the image name, and a
	 * missing key returns null rather than using defaultImageName.
	 */
	public ImageRect getImageRect(String key, String defaultImageName) {
	    ImageRect result = getImageRect(key);
	    Bitmap image;
	    if (result != null) {
	        if (result.imageName == null || result.imageName.length() == 0) {
	            result.imageName = defaultImageName;
	        }
	        if (result.rect.getWidth() == 0 && result.rect.getHeight() == 0) {
	            image = ImageManager.getImage(result.imageName);
	            result.rect.setSize(image.getWidth(), image.getHeight());
	        }
	        return result;
	    }
	    
	    String name = getString(key);
	    if (name != null && name.length() > 0) {
	        result = new ImageRect(name);
	        image = ImageManager.getImage(name);
	        result.rect.setSize(image.getWidth(), image.getHeight());
	        return result;
	    }
	    
	    return null;
	}
	
	public Insets getInsets(String key) {
		return getInsetValue(key);
	}
	
	/**
	 * Which overload runs is fixed by the argument types at compile time: getInsets(k, 0, 0, 0, 0)
	 * picks the int version and yields Insets.Int, while 0f arguments give Insets.Float.
	 */
	public Insets getInsets(String key, float left, float right, float top, float bottom) {
        Insets result = getInsetValue(key);
        
        return result != null ? result : new Insets.Float(left, right, top, bottom);
	}
	
    public Insets getInsets(String key, int left, int right, int top, int bottom) {
        Insets result = getInsetValue(key);
        
        return result != null ? result : new Insets.Int(left, right, top, bottom);
    }
	
	public Insets getInsets(String key, Insets defaultValue) {
		Insets result = getInsetValue(key);
		
		return result != null ? result : defaultValue;
	}
	
	public int getInt(String key) {
		return getInt(key, 0);
	}
	
	public int getInt(String key, int defaultValue) {
		Object value = get(key);
		if (value == null) {
			return defaultValue;
        } else {
            return getIntValue(value, defaultValue);
		}
	}
	
	/**
     * Gets a long value from this dictionary.
     * 
     * @param key
     * @return The long value associated with the key, or 0 if no such value exists.
     */
	public long getLong(String key) {
		return getLong(key, 0L);
	}
	
	public long getLong(String key, long defaultValue) {
		Object value = get(key);
		if (value == null) {
			return defaultValue;
        } else {
            return getLongValue(value, defaultValue);
		}
	}
	
	/**
	 * Returns a dictionary combining this one, as the parent, with the given child
	 * dictionary, whose entries win, or this dictionary itself if the child is null.
	 * 
	 * @param child the child dictionary
	 */
	public LayoutDictionary getMergedDictionary(LayoutDictionary child) {
		if (child == null)
			return this;
		else
			return new InheritanceLayoutDictionary(this, child);
	}
	
	public Point getPoint(String key) {
	    return getPoint(key, null);
	}
	
	/**
	 * The float and int overloads differ only in the Point variant built when the key is missing
	 * or not a dictionary.
	 */
	public Point getPoint(String key, float x, float y) {
	    Point result = getPointValue(key);
	    
	    return result != null ? result : new Point.Float(x,y);
	}
	
	public Point getPoint(String key, int x, int y) {
        Point result = getPointValue(key);
        
        return result != null ? result : new Point.Int(x,y);
    }
	   
	public Point getPoint(String key, Point defaultValue) {
	    Point result = getPointValue(key);
	    
	    return result != null ? result : defaultValue;
	}
	
	public Rect getRect(String key) {
	    return getRect(key, null);
	}
	
	/**
	 * As with the point overloads, the argument types decide whether the fallback is Rect.Float or
	 * Rect.Int.
	 */
	public Rect getRect(String key, float x, float y, float w, float h) {
        Rect result = getRectValue(key);
        
        return result != null ? result : new Rect.Float(x, y, w, h);
    }
	
    public Rect getRect(String key, int x, int y, int w, int h) {
        Rect result = getRectValue(key);
        
        return result != null ? result : new Rect.Int(x, y, w, h);
    }
	   
	public Rect getRect(String key, Rect defaultValue) {
	    Rect result = getRectValue(key);
	    
	    return result != null ? result : defaultValue;
	}
	
	public Size getSize(String key) {
	    return getSize(key, null);
	}
	
	/**
	 * As with the point overloads, the argument types decide whether the fallback is Size.Float or
	 * Size.Int.
	 */
	public Size getSize(String key, float w, float h) {
        Size result = getSizeValue(key);
        
        return result != null ? result : new Size.Float(w, h);
    }
	
	public Size getSize(String key, int w, int h) {
        Size result = getSizeValue(key);
        
        return result != null ? result : new Size.Int(w, h);
    }
	   
	public Size getSize(String key, Size defaultValue) {
	    Size result = getSizeValue(key);
	    
	    return result != null ? result : defaultValue;
	}
	
	public String getString(String key) {
		return getString(key, null);
	}
	
	/**
	 * An empty string is treated as absent and yields defaultValue. A non-string value is returned
	 * as its toString, so an Integer 12 gives "12".
	 */
	public String getString(String key, String defaultValue) {
		Object obj = get(key);
		
	    if (obj instanceof String && ((String)obj).length() == 0)
	        obj = null;
	    
		return (obj == null) ? defaultValue : obj.toString(); 
	}
	
	public Vector<?> getVector(String key) {
		return getVector(key, null);
	}
	
	/**
	 * A stored Vector is returned as stored, not copied, so changes to it change this entry; an
	 * empty one yields defaultValue instead. Any other non-null value is wrapped in a new
	 * one-element Vector on each call.
	 */
	public Vector<?> getVector(String key, Vector<?> defaultValue) {
		Object value = get(key);
		Vector<?> result;
		if (value == null) {
			result = defaultValue;
		} else if (value instanceof Vector) {
			result = (Vector<?>) value;
			if (result.size() == 0) result = defaultValue;
		} else {
			// Wrap a single value in a vector
			result = new Vector<Object>();
			((Vector<Object>) result).addElement(value);
		}
		
		return result;
	}
	
	public boolean isNumber(String key) {
	    // Reads the value with two different defaults; they match only when the value really
	    // converted. A missing key or "abc" gives 1.0 against 0.0 and returns false. Boolean and
	    // Date values convert and return true. The string "NaN" parses to NaN, which never equals
	    // itself, so it returns false.
	    return getDouble(key, 1.0) == getDouble(key, 0.0);
	}
}
