/*
 * Plays the title as a numbered image sequence at 15 steps per second: images 1 to 27 once, then
 * images 19 to 27 twice more, after which the 45-step cycle repeats. update turns the accumulated
 * time into a step, folds that step into an image index and loads that image as the texture.
 */
package com.welronix.pba2_demobuynow.renderables;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Texture2D;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.Size;

/** Animates the title. */
public class TitleAnimation extends Sprite
{
	private static final int FRAME_COUNT = 27;
	private static final int DARK_FRAME_COUNT = 9;
	private static final int DARK_LOOP_START = 18;
	private static final int DARK_LOOP_COUNT = 2;
	private static final int TOTAL_FRAME_COUNT = (FRAME_COUNT + DARK_FRAME_COUNT * DARK_LOOP_COUNT); 

	private static final float TIME_PER_FRAME = 1f/15f;
	private static Size titleSize;
	private static Point titlePosition;
	static
	{
		LayoutDictionary layout = Layout.getDefaultProperties().getChildDictionary("menu.PBATitle", true);
		titleSize = layout.getSize("size", 240, 63);
		titlePosition = layout.getPoint("position", 15, 8);
	}

	private float totalTime;
	
	public TitleAnimation()
	{
		super(Texture2D.createTextureFromFile("title1.png"));
		setPosition(titlePosition);
	}
	

	@Override
	public void update(float dt)
	{
		totalTime += dt;
		int frame = (int)(totalTime / TIME_PER_FRAME);
		if(frame >= TOTAL_FRAME_COUNT)
		{
			// Drops whole cycles from both the step and the elapsed time so totalTime stays
			// bounded; step 50 becomes 5, and three seconds are subtracted.
			int backup = (frame / TOTAL_FRAME_COUNT) * TOTAL_FRAME_COUNT;
			frame -= backup;
			totalTime -= backup * TIME_PER_FRAME;
		}

		if(frame >= FRAME_COUNT)
		{
			// Steps 27 to 44 wrap into indices 18 to 26; for example, step 30 gives (12 % 9) + 18
			// = 21, shown as title22.png.
			frame = (frame - DARK_LOOP_START) % DARK_FRAME_COUNT + DARK_LOOP_START;
		}
		
		// A negative dt can push totalTime below zero and give a negative step; that case is
		// logged and the first image is shown.
		if(frame < 0 || frame >= TOTAL_FRAME_COUNT)
		{
			System.err.println("*** Computed an out-of-bounds frame ("+frame+"); dt=" + dt);
			frame = 0;
		}
		
		texture = Texture2D.createTextureFromFile("title"+(frame+1)+".png");
	}
	
	@Override
	public boolean needsUpdates()
	{
		return true;
	}

	private static Texture2D[] cachedTitleFrames = new Texture2D[FRAME_COUNT];
	/**
	 * Loads all 27 images into the static array in order, on a new thread when spawnThread is true
	 * and on the caller's thread otherwise.
	 */
	public static void preloadAnimationFrames(boolean spawnThread)
	{
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				for(int i = 0; i < FRAME_COUNT; i++) 
				{
					cachedTitleFrames[i] = Texture2D.createTextureFromFile("title"+(i+1)+".png");
				}				
			}
		};
		
		if(spawnThread)
		{
			new Thread(runnable).start();
		}
		else
		{
			runnable.run();
		}
	}


	public static Size getTitleSize()
	{
		return titleSize;
	}
	
	public static Point getTitlePosition()
	{
		return titlePosition;
	}
}
