package com.welronix.ui;

/**
 * A texture atlas holding the characters of a bitmap font: each region is named by the one
 * character it shows. The file format is that of {@link TextureAtlas}.
 */
public class FontTextureAtlas extends TextureAtlas {

	protected FontTextureAtlas(String name) {
		super(name);
	}

	/**
	 * Returns the font atlas of the given file name, from the cache if it is there.
	 */
	public static FontTextureAtlas getFontAtlasNamed(String name) {
		// kept apart from plain atlases of the same name
		String key = "font:" + name;
		FontTextureAtlas atlas = (FontTextureAtlas) cache.get(key);
		if (atlas == null) {
			atlas = new FontTextureAtlas(name);
			cache.put(key, atlas);
		}
		return atlas;
	}

	/**
	 * @return the region showing the character, or null if the font has none
	 */
	public SubtextureInfo getInfoForCharacter(char character) {
		return getInfoForSprite(String.valueOf(character));
	}
}
