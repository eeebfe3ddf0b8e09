package com.welronix.pba2_demobuynow.game;

import com.welronix.pba2_demobuynow.scenes.BowlingScene;

/**
 * The oil on the lane, one of the named patterns. Oil starts at the foul line (z = 0) and runs
 * toward the pins (-z); the friction it leaves is lowest where the oil is heaviest, and
 * DRY_FRICTION where there is none, so a spinning ball skids on the oil and hooks after it.
 * <p>
 * Each pattern is full down the middle of the lane out to its centre width, thins toward the
 * edges to its outside level, reaches its whole length only in the middle (less toward the
 * edges), and thins out over its last stretch.
 */
public class OilPattern {
	public static final float DRY_FRICTION = 0.2f;
	private static final float METERS_PER_FOOT = 0.3048f;

	/**
	 * name, length in feet, friction under full oil, fully oiled centre width (fraction of half
	 * the lane), oil left at the edges (fraction of full), length at the edges (fraction of the
	 * whole), where the oil starts to thin (fraction of the length)
	 */
	private static final Object[][] PATTERNS = {
		{ "chameleon", 39f, 0.035f, 0.45f, 0.55f, 0.85f, 0.75f },
		{ "cheetah", 35f, 0.05f, 0.6f, 0.7f, 0.9f, 0.6f },
		{ "scorpion", 42f, 0.03f, 0.35f, 0.4f, 0.75f, 0.8f },
		{ "shark", 45f, 0.025f, 0.75f, 0.8f, 0.95f, 0.85f },
		{ "viper", 37f, 0.04f, 0.3f, 0.3f, 0.7f, 0.7f },
	};

	private final String name;
	private final float length;
	private final float oiledFriction;
	private final float centreWidth;
	private final float outsideOil;
	private final float edgeLength;
	private final float taperStart;

	/**
	 * Throws IllegalArgumentException for a name that is not a pattern.
	 */
	public OilPattern(String patternName) {
		Object[] pattern = null;
		for (int i = 0; i < PATTERNS.length; i++) {
			if (PATTERNS[i][0].equals(patternName))
				pattern = PATTERNS[i];
		}
		if (pattern == null)
			throw new IllegalArgumentException("Unknown oil pattern: " + patternName);
		name = (String)pattern[0];
		length = (Float)pattern[1] * METERS_PER_FOOT;
		oiledFriction = (Float)pattern[2];
		centreWidth = (Float)pattern[3];
		outsideOil = (Float)pattern[4];
		edgeLength = (Float)pattern[5];
		taperStart = (Float)pattern[6];
	}

	public String getName() {
		return name;
	}

	/**
	 * How far the oil reaches down the middle of the lane, in metres.
	 */
	public float getLength() {
		return length;
	}

	/**
	 * Friction at lateral position x and down-lane position z (both in metres). Behind the foul
	 * line it is that of the oil at the line; off the lane (in the gutters) it is dry.
	 */
	public float getFrictionAt(float x, float z) {
		float halfWidth = BowlingScene.LANE_WIDTH * 0.5f;
		float across = Math.abs(x) / halfWidth;
		if (across > 1)
			return DRY_FRICTION;
		float distance = Math.max(-z, 0);

		float oil = 1;
		if (across > centreWidth)
			oil = 1 + (outsideOil - 1) * (across - centreWidth) / (1 - centreWidth);

		float reach = length * (1 - (1 - edgeLength) * across);
		if (distance >= reach)
			oil = 0;
		else if (distance > reach * taperStart)
			oil *= (reach - distance) / (reach * (1 - taperStart));

		return DRY_FRICTION - (DRY_FRICTION - oiledFriction) * oil;
	}
}
