/*
 * Builds per-item move actions for menus. Each item waits itemNumber times the per-item delay,
 * then slides horizontally along a three-point path that overshoots its rest position by 20 before
 * settling; the up flag sets the direction. Positions are saved and restored through saveState and
 * loadState.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.ui.Director;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.MoveAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.util.Point;

// creates animations that make menu items slide in from one side of the screen
// and slide out to the other
public class HorizontalSlideAnimationGenerator extends Menu.ActionGeneratorAdapter
{
	private float delayPerItem;
	public static float DELAY_PER_MENU_ITEM = 0.1f;
	public static float ANIMATION_DURATION = 0.4f;
	
	public HorizontalSlideAnimationGenerator()
	{
		this(DELAY_PER_MENU_ITEM);
	}
	public HorizontalSlideAnimationGenerator(float delayPerItem)
	{
		this.delayPerItem = delayPerItem;
	}
	
	/**
	 * When up, the item enters from just off the left edge (minus its width), passes 20 right of
	 * its rest x, then settles; otherwise it enters from the right screen edge and overshoots 20
	 * to the left. The item is moved to its start point and hidden before the wait, so it never
	 * shows at rest during the delay. For example, item 3 at the default delay waits 0.3 seconds.
	 */
	public Action getInAction(MenuView menuView, View item, int itemNumber, Menu menu, boolean up, float leaveTime)
	{
		item.visible = false;

		final float[][] points;
		if (up)
		{
			points = new float[][] { {-item.getWidth(), item.getXf() + 20, item.getXf()}, { item.getYf(), item.getYf(), item.getYf()}};
		}
		else
		{
			int screenWidth = Director.screenSize.width;
			points = new float[][] { {screenWidth, item.getXf() - 20, item.getXf()}, { item.getYf(), item.getYf(), item.getYf()}};
		}
		item.setPosition(points[0][0], points[1][0]);
		Action main = new MoveAction(ANIMATION_DURATION, item, points, false, true);

		return new SequenceAction(new WaitAction(itemNumber * delayPerItem), new CallFunctionAction(new Runnable()
		{
			public void run()
			{
				item.visible = true;
			}
		}), main);
	}

	/**
	 * Mirrors the in action. When up, the item nudges 20 left and then leaves to the right edge;
	 * otherwise it nudges 20 right and leaves past the left edge. Either way, items going out move
	 * in the same direction as items coming in.
	 */
	public Action getOutAction(MenuView menuView, View item, int itemNumber, Menu menu, boolean up)
	{
		float x = item.getXf();
		float y = item.getYf();
		
		float[][] points;
		if (up)
		{
			int screenWidth = Director.screenSize.width;
			points = new float[][] { {x, x - 20, screenWidth}, { y, y, y}};
		}
		else
		{
			points = new float[][] { {x, x + 20, -item.getWidth()}, { y, y, y}};
		}
		item.setPosition(points[0][0], points[1][0]);

		Action main = new MoveAction(ANIMATION_DURATION, item, points, false, true);
		return new SequenceAction(new WaitAction(itemNumber * delayPerItem), main);
	}
	
	// restores the position remembered by saveState
	public void loadState(View item, Object obj)
	{
		Point p = (Point) obj;
		item.setPosition(p);
	}
	
	// remembers the item's position
	public Object saveState(View item)
	{
		return item.getPosition();
	}

	/**
	 * Initialised after DELAY_PER_MENU_ITEM in textual order, so it uses 0.1; later changes to
	 * that field do not reach this instance, though ANIMATION_DURATION is read on every call.
	 */
	public static final HorizontalSlideAnimationGenerator SHARED_INSTANCE = new HorizontalSlideAnimationGenerator();
}
