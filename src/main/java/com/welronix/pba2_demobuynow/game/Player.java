/*
 * Holds one bowler's aim settings (power, angle, lane position and hand) plus the ball in use, and
 * writes them to and reads them from a StateSaver. The base class acts as a human:
 * prepareToBowlAtPins does nothing, and initial spin and pin estimates are fixed defaults that the
 * classes in the players package can override. setPosition clamps the stored position by hand and
 * lane edge. On loading, PLAYER_CREATOR reads the "type" key that saveState writes and builds a
 * matching instance, so every restorable class needs a branch in createPlayer.
 */
package com.welronix.pba2_demobuynow.game;

import com.welronix.pba2_demobuynow.players.BillONeill;
import com.welronix.pba2_demobuynow.players.ChrisBarnes;
import com.welronix.pba2_demobuynow.players.JasonBelmonte;
import com.welronix.pba2_demobuynow.players.MikeFagan;
import com.welronix.pba2_demobuynow.players.NormDuke;
import com.welronix.pba2_demobuynow.players.ParkerBohnIII;
import com.welronix.pba2_demobuynow.players.PeteWeber;
import com.welronix.pba2_demobuynow.players.Player2;
import com.welronix.pba2_demobuynow.players.RhinoPage;
import com.welronix.pba2_demobuynow.players.SeanRash;
import com.welronix.pba2_demobuynow.players.TommyJones;
import com.welronix.pba2_demobuynow.players.WaltRWilliamsJr;
import com.welronix.pba2_demobuynow.players.WesMalott;
import com.welronix.pba2_demobuynow.scenes.BowlingScene;
import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;

public class Player implements Savable{
	
	/**
	 * isRightHanded and isLeftHanded each test "not the other hand", so AMBIDEXTROUS, or any value
	 * other than 1 or 2, counts as both hands.
	 */
	public static final int AMBIDEXTROUS = 0;
	public static final int RIGHT_HANDED = 2;
	public static final int LEFT_HANDED = 1;
	/**
	 * Hand-specific limits: a right-hander can't stand left of -0.3556, and a left-hander can't
	 * stand right of 0.3556.
	 */
	public static final float RIGHTHANDED_LEFTMOST = -0.3556f;
	public static final float LEFTHANDED_RIGHTMOST = 0.3556f;
	
	/**
	 * LEFTMOST and RIGHTMOST are symmetric about zero, so position is an offset from the lane's
	 * centre line, negative to the left.
	 */
	public static final float LEFTMOST = -BowlingScene.LANE_WIDTH*0.5f + 0.0127f;
	public static final float RIGHTMOST = -LEFTMOST;

	private float power;
	private float position;
	private float angle;
	private String name;
	private int handedness;
	
	private BowlingBall ball;

	public Player() {
	}
	
	public Player(String name){
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String n) {
		name = n;
	}
	
	public int getHand() {
		return handedness;
	}

	public void setHand(int hand) {
		handedness = hand;
	}

	public String toString(){
		return name;
	}

	public boolean isHuman(){
		return true;
	}
	
	public void prepareToBowlAtPins(boolean[] standingPins, OilPattern oilPattern){
		
	}
	
	
	
	public float getPower() {
		return power;
	}
	
	public void setPower(float p) {
		power = p;
	}

	public String getPlayerImageName() {
		return "p1.png";
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float a) {
		angle = a;
	}
	
	public float getPosition() {
		return position;
	}
	
	/**
	 * Only the first matching branch applies. With RIGHT_HANDED and p = -0.5, the first test is
	 * skipped because isRightHanded is true, and the second sets p to -0.3556. With AMBIDEXTROUS,
	 * both hand tests are skipped and only the lane edges clamp.
	 */
	public void setPosition(float p) {
		if (!isRightHanded() && p > LEFTHANDED_RIGHTMOST)
			p = LEFTHANDED_RIGHTMOST;
		else if (!isLeftHanded() && p < RIGHTHANDED_LEFTMOST)
			p = RIGHTHANDED_LEFTMOST;
		else if (p < LEFTMOST)
			p = LEFTMOST;
		else if (p > RIGHTMOST)
			p = RIGHTMOST;
		position = p;
	}

	public float getInitialSpin(){
		return 0;
	}
	
	public boolean canAddSpin(){
		return true;
	}
	
	public BowlingBall getBowlingBall(){
		return ball;
	}
	
	public void setBowlingBall(BowlingBall theBowlingBall){
		ball = theBowlingBall;
	}
	
	protected boolean isRightHanded(){
		return handedness != LEFT_HANDED;
	}

	protected boolean isLeftHanded(){
		return handedness != RIGHT_HANDED;
	}

	/**
	 * The base estimate assumes no pins fall: ten stand after the first ball, and the second ball
	 * leaves whatever the first left.
	 */
	public int getEstimatedPinsStandingAfterOneThrow(){
		return 10;
	}
	
	public int getEstimatedPinsStandingAfterSecondThrow(int pinsStandingAfterFirst){
		return pinsStandingAfterFirst;
	}

	/**
	 * The class name is stored so that createPlayer can rebuild the same subclass. The ball goes
	 * in as an object that loadState reads back with BowlingBall.BALL_CREATOR.
	 */
	public void saveState(StateSaver saver) {
		saver.set("type", this.getClass().getName());
		saver.set("name", name);
		saver.set("power", power);
		saver.set("angle", angle);
		saver.set("position", position);
		saver.set("hand", handedness);
		saver.set("ball", ball);
	}

	/**
	 * Fields are assigned directly, not through setPosition, so a stored position is restored
	 * without clamping.
	 */
	public void loadState(StateSaver loader) {
		name = loader.getString("name");
		power = loader.getFloat("power");
		angle = loader.getFloat("angle");
		position = loader.getFloat("position");
		handedness = loader.getInt("hand");
		ball = (BowlingBall)loader.getObject("ball", BowlingBall.BALL_CREATOR);
	}
	
	/**
	 * createPlayer only constructs the object, and "type" is the only key it reads.
	 */
	public static final StateSaver.ObjectCreator PLAYER_CREATOR = new StateSaver.ObjectCreator() {
		public Savable createObject(StateSaver loader) {
			return createPlayer(loader);
		}
	};
	
	private static Player createPlayer(StateSaver loader) {
		String typeName = loader.getString("type");
		if (typeName == null)
			throw new IllegalArgumentException("Loader does not have a saved player.");
		
		Player player;
		// Either of these two class names maps to the base Player.
		if (typeName.equals("com.welronix.pba2_demobuynow.Player") || typeName.equals("com.welronix.pba2_demobuynow.game.Player"))
			player = new Player();
		else if (typeName.equals("com.welronix.pba2_demobuynow.players.Player2")) {
			player = new Player2();
		} else if (typeName.equals("com.welronix.pba2_demobuynow.players.BillONeill")) {
			player = new BillONeill();
		} else if (typeName.equals("com.welronix.pba2_demobuynow.players.ChrisBarnes")) {
			player = new ChrisBarnes();
		} else if (typeName.equals("com.welronix.pba2_demobuynow.players.JasonBelmonte")) {
			player = new JasonBelmonte();
		} else if (typeName.equals("com.welronix.pba2_demobuynow.players.MikeFagan")) {
			player = new MikeFagan();
		} else if (typeName.equals("com.welronix.pba2_demobuynow.players.NormDuke")) {
			player = new NormDuke();
		} else if (typeName.equals("com.welronix.pba2_demobuynow.players.ParkerBohnIII")) {
			player = new ParkerBohnIII();
		} else if (typeName.equals("com.welronix.pba2_demobuynow.players.PeteWeber")) {
			player = new PeteWeber();
		} else if (typeName.equals("com.welronix.pba2_demobuynow.players.RhinoPage")) {
			player = new RhinoPage();
		} else if (typeName.equals("com.welronix.pba2_demobuynow.players.SeanRash")) {
			player = new SeanRash();
		} else if (typeName.equals("com.welronix.pba2_demobuynow.players.TommyJones")) {
			player = new TommyJones();
		} else if (typeName.equals("com.welronix.pba2_demobuynow.players.WaltRWilliamsJr")) {
			player = new WaltRWilliamsJr();
		} else if (typeName.equals("com.welronix.pba2_demobuynow.players.WesMalott")) {
			player = new WesMalott();
		} else {
			throw new IllegalArgumentException("Unrecognized player type: " + typeName);
		}
		
		return player;
	}
}
