/*
 * Collects every image, sound and font name that the main Java sources or the default layout
 * mention, then checks that each one resolves in the running game. Names come from quoted literals
 * in the source (with comments stripped), from names the code builds in loops, and from a
 * recursive walk of the layout dictionaries.
 */
package com.welronix.pba2_demobuynow;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.welronix.pba2_demobuynow.util.Sound;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.HostActivity;
import com.welronix.system.ImageManager;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.TextureAtlas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	/**
	 * Every image, sound and font the code or the layout names is found where the game looks it
	 * up: images as drawables (or regions of the score card atlas), sounds and fonts as raw files.
	 */
	@Test
	public void everyResourceNamedIsThere() throws IOException {
		Robolectric.buildActivity(HostActivity.class).create();
		ImageManager.initStatics();
		// Gives every media source a MediaInfo with duration 100 and no preparation delay, so
		// Robolectric's shadow player accepts the sounds as they load.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));

		Set<String> images = new TreeSet<String>();
		Set<String> sounds = new TreeSet<String>();
		// Groups 1 and 2 match a quoted lowercase name ending in .png or .ogg. Group 3 matches a
		// quoted texture name such as "texture_pink", which becomes texture_pink_256.png.
		Pattern literal = Pattern.compile("\"([a-z][a-z0-9_]*)\\.(png|ogg)\"|\"(texture_[a-z0-9]+)\"");
		// The path is relative, so the test must run from the project directory.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				// Comments are removed first, so a name that appears only in a comment is not
				// required to exist.
				String code = new String(Files.readAllBytes(file), "UTF-8").replaceAll("(?s)/\\*.*?\\*/|//[^\n]*", "");
				Matcher m = literal.matcher(code);
				while (m.find()) {
					// Group 3 is set only by the texture alternative of the pattern.
					if (m.group(3) != null)
						images.add(m.group(3) + "_256.png");
					else
						(m.group(2).equals("png") ? images : sounds).add(m.group(1) + "." + m.group(2));
				}
			}
		}
		// Names the code builds: the title frames and the venue orbs.
		for (int i = 1; i <= 27; i++)
			images.add("title" + i + ".png");
		for (String venue : new String[] { "reno", "vegas", "tokyo", "indy", "detroit" })
			images.add("orb_" + venue + ".png");
		// These two faces are added by hand, on top of the faces the layout names.
		Set<String> faces = new TreeSet<String>();
		faces.add("sportsnight_innershadow");
		faces.add("optima");
		collect(Layout.getDefaultProperties(), images, faces);

		TextureAtlas scorecard = TextureAtlas.getAtlasNamed("scorecard.atlas");
		for (String image : images) {
			// An image passes if it is either a region of the score card atlas or a drawable.
			assertTrue(image, scorecard.getInfoForSprite(image) != null || ImageManager.getImage(image) != null);
		}
		for (String sound : sounds) {
			assertNotNull(sound, Sound.getSoundNamed(sound));
		}
		ConcreteApplication app = ConcreteApplication.getConcreteApplication();
		Resources res = app.getResources();
		for (String face : faces) {
			// getIdentifier returns 0 when no raw resource has that name.
			assertNotEquals(face, 0, res.getIdentifier(face, "raw", app.getPackage()));
		}
	}

	/**
	 * The image names and font faces in a layout dictionary and those below it.
	 */
	private static void collect(LayoutDictionary dict, Set<String> images, Set<String> faces) {
		// Recurses into nested dictionaries. Any string value ending in .png counts as an image.
		for (Enumeration<String> keys = dict.keys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			Object value = dict.get(key);
			if (value instanceof LayoutDictionary) {
				LayoutDictionary child = (LayoutDictionary) value;
				// A face is read only from nested dictionaries, never from the top-level one.
				if (child.get("face") != null)
					faces.add(child.getString("face"));
				collect(child, images, faces);
			} else if (value instanceof String && ((String) value).endsWith(".png")) {
				images.add((String) value);
			}
		}
	}
}
