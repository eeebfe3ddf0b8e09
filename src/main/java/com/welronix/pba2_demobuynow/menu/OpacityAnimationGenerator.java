/*
 * Supplies menu item animations that fade a view in from fully transparent to opaque and back out
 * again with a fixed 0.6 duration, and saves a view's opacity as its state so loadState can
 * restore it later.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;

public class OpacityAnimationGenerator extends Menu.ActionGeneratorAdapter{
	
	@Override
	public Action getInAction(MenuView menuView, View view, int itemIndex,
			Menu menu, boolean inBack, float duration) {
		// Opacity is forced to 0 first so every fade-in starts from invisible; the passed duration
		// is ignored.
		view.setOpacity(0.0f);
		return new FadeToAction(0.6f, view, 1.0f);
	}

	@Override
	public Action getOutAction(MenuView menuView, View view, int itemIndex,
			Menu menu, boolean inFront) {
		return new FadeToAction(0.6f, view, 0.0f);
	}
	
	@Override
	public void loadState(View view, Object state) {
		if(state instanceof Float){
			view.setOpacity(((Float)state).floatValue());
		} else{
			System.err.println("Got a saved state that wasn't a float...that's probably not good.");
		}
	}
	@Override
	public Object saveState(View view) {
		//save the opacity of the view
		return new Float(view.getOpacity());
	}


}
