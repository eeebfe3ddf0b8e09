/*
 * Builds menu-item enter and exit animations that move each item up or down between its resting
 * position and the screen edge on its side of centre, overshooting by 20 units on the way. Each
 * action first waits a delay scaled by the item's index, so items move one after another, and
 * takes its timing constants from HorizontalSlideAnimationGenerator. getInAction reads the item's
 * current position as the target before moving it offscreen, so the item must be at rest when it
 * is called. saveState and loadState carry that position as a Point, and getSharedInstance hands
 * out one shared generator.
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

public class VerticalEdgeSeekingAnimationGenerator extends Menu.ActionGeneratorAdapter{

	private static VerticalEdgeSeekingAnimationGenerator sharedInstance = new VerticalEdgeSeekingAnimationGenerator();
	
	@Override
	public Action getInAction(MenuView parent, final View item, int index, Menu containerMenu, boolean isReEntering, float delayPerMenuItem) {
		// Kept hidden until the CallFunctionAction in the returned sequence runs after the
		// index-based wait.
		item.visible = false;
		int menuHeight = Director.screenSize.height;
		
		float targetX = item.getXf();
		float targetY = item.getYf();
		
		float[][]xy =null;
		// Example with screen height 480 and item height 40: the threshold is 220, so an item at y
		// 100 goes -40, 120, 100, and one at y 300 goes 520, 280, 300.
		if (item.getYf()<(menuHeight-item.getHeight())/2.0F){
			//y: -height -> target + 20 -> target
			xy= new float[][] {{targetX,targetX,targetX},{-item.getHeight(),targetY+20,targetY}};
		}
		else {
			//y: height -> target - 20 -> target
			xy= new float[][] {{targetX,targetX,targetX},{menuHeight + item.getHeight(),targetY-20,targetY}};
		}
		
		// Row 0 holds the three x waypoints, all equal, and row 1 the three y waypoints, so the
		// motion is purely vertical.
		MoveAction animation = new MoveAction(HorizontalSlideAnimationGenerator.ANIMATION_DURATION, item, xy, false, true);
		//position these appropriately
		
		item.setPosition(xy[0][0], xy[1][0]);
		
		// Item 0 starts at once and item 3 waits three delays, which staggers the entrance.
		return new SequenceAction(new WaitAction(HorizontalSlideAnimationGenerator.DELAY_PER_MENU_ITEM*index), new CallFunctionAction(new Runnable() {
			public void run() {
				item.visible = true;
			}
		}), animation);
	}

	@Override
	public Action getOutAction(MenuView parent, View item, int index, Menu containerMenu, boolean isReversed) {
		int menuHeight = Director.screenSize.height;
		float targetX = item.getXf();
		float targetY = item.getYf();
		
		MoveAction animation;
		
		// Uses the same side test as getInAction, so an item leaves through the edge it would
		// enter from.
		if (item.getYf()<(menuHeight-item.getHeight())/2.0F){
			//y: target -> target + 20 -> -height
			animation= new MoveAction(HorizontalSlideAnimationGenerator.ANIMATION_DURATION,item,new float[][] {{targetX,targetX,targetX},{targetY, targetY+20, -item.getHeight()}},false,true);
		}
		else {
			//y: target -> target - 20  -> height
			animation= new MoveAction(HorizontalSlideAnimationGenerator.ANIMATION_DURATION,item,new float[][] {{targetX,targetX,targetX},{targetY, targetY-20, menuHeight + item.getHeight()}},false,true);
		}
		
		return new SequenceAction(new WaitAction(HorizontalSlideAnimationGenerator.DELAY_PER_MENU_ITEM*index), animation);
	}
	
	@Override
	public void loadState(View item, Object savedState) {
		// savedState must be the Point returned by saveState, or the cast throws
		// ClassCastException.
		item.setPosition((Point)savedState);
		
	}

	@Override
	public Object saveState(View item) {
		return item.getPosition();
	}

	public static VerticalEdgeSeekingAnimationGenerator getSharedInstance() {
		return sharedInstance;
	}
}
