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
		case FeedbackAndMoreHandler.TYPE_ABOUT_US:
		case FeedbackAndMoreHandler.TYPE_REVIEW:
		case FeedbackAndMoreHandler.TYPE_NEWSLETTER:
		case FeedbackAndMoreHandler.TYPE_FACEBOOK:
		case FeedbackAndMoreHandler.TYPE_FORUM:
			menu = new TextDisplayMenu(parent, handler.getTitleForFeedbackMenuOfType(feedbackType));
			menu.setDefaultActionGenerator(new OpacityAnimationGenerator());
			break;
		case FeedbackAndMoreHandler.TYPE_ABOUT_GAME:
			menu = new About(parent);
			break;
		case FeedbackAndMoreHandler.TYPE_CONTACT:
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
		// The contact type already gets its own Contact menu, so the handler's setup is skipped for it.
		if (feedbackType != FeedbackAndMoreHandler.TYPE_CONTACT)
		{
			handler.setupMenu(feedbackType, menu);
		}
		((PBAMenu)menu).addStandardBackButton();
	}
	
	public boolean shouldShowFeedbackType(FeedbackAndMoreHandler handler, int feedbackType)
	{
		// The about-game type is hidden, although createMenuForFeedbackType can still build an About
		// menu for it.
		return feedbackType != FeedbackAndMoreHandler.TYPE_ABOUT_GAME;
	}
}
