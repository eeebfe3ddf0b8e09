package com.welronix.ui;

import android.content.Context;
import android.content.res.Resources;

import com.welronix.system.ConcreteApplication;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.util.WeakHashtable;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * TextureAtlas manages access to an individual texture atlas (single texture
 * with multiple sub-textures).
 * <p>
 * An atlas file is a binary file with the following format:
 * <ol>
 * <li>4 bytes: The string 'ATLS' in ASCII encoding
 * <li>Int: Atlas file version, currently fixed as 1
 * <li>String: Atlas texture name
 * <li>Int: Sub-texture (texture region) count, N
 * </ol>
 * The next N * 5 items form N sub-texture definitions:
 * <ol>
 * <li>String: Sub-texture name
 * <li>Int: 'x' pixel offset of the sub-texture within the atlas texture
 * <li>Int: 'y' pixel offset of the sub-texture within the atlas texture
 * <li>Int: Texture width
 * <li>Int: Texture height
 * </ol>
 */
public class TextureAtlas {

	/**
	 * The internal cache for texture atlases
	 */
	protected static WeakHashtable<String, TextureAtlas> cache = new WeakHashtable<String, TextureAtlas>();

	/**
	 * Internal layout dictionary for atlas names
	 */
	private static LayoutDictionary nameMap = Layout.getDefaultResources().getChildDictionary(
			"atlases.filemap", true);

	/**
	 * Internal layout dictionary for atlas metadata
	 */
	private static LayoutDictionary metadataMap = Layout.getDefaultResources().getChildDictionary(
			"atlases.metadatamap", true);

	/**
	 * Metadata on a single atlas texture (texture region)
	 */
	public static class SubtextureInfo {
		public String name;
		public int x, y, width, height;
		public float texMinX, texMaxX, texMinY, texMaxY;
	}

	/**
	 * The atlas texture object
	 */
	protected Texture2D texture;

	/**
	 * A map between texture region names and their {@link SubtextureInfo}
	 * structure
	 */
	private Hashtable<String, SubtextureInfo> textures;

	/**
	 * A scratch buffer for use while reading the atlas file
	 */
	private byte[] buffer;

	protected TextureAtlas() {
	}

	/**
	 * Internal constructor for class. Use
	 * {@link #getAtlasNamed(String)} instead.
	 * 
	 * @param name
	 *            Path to the Atlas file
	 */
	protected TextureAtlas(String name) {
		// Open the file
		int extloc = name.lastIndexOf('.');
		// The raw resource is looked up without its extension, so "menu.atlas" becomes "menu"; a
		// name whose only dot is its first character is kept whole.
		String resourceName = name;
		if (extloc > 0) {
			resourceName = resourceName.substring(0, extloc);
		}
		ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		Context context = app.getApplicationContext();
		Resources resources = context.getResources();
		InputStream stream = resources.openRawResource(resources.getIdentifier(resourceName, "raw", app.getPackage()));
		if (stream == null) {
			throw new IllegalArgumentException("Specified file name doesn't exist: " + resourceName);
		}
		DataInputStream data = new DataInputStream(stream);
		try (data) {
			// Read the header (also verify it)
			buffer = new byte[4];
			data.readFully(buffer);
			if (buffer[0] != 'A' || buffer[1] != 'T' || buffer[2] != 'L' || buffer[3] != 'S') {
				throw new IllegalArgumentException("Unrecognized file format");
			}
			int version = data.readInt();
			if (version != 1) {
				throw new IllegalArgumentException("Unsupported archive version: " + version);
			}
			// Read the texture name and load the texture
			String textureName = readString(data);
			String filename = nameMap.getString(textureName);
			LayoutDictionary textureLD = metadataMap.getChildDictionary(textureName, true);
			// A texture missing from the file map is loaded under its own name, and its format
			// comes from its metadata entry.
			texture = Texture2D.createTextureFromFile(filename == null ? textureName : filename, Texture2D
					.getFormatFromString(textureLD.getString("format")));
			// Prepare for reading the texture regions
			float tw = texture.getWidth();
			float th = texture.getHeight();
			int count = data.readInt();
			textures = new Hashtable<String, SubtextureInfo>(count);
			// Read texture regions
			for (int i = 0; i < count; i++) {
				SubtextureInfo info = new SubtextureInfo();
				info.name = readString(data);
				info.x = data.readInt();
				info.y = data.readInt();
				info.width = data.readInt();
				info.height = data.readInt();
				// Offsets are normalized by the atlas size: x=64 and width=32 in a 256-wide
				// texture give 0.25 to 0.375.
				info.texMinX = info.x / tw;
				info.texMaxX = (info.x + info.width) / tw;
				// Vertical texture coordinates run from y down to y - height
				info.texMaxY = info.y / th;
				// With y=128, height=64 and th=256, texMaxY is 0.5 and texMinY is 0.25.
				info.texMinY = (info.y - info.height) / th;
				// A repeated region name replaces the earlier entry.
				textures.put(info.name, info);
			}
		} catch (IOException e) {
			// Read failures surface as unchecked exceptions, so callers of getAtlasNamed see no
			// checked IOException.
			throw new RuntimeException("Unexpected exception reading atlas file " + e);
		}
		// Once the scratch buffer is dropped after parsing, readString cannot be used after
		// construction finishes.
		buffer = null;
	}

	/**
	 * Returns an atlas with the given name (the atlas file's path). If it isn't
	 * already in the cache, a new atlas is created and the data is read.
	 * 
	 * @param name
	 *            Name of the atlas file (file path)
	 * @return Atlas with the texture data and texture regions
	 */
	public static TextureAtlas getAtlasNamed(String name) {
		// The cache is keyed by the resolved name, so an alias and its target share one atlas.
		String realName = (String) nameMap.get(name);
		if (realName == null) {
			realName = name;
		}
		TextureAtlas atlas = cache.get(realName);
		if (atlas == null) {
			atlas = new TextureAtlas(realName);
			cache.put(realName, atlas);
		}
		return atlas;
	}

	/*
	 * Reads a string from the file
	 */
	private String readString(DataInputStream data) throws IOException {
		int length = data.readInt();
		// The scratch buffer only grows, so one array serves every string; it must be non-null,
		// which holds only inside the constructor.
		if (buffer.length < length) {
			buffer = new byte[length];
		}
		data.readFully(buffer, 0, length);
		return new String(buffer, 0, length, "UTF-8");
	}

	/**
	 * @param nodeName
	 *            Name of a texture region
	 * @return Returns metadata of the given texture region
	 */
	public SubtextureInfo getInfoForSprite(String nodeName) {
		// Returns null for a region name not in this atlas.
		return textures.get(nodeName);
	}

	/**
	 * @return Returns this atlas' texture object
	 */
	public Texture2D getTexture() {
		return texture;
	}

}
