package com.welronix.pba2_demobuynow.scenes;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.game.BowlingBall;
import com.welronix.pba2_demobuynow.game.OilPattern;
import com.welronix.pba2_demobuynow.renderables.Pin;
import com.welronix.pba2_demobuynow.renderables.PinSetter;
import com.welronix.pba2_demobuynow.renderables.Rake;
import com.welronix.pba2_demobuynow.renderables.ReflectiveGroup;
import com.welronix.pba2_demobuynow.renderables.ScoreCard;
import com.welronix.pba2_demobuynow.renderables.TitleAnimation;
import com.welronix.ui.Director;
import com.welronix.ui.Object3D;
import com.welronix.ui.OpenGLState;
import com.welronix.ui.Scene;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.ui.View3D;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.objects.Group3D;
import com.welronix.ui.objects.Halfpipe;
import com.welronix.ui.objects.Rectangle;
import com.welronix.ui.objects.Sphere;
import com.welronix.util.RGBAColor;

import java.util.Vector;

/**
 * The bowling lane in 3D, with the dimmed menu layer over it. The same scene lies behind every
 * menu and is where the game is played. Units are metres: x runs across the lane (left is
 * negative), y up from the lane surface and z from the foul line (z = 0) towards the pins
 * (negative).
 */
public class BowlingScene extends Scene {
	/** 41.5 inches. */
	public static final float LANE_WIDTH = 1.0541f;
	/** Foul line to the head pin, 60 feet. */
	public static final float LANE_LENGTH = 18.288f;
	/** Beyond the head pin the pin deck goes on for 34 inches. */
	public static final float PIN_DECK_LENGTH = 0.8636f;
	/** 9.25 inches each side. */
	public static final float GUTTER_WIDTH = 0.235f;
	public static final float GUTTER_DEPTH = 0.048f;
	public static final float PIN_HEIGHT = 0.381f;
	public static final float PIN_DIAMETER = 0.121f;
	/** Distance between neighbouring pins' centres, 12 inches. */
	public static final float PIN_SPACING = 0.3048f;
	/** 8.5 inches across. */
	public static final float BALL_RADIUS = 0.108f;

	/** Height of the head pin's centre. */
	public static final float PIN_ZERO_Y = PIN_HEIGHT * 0.5f;
	/** Down-lane position of the head pin. */
	public static final float PIN_ZERO_Z = -LANE_LENGTH;

	private static final float ROW_SPACING = PIN_SPACING * 0.8660254f;
	/** Pin centres by index (pin 1 is index 0), as seen by the bowler: pins 2, 4 and 7 on the left. */
	public static final float[] PIN_X = {
		0,
		-PIN_SPACING * 0.5f, PIN_SPACING * 0.5f,
		-PIN_SPACING, 0, PIN_SPACING,
		-PIN_SPACING * 1.5f, -PIN_SPACING * 0.5f, PIN_SPACING * 0.5f, PIN_SPACING * 1.5f };
	public static final float[] PIN_Z = {
		PIN_ZERO_Z,
		PIN_ZERO_Z - ROW_SPACING, PIN_ZERO_Z - ROW_SPACING,
		PIN_ZERO_Z - 2 * ROW_SPACING, PIN_ZERO_Z - 2 * ROW_SPACING, PIN_ZERO_Z - 2 * ROW_SPACING,
		PIN_ZERO_Z - 3 * ROW_SPACING, PIN_ZERO_Z - 3 * ROW_SPACING, PIN_ZERO_Z - 3 * ROW_SPACING, PIN_ZERO_Z - 3 * ROW_SPACING };

	/** Where the ball rests while the menus are shown. */
	private static final float MENU_BALL_X = 0.15f;
	private static final float MENU_BALL_Z = -0.6f;

	/** Venue key, backdrop image and the colour of the hall around the lanes. */
	private static final Object[][] VENUES = {
		{ "reno", "backdrop_reno.png", new RGBAColor(0.16f, 0.07f, 0.05f, 1) },
		{ "vegas", "backdrop_vegas.png", new RGBAColor(0.14f, 0.03f, 0.16f, 1) },
		{ "tokyo", "backdrop_tokyo.png", new RGBAColor(0.03f, 0.08f, 0.17f, 1) },
		{ "indy", "backdrop_indy.png", new RGBAColor(0.05f, 0.12f, 0.06f, 1) },
		{ "detroit", "backdrop_detroit.png", new RGBAColor(0.12f, 0.12f, 0.13f, 1) } };

	private static final float OIL_ROW_LENGTH = 0.5f;
	private static final int OIL_COLUMNS = 13;

	/** Fly-around: seconds for one loop and for easing in from wherever the camera was. */
	private static final float FLY_PERIOD = 48f;
	private static final float FLY_BLEND_TIME = 2f;

	/** The ball; its actions are updated with the scene (menus attach camera moves to it). */
	public Sphere ball;
	/** The ten pins, index 0 being the head pin. */
	public Pin[] pins = new Pin[10];
	/** Oil-pattern overlay on the lane; hidden unless shown from the game's menu. */
	public Group3D oilPatternRectangle;
	public PinSetter pinSetter;
	public Rake rake;
	/** The lane surface; its children mirror the ball and the pins when reflections are on. */
	public ReflectiveGroup floor;
	/** The score card of the game being played, or null before the first game. */
	public ScoreCard scorecard;

	private View3D viewport3D;
	private Group3D world;
	private boolean worldLighting;
	private Rectangle backdrop;
	private Rectangle leftWall, rightWall;
	private String location;
	private OilPattern oilPattern;

	private View menuLayer;
	private MenuView menuView;
	private TitleAnimation title;

	private boolean flyAround;
	private float flyTime;
	private float blendTime;
	private float[] blendFrom = new float[6];

	public BowlingScene() {
		int width = Director.screenSize.width;
		int height = Director.screenSize.height;

		viewport3D = new View3D();
		viewport3D.setRect(0, 0, width, height);
		viewport3D.setFieldOfViewAngle(40);
		viewport3D.setLightLocation(0.5f, 3, 1, true);
		addChild(viewport3D);

		world = new Group3D();
		updateLighting();
		viewport3D.addChild(world);
		buildLane();
		buildPinArea();

		ball = new Sphere(9, 16);
		ball.scaleBy(BALL_RADIUS);
		ball.setPosition(MENU_BALL_X, BALL_RADIUS, MENU_BALL_Z);
		world.addChild(ball);
		floor.addReflectedObject(ball);
		Vector balls = BowlingBall.getBalls(false);
		if (balls.size() > 0)
			setBallTexture(((BowlingBall) balls.elementAt(0)).getTextureName());

		oilPatternRectangle = new Group3D(new OpenGLState(new OpenGLState.Changer[] {
				new OpenGLState.BlendingChanger(true), new OpenGLState.DepthMaskChanger(false) }));
		oilPatternRectangle.visible = false;
		world.addChild(oilPatternRectangle);

		// The menu layer: a full-screen container dimming the lane, holding the menus and the title.
		menuLayer = new View();
		menuLayer.setRect(0, 0, width, height);
		menuLayer.setBackgroundColor(new RGBAColor(0, 0, 0, 0.5f));
		addChild(menuLayer);
		menuView = new MenuView();
		menuView.setRect(0, 0, width, height);
		menuLayer.addChild(menuView);
		title = new TitleAnimation();
		title.setInteractionEnabled(false);
		menuLayer.addChild(title);

		setLocation("reno");
		setCameraForMenus();
	}

	private void buildLane() {
		floor = new ReflectiveGroup();
		world.addChild(floor);
		float laneLength = LANE_LENGTH + PIN_DECK_LENGTH;
		Rectangle lane = new Rectangle(LANE_WIDTH, laneLength);
		lane.texture = Texture2D.createTextureFromFile("lane.png");
		layFlat(lane, 0, 0, -laneLength * 0.5f);
		floor.addChild(lane);

		// The approach behind the foul line, as wide as the lane and its gutters.
		float approachWidth = LANE_WIDTH + GUTTER_WIDTH * 2 + 0.1f;
		Rectangle approach = new Rectangle(approachWidth, 8);
		approach.texture = Texture2D.createTextureFromFile("approach.png");
		layFlat(approach, 0, 0, 4);
		world.addChild(approach);

		for (int side = -1; side <= 1; side += 2) {
			// A half tube lying along the lane, opening upwards: its axis (local y) runs along z and
			// its arc (local z) dips below the lane surface.
			Halfpipe gutter = new Halfpipe(8, 180, (int) laneLength);
			gutter.texture = Texture2D.createTextureFromFile("gutter.png");
			gutter.setTransformArbitrarily(1, 0, 0, 0, 0, -1, 0, 1, 0);
			gutter.scale(GUTTER_WIDTH, laneLength, GUTTER_DEPTH * 2);
			gutter.setPosition(side * (LANE_WIDTH + GUTTER_WIDTH) * 0.5f, 0, -laneLength * 0.5f);
			world.addChild(gutter);
		}

		// Capping between this lane and the next ones, tinted with the venue's colour.
		float wallX = LANE_WIDTH * 0.5f + GUTTER_WIDTH + 0.05f;
		leftWall = new Rectangle(0.1f, laneLength + 8);
		layFlat(leftWall, -wallX, 0.01f, 8 - (laneLength + 8) * 0.5f);
		world.addChild(leftWall);
		rightWall = new Rectangle(0.1f, laneLength + 8);
		layFlat(rightWall, wallX, 0.01f, 8 - (laneLength + 8) * 0.5f);
		world.addChild(rightWall);
	}

	private void buildPinArea() {
		for (int i = 0; i < 10; i++) {
			pins[i] = new Pin();
			pins[i].scale(PIN_DIAMETER, PIN_HEIGHT, PIN_DIAMETER);
			placePin(i);
			world.addChild(pins[i]);
			floor.addReflectedObject(pins[i]);
		}

		// The masking panel over the pins shows the venue.
		backdrop = new Rectangle(1, 1);
		backdrop.setPosition(0, 0.95f, PIN_ZERO_Z - PIN_DECK_LENGTH - 0.3f);
		backdrop.scale(3.2f, 0.8f, 1);
		world.addChild(backdrop);

		pinSetter = new PinSetter();
		pinSetter.setPosition(0, 0.75f, PIN_Z[9] - 0.1f);
		pinSetter.scale(LANE_WIDTH + GUTTER_WIDTH * 2, 0.3f, 0.2f);
		world.addChild(pinSetter);

		rake = new Rake();
		rake.setPosition(0, 0.85f, PIN_ZERO_Z - PIN_DECK_LENGTH - Rake.RAKE_LENGTH);
		world.addChild(rake);
	}

	/**
	 * Turns a rectangle (made in the x-y plane) to lie on the lane, its height running down the
	 * lane, and centres it at (x, y, z).
	 */
	private static void layFlat(Object3D rect, float x, float y, float z) {
		rect.setTransformArbitrarily(1, 0, 0, 0, 0, 1, 0, -1, 0);
		rect.setPosition(x, y, z);
	}

	/**
	 * Stands pin i upright on its spot.
	 */
	public void placePin(int i) {
		Pin pin = pins[i];
		pin.resetRotationAndScaling();
		pin.scale(PIN_DIAMETER, PIN_HEIGHT, PIN_DIAMETER);
		pin.setPosition(PIN_X[i], PIN_HEIGHT * 0.5f, PIN_Z[i]);
		pin.visible = true;
	}

	/**
	 * Gives the ball the texture of a bowling ball (its texture name without "_256.png").
	 */
	public void setBallTexture(String textureName) {
		if (textureName != null)
			ball.texture = Texture2D.createTextureFromFile(textureName + "_256.png", 4);
	}

	/**
	 * Switches the venue: "reno", "vegas", "tokyo", "indy" or "detroit". An unknown key is ignored.
	 */
	public void setLocation(String key) {
		for (int i = 0; i < VENUES.length; i++) {
			if (VENUES[i][0].equals(key)) {
				location = key;
				backdrop.texture = Texture2D.createTextureFromFile((String) VENUES[i][1]);
				RGBAColor hall = (RGBAColor) VENUES[i][2];
				setBackgroundColor(hall);
				leftWall.setColor(hall.getRed() * 3, hall.getGreen() * 3, hall.getBlue() * 3, 1);
				rightWall.setColor(hall.getRed() * 3, hall.getGreen() * 3, hall.getBlue() * 3, 1);
				return;
			}
		}
	}

	public String getLocation() {
		return location;
	}

	/**
	 * Builds the oil overlay for a pattern: a grid of translucent patches, the more oil the more
	 * opaque. A null pattern clears it.
	 */
	public void setOilPattern(OilPattern pattern) {
		oilPattern = pattern;
		oilPatternRectangle.removeAllChildNodes();
		if (pattern == null)
			return;
		float columnWidth = LANE_WIDTH / OIL_COLUMNS;
		float dry = OilPattern.DRY_FRICTION;
		float wettest = pattern.getFrictionAt(0, 0);
		if (wettest >= dry)
			return;
		int rows = (int) Math.ceil(pattern.getLength() / OIL_ROW_LENGTH);
		for (int row = 0; row < rows; row++) {
			float z = -(row + 0.5f) * OIL_ROW_LENGTH;
			for (int column = 0; column < OIL_COLUMNS; column++) {
				float x = -LANE_WIDTH * 0.5f + (column + 0.5f) * columnWidth;
				float oil = (dry - pattern.getFrictionAt(x, z)) / (dry - wettest);
				if (oil <= 0.02f)
					continue;
				Rectangle patch = new Rectangle(columnWidth, OIL_ROW_LENGTH);
				layFlat(patch, x, 0.003f, z);
				patch.setColor(0.95f, 0.75f, 0.1f, 0.6f * oil);
				oilPatternRectangle.addChild(patch);
			}
		}
	}

	public OilPattern getOilPattern() {
		return oilPattern;
	}

	public View3D getViewport3D() {
		return viewport3D;
	}

	/**
	 * Shows the oil pattern on the lane if it is hidden, hides it if it is shown.
	 */
	public void toggleOilPatternVisible() {
		oilPatternRectangle.visible = !oilPatternRectangle.visible;
	}

	/**
	 * Puts a 2D view of the game (messages, score card) over the lane, under the menu layer.
	 */
	public void addGameView(View view) {
		insertChild(view, getChildren().indexOf(menuLayer));
	}

	/**
	 * The menu layer: menus shown over this scene go here.
	 */
	public MenuView getMenuViewport() {
		return menuView;
	}

	/**
	 * Shows or hides the whole menu layer: its dimming, the menus and the title.
	 */
	public void setMenuVisible(boolean visible) {
		menuLayer.visible = visible;
		menuLayer.setInteractionEnabled(visible);
	}

	public boolean isMenuVisible() {
		return menuLayer.visible;
	}

	/**
	 * Looks from behind the foul line at the pins, as the menus' camera moves do.
	 */
	public void setCameraForMenus() {
		viewport3D.setCameraLocation(0, 0.4f, 6);
		viewport3D.setCameraTarget(0, PIN_ZERO_Y, PIN_ZERO_Z, false);
	}

	/**
	 * Starts the slow camera flight around the lane behind the menus, easing in from where the
	 * camera is now.
	 */
	public void startFlyAround() {
		if (flyAround)
			return;
		flyAround = true;
		blendTime = 0;
		blendFrom[0] = viewport3D.getCameraLocationX();
		blendFrom[1] = viewport3D.getCameraLocationY();
		blendFrom[2] = viewport3D.getCameraLocationZ();
		blendFrom[3] = viewport3D.getCameraTargetX();
		blendFrom[4] = viewport3D.getCameraTargetY();
		blendFrom[5] = viewport3D.getCameraTargetZ();
		if (viewport3D.isTargetRelative()) {
			blendFrom[3] += blendFrom[0];
			blendFrom[4] += blendFrom[1];
			blendFrom[5] += blendFrom[2];
		}
	}

	public void stopFlyAround() {
		flyAround = false;
	}

	public boolean isFlyingAround() {
		return flyAround;
	}

	private void updateFlyAround(float dt) {
		flyTime += dt;
		if (flyTime > FLY_PERIOD)
			flyTime -= FLY_PERIOD;
		double phase = 2 * Math.PI * flyTime / FLY_PERIOD;
		// A loop that swings from behind the foul line halfway down the lane and back, weaving
		// across it and rising and falling, always looking at the pins.
		float[] to = new float[] {
				(float) (1.4 * Math.sin(phase)),
				(float) (0.9 + 0.4 * Math.sin(2 * phase)),
				(float) (-4.5 + 8.5 * Math.cos(phase)),
				0, PIN_ZERO_Y, PIN_ZERO_Z };
		if (blendTime < FLY_BLEND_TIME) {
			blendTime += dt;
			float f = Math.min(blendTime / FLY_BLEND_TIME, 1);
			f = f * f * (3 - 2 * f);
			for (int i = 0; i < 6; i++)
				to[i] = blendFrom[i] + (to[i] - blendFrom[i]) * f;
		}
		viewport3D.setCameraLocation(to[0], to[1], to[2]);
		viewport3D.setCameraTarget(to[3], to[4], to[5], false);
	}

	private void updateLighting() {
		if (world.getStateChange() == null || worldLighting != PBAMain.LIGHTING_ENABLED) {
			worldLighting = PBAMain.LIGHTING_ENABLED;
			world.setStateChange(new OpenGLState(new OpenGLState.Changer[] { new OpenGLState.LightingChanger(worldLighting) }));
		}
	}

	/**
	 * Back pops the top menu while a sub-menu is shown; on the root menu it is left to the scene
	 * (which quits).
	 */
	@Override
	public boolean escapePressed(KeyEvent event) {
		if (menuLayer.visible && menuView.getMenuStack() != null && menuView.getMenuStack().size() > 1) {
			if (menuView.isInteractionEnabled())
				menuView.popMenu(true);
			return true;
		}
		return false;
	}

	@Override
	protected boolean needsUpdates() {
		return true;
	}

	@Override
	protected void update(float dt) {
		updateLighting();
		if (flyAround)
			updateFlyAround(dt);
		super.update(dt);
	}
}
