package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.menu.instructions.About;
import com.welronix.pba2_demobuynow.menu.instructions.Contact;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.scene.feedbackandmore.FeedbackAndMoreHandler;

public class FeedbackAndMoreDelegate extends FeedbackAndMoreHandler.DelegateAdapter
{
	public Menu createMenuForFeedbackType(FeedbackAndMoreHandler handler, int feedbackType, MenuView parent)
	{
		Menu menu;
		switch (feedbackType)
		{
		case 0:
		case 2:
		case 3:
		case 4:
		case 6:
			menu = new TextDisplayMenu(parent, handler.getTitleForFeedbackMenuOfType(feedbackType));
			menu.setDefaultActionGenerator(new OpacityAnimationGenerator());
			break;
		case 7:
			menu = new About(parent);
			break;
		case 8:
			menu = new Contact(parent);
			break;
		default:
			// other feedback types get a plain menu
			menu = new PBAMenu(parent);
		}
		return menu;
	}
	
	public void setupMenu(FeedbackAndMoreHandler handler, int feedbackType, Menu menu)
	{
		// Type 8 already gets its own Contact menu, so the handler's setup is skipped for it.
		if (feedbackType != 8)
		{
			handler.setupMenu(feedbackType, menu);
		}
		((PBAMenu)menu).addStandardBackButton();
	}
	
	public boolean shouldShowFeedbackType(FeedbackAndMoreHandler handler, int feedbackType)
	{
		// Type 7 is hidden, although createMenuForFeedbackType can still build an About menu for
		// it.
		return feedbackType != 7;
	}
}
