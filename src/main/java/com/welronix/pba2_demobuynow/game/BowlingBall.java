package com.welronix.pba2_demobuynow.game;

import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;
import com.welronix.system.saving.Store;

import java.util.Vector;

/**
 * A bowling ball: name, texture, mass and special type. The special type names are interned
 * constants, so they can be compared with ==. The player's collection of balls is kept on the
 * device; it starts as three normal balls.
 * <p>
 * What each special does when it rolls, as the help page says:
 * Massive is ten times as heavy as its weight says; Hyper is thrown much faster; Bouncy bounces
 * off what it hits; Bumper cannot fall into the gutter; Spinner takes more spin, more easily;
 * Catapult is thrown up and lands far down the lane; Slider grips little on the oil and much
 * after it; Bomb explodes when it hits a pin. A Phantom is the placeholder for a ball not yet
 * made.
 */
public class BowlingBall implements Savable {
	private static final String NORMAL = "BowlingBall:Normal";
	private static final String PHANTOM = "BowlingBall:Phantom";
	private static final String MASSIVE = "BowlingBall:Massive";
	private static final String HYPER = "BowlingBall:Hyper";
	private static final String BOUNCY = "BowlingBall:Bouncy";
	private static final String BUMPER = "BowlingBall:Bumper";
	private static final String SPINNER = "BowlingBall:Spinner";
	private static final String CATAPULT = "BowlingBall:Catapult";
	private static final String SLIDER = "BowlingBall:Slider";
	private static final String BOMB = "BowlingBall:Bomb";

	/**
	 * Every type; the specials (the unlockable ones) in the help page's order, with their
	 * selector names.
	 */
	private static final String[][] TYPES = {
		{ NORMAL, "None" },
		{ MASSIVE, "Super Heavy" },
		{ HYPER, "Super Fast" },
		{ BOUNCY, "Bouncy" },
		{ BUMPER, "Bumper Bowling" },
		{ SPINNER, "Tons of Spin" },
		{ CATAPULT, "Catapult" },
		{ SLIDER, "Slider-Gripper" },
		{ BOMB, "Exploding" },
		{ PHANTOM, "New Ball" },
	};

	/**
	 * texture, selector name (null: the unlockable's name), unlockable id (null: always there)
	 */
	private static final String[][] TEXTURES = {
		{ "texture_spiral1", "Spiral", null },
		{ "texture_spiral6", "Swirl", null },
		{ "texture_orangesparkle", "Orange Sparkle", null },
		{ "texture_pink", "Pink", null },
		{ "texture_scrolls1", "Scrolls", null },
		{ "texture_beachball", null, "BowlingBall:BeachballTexture" },
		{ "texture_turkey", null, "BowlingBall:TurkeyBallTexture" },
		{ "texture_hambone", null, "BowlingBall:HamboneBallTexture" },
		{ "texture_clouds", null, "BowlingBall:CloudsTexture" },
		{ "texture_earth", null, "BowlingBall:EarthTexture" },
		{ "texture_flames", null, "BowlingBall:FlamesTexture" },
		{ "texture_lightning", null, "BowlingBall:LightningTexture" },
		{ "texture_spades", null, "BowlingBall:SpadesTexture" },
		{ "texture_america", null, "BowlingBall:AmericaTexture" },
		{ "texture_lumberliquidators", null, "BowlingBall:LumberLiquidatorss" },
	};

	private static final float KILOGRAMS_PER_POUND = 0.45359236f;
	private static final float MIN_THROW_SPEED = 5f;
	private static final float MAX_THROW_SPEED = 10f;
	private static final String STORE_NAME = "BowlingBalls";

	private static Vector balls;

	private String name;
	private String textureName;
	private float mass = 16 * KILOGRAMS_PER_POUND;
	private String specialTypeName = NORMAL;

	private BowlingBall() {
	}

	/**
	 * A new ball of the given type, 16 lbs, with no name or texture. Throws
	 * IllegalArgumentException for an unknown type.
	 */
	public static BowlingBall createSpecialBall(String specialTypeName) {
		String type = findType(specialTypeName);
		if (type == null)
			throw new IllegalArgumentException("Unknown bowling ball type: " + specialTypeName);
		BowlingBall ball = new BowlingBall();
		ball.specialTypeName = type;
		return ball;
	}

	private static String findType(String specialTypeName) {
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i][0].equals(specialTypeName))
				return TYPES[i][0];
		}
		return null;
	}

	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}

	public String getTextureName() {
		return textureName;
	}

	public void setTextureName(String texture) {
		textureName = texture;
	}

	/**
	 * In kilograms; a Massive ball weighs ten times what was set.
	 */
	public float getMass() {
		return specialTypeName == MASSIVE ? mass * 10 : mass;
	}

	public void setMass(float kilograms) {
		mass = kilograms;
	}

	public String getSpecialTypeName() {
		return specialTypeName;
	}

	public boolean isPhantom() {
		return specialTypeName == PHANTOM;
	}

	/**
	 * Scales how fast spin builds up and how much the ball can take.
	 */
	public float getSpinModifier() {
		return specialTypeName == SPINNER ? 2.5f : 1;
	}

	/**
	 * Scales the lane's friction, which sets how hard spin hooks the ball.
	 */
	public float getFrictionModifier(boolean onOil) {
		if (specialTypeName == SLIDER)
			return onOil ? 0.3f : 1.8f;
		return 1;
	}

	/**
	 * Speed in m/s for a throw with power 0 to 1: 5 to 10 m/s, 1.6 times that for a Hyper ball.
	 */
	public float getThrowSpeed(float power) {
		float speed = MIN_THROW_SPEED + (MAX_THROW_SPEED - MIN_THROW_SPEED) * power;
		return specialTypeName == HYPER ? speed * 1.6f : speed;
	}

	/**
	 * The share of speed kept along the line of a collision when the ball hits a pin, the lane
	 * or the kickback.
	 */
	public float getRestitution() {
		return specialTypeName == BOUNCY ? 0.95f : 0.4f;
	}

	/**
	 * True when bumpers keep the ball out of the gutters.
	 */
	public boolean hasBumpers() {
		return specialTypeName == BUMPER;
	}

	/**
	 * Upward speed in m/s at release; a Catapult ball flies about 1.2 s before it lands.
	 */
	public float getLaunchVerticalSpeed() {
		return specialTypeName == CATAPULT ? 6f : 0;
	}

	/**
	 * True when the ball explodes on hitting a pin.
	 */
	public boolean isExplosive() {
		return specialTypeName == BOMB;
	}

	/**
	 * The player's balls, loaded from the device the first time. With tournamentLegalOnly false
	 * this is the live collection, which setBalls replaces; with true it is a new Vector of the
	 * balls without a special.
	 */
	public static Vector getBalls(boolean tournamentLegalOnly) {
		if (balls == null)
			balls = loadBalls();
		if (!tournamentLegalOnly)
			return balls;
		Vector legal = new Vector();
		for (int i = 0; i < balls.size(); i++) {
			BowlingBall ball = (BowlingBall)balls.elementAt(i);
			if (ball.specialTypeName == NORMAL)
				legal.addElement(ball);
		}
		return legal;
	}

	/**
	 * Makes newBalls the collection and stores it on the device.
	 */
	public static void setBalls(Vector newBalls) {
		balls = newBalls;
		Store.writeData(STORE_NAME, StateSaver.encodeDataWithRootObject(new BallList()).toByteArray());
	}

	private static Vector loadBalls() {
		byte[] data = Store.readData(STORE_NAME);
		if (data != null) {
			try {
				BallList list = new BallList();
				StateSaver.decodeObjectWithData(data, list);
				if (list.loaded != null && list.loaded.size() > 0)
					return list.loaded;
			} catch (Exception e) {
				System.out.println("Error loading bowling balls: " + e);
			}
		}
		Vector startingBalls = new Vector();
		startingBalls.addElement(makeNormalBall("Light", "texture_pink", 10));
		startingBalls.addElement(makeNormalBall("Medium", "texture_orangesparkle", 13));
		startingBalls.addElement(makeNormalBall("Heavy", "texture_spiral1", 16));
		return startingBalls;
	}

	private static BowlingBall makeNormalBall(String name, String texture, float pounds) {
		BowlingBall ball = createSpecialBall(NORMAL);
		ball.setName(name);
		ball.setTextureName(texture);
		ball.setMass(pounds * KILOGRAMS_PER_POUND);
		return ball;
	}

	/**
	 * TextureInfo for the textures always there and those unlocked.
	 */
	public static Vector getUnlockedTextures() {
		Vector textures = new Vector();
		for (int i = 0; i < TEXTURES.length; i++) {
			String name = TEXTURES[i][1];
			if (TEXTURES[i][2] != null) {
				Unlockable unlockable = Unlockable.getUnlockable(TEXTURES[i][2]);
				if (unlockable == null || !unlockable.isUnlocked())
					continue;
				name = unlockable.getDisplayName();
			}
			textures.addElement(new TextureInfo(name, TEXTURES[i][0], null));
		}
		return textures;
	}

	/**
	 * SpecialInfo for no special and each unlocked special.
	 */
	public static Vector getUnlockedSpecials() {
		Vector specials = new Vector();
		specials.addElement(new SpecialInfo(TYPES[0][1], NORMAL));
		for (int i = 1; i < TYPES.length; i++) {
			Unlockable unlockable = Unlockable.getUnlockable(TYPES[i][0]);
			if (unlockable != null && unlockable.isUnlocked())
				specials.addElement(new SpecialInfo(TYPES[i][1], TYPES[i][0]));
		}
		return specials;
	}

	public void saveState(StateSaver saver) {
		saver.set("name", name);
		saver.set("texture", textureName);
		saver.set("mass", mass);
		saver.set("special", specialTypeName);
	}

	/**
	 * An unknown special type loads as a normal ball.
	 */
	public void loadState(StateSaver loader) {
		name = loader.getString("name");
		textureName = loader.getString("texture");
		mass = loader.getFloat("mass");
		String type = findType(loader.getString("special"));
		specialTypeName = type != null ? type : NORMAL;
	}

	/**
	 * Pass to StateSaver.getObject to load a ball.
	 */
	public static final StateSaver.ObjectCreator BALL_CREATOR = new StateSaver.ObjectCreator() {
		public Savable createObject(StateSaver loader) {
			return new BowlingBall();
		}
	};

	/**
	 * A texture a ball can have: its selector name, its id (loaded as texture + "_256.png") and
	 * the module holding the image, null for the game's own resources.
	 */
	public static class TextureInfo {
		public String name;
		public String texture;
		public String module;

		public TextureInfo(String name, String texture, String module) {
			this.name = name;
			this.texture = texture;
			this.module = module;
		}
	}

	/**
	 * A special a ball can have: its selector name and type name.
	 */
	public static class SpecialInfo {
		public String name;
		public String specialTypeName;

		public SpecialInfo(String name, String specialTypeName) {
			this.name = name;
			this.specialTypeName = specialTypeName;
		}
	}

	private static class BallList implements Savable {
		Vector loaded;

		public void saveState(StateSaver saver) {
			saver.set("balls", balls);
		}

		public void loadState(StateSaver loader) {
			loaded = loader.getVector("balls", BALL_CREATOR);
		}
	}
}
