/*
 * Builds a feedback-and-more menu: a top menu with one button per feedback type, each leading to
 * its own submenu or flow. A click reaches buttonClicked, which passes the button's tag to the
 * Delegate as the type. The default DelegateAdapter sends it back to showFeedbackType. That method
 * starts the feedback or Twitter handler directly; for other types it has the delegate create and
 * fill a Menu, then pushes it onto the MenuView. setupMenu fills the menus with text, labels and
 * yes/no buttons whose listeners open URLs through the BrowserInvoker or pop the menu.
 */
package com.welronix.ui.scene.feedbackandmore;

import static com.welronix.ui.scene.feedbackandmore.FeedbackAndMoreStrings.*;

import com.welronix.system.FlurryInterface;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.DialogView;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;

public class FeedbackAndMoreHandler implements Button.Listener {

	private MenuView menuView;
	/**
	 * Set as the default action generator of every menu that DelegateAdapter creates.
	 */
	private Menu.ActionGenerator actionGenerator;
	private BrowserInvoker browserInvoker;
	private String aboutMenuTitle;
	private DialogView.DialogDisplayer dialogDisplayer;
	/**
	 * The two pref values are only passed on to the newsletter and feedback handlers.
	 */
	private String savedEmailPref;
	private String savedNamePref;
	private String fullReviewURL;
	/**
	 * Used instead of fullReviewURL when demoMode is set.
	 */
	private String demoReviewURL;
	private String facebookURL;
	private String forumURL;
	private String appTitle;
	private String versionName;
	private FeedbackAndMoreStrings res;
	private boolean demoMode;
	private Delegate delegate;

	/**
	 * Opens a URL; the review, Facebook and forum menus call it when the user answers yes.
	 */
	public interface BrowserInvoker {
		void gotoURL(String url);
	}
	
	/**
	 * Lets the owner hide types from the top menu, take over showing a type, or build and fill the
	 * menus itself. Every call receives this handler so the implementation can fall back to its
	 * methods.
	 */
	public interface Delegate {
		
		boolean shouldShowFeedbackType(FeedbackAndMoreHandler handler, int type);
		void showFeedbackType(FeedbackAndMoreHandler handler, int type);
		Menu createMenuForFeedbackType(FeedbackAndMoreHandler handler, int type, MenuView menuView);
		boolean shouldAddTitleToMenu(FeedbackAndMoreHandler handler, int type);
		void setupMenu(FeedbackAndMoreHandler handler, int type, Menu menu);
		
	}
	
	/**
	 * Default delegate: it shows every type, titles every menu and uses the handler's own menu
	 * setup and display.
	 */
	public static class DelegateAdapter implements Delegate {

		@Override
		public Menu createMenuForFeedbackType(FeedbackAndMoreHandler handler, int type, MenuView menuView) {
			// The menu's title comes from the type, for example the Facebook string for
			// TYPE_FACEBOOK.
			Menu menu = new Menu(menuView, handler.getTitleForFeedbackMenuOfType(type), shouldAddTitleToMenu(handler, type));
			menu.setDefaultActionGenerator(handler.getActionGenerator());
			return menu;
		}

		@Override
		public void setupMenu(FeedbackAndMoreHandler handler, int type, Menu menu) {
			handler.setupMenu(type, menu);
		}

		@Override
		public boolean shouldAddTitleToMenu(FeedbackAndMoreHandler handler, int type) {
			return true;
		}

		@Override
		public boolean shouldShowFeedbackType(FeedbackAndMoreHandler handler, int type) {
			return true;
		}

		@Override
		public void showFeedbackType(FeedbackAndMoreHandler handler, int type) {
			handler.showFeedbackType(type);
		}
		
	}

	public FeedbackAndMoreHandler(MenuView menuView, Menu.ActionGenerator actionGenerator, boolean demoMode,
			BrowserInvoker browserInvoker, String aboutMenuTitle, DialogView.DialogDisplayer dialogDisplayer,
			String savedEmailPref, String savedNamePref, String fullReviewURL, String demoReviewURL,
			String facebookURL, String forumURL, String appTitle, String versionName, FeedbackAndMoreStrings res, Delegate delegate) {
		this.menuView = menuView;
		this.demoMode = demoMode;
		this.actionGenerator = actionGenerator;
		this.browserInvoker = browserInvoker;
		this.aboutMenuTitle = aboutMenuTitle;
		this.dialogDisplayer = dialogDisplayer;
		this.savedEmailPref = savedEmailPref;
		this.savedNamePref = savedNamePref;
		this.fullReviewURL = fullReviewURL;
		this.demoReviewURL = demoReviewURL;
		this.facebookURL = facebookURL;
		this.forumURL = forumURL;
		this.appTitle = appTitle;
		this.versionName = versionName;
		this.res = res;
		// A null delegate is replaced by a DelegateAdapter, so delegate is never null after
		// construction.
		this.delegate = delegate != null ? delegate : new DelegateAdapter();
	}
	
	@Override
	public void buttonClicked(Button button) {
		// Top-menu buttons are added with their type as the tag, so a tag of 4 opens the Facebook
		// menu.
		delegate.showFeedbackType(this, button.tag);
	}
	
	public Menu.ActionGenerator getActionGenerator() {
		return actionGenerator;
	}
	
	public static final int TYPE_ABOUT_US = 0;
	public static final int TYPE_FEEDBACK = 1;
	public static final int TYPE_REVIEW = 2;
	public static final int TYPE_NEWSLETTER = 3;
	public static final int TYPE_FACEBOOK = 4;
	public static final int TYPE_TWITTER = 5;
	public static final int TYPE_FORUM = 6;
	public static final int TYPE_ABOUT_GAME = 7;
	public static final int TYPE_CONTACT = 8;
	
	/**
	 * Type of the top menu that lists the other types; it is not an index into any array.
	 */
	public static final int TYPE_FEEDBACK_AND_MORE = -1;
	
	public String getTitleForFeedbackMenuOfType(int type) {
		String title;
		switch (type) {
		case TYPE_ABOUT_US:
			title = res.getString(ABOUT_US_FAM_STR);
			break;
		case TYPE_ABOUT_GAME:
			title = aboutMenuTitle;
			break;
		case TYPE_FEEDBACK:
			title = res.getString(FEEDBACK_FAM_STR);
			break;
		case TYPE_FACEBOOK:
			title = res.getString(FACEBOOK_FAM_STR);
			break;
		case TYPE_FORUM:
			title = res.getString(FORUM_FAM_STR);
			break;
		case TYPE_CONTACT:
			title = res.getString(CONTACT_FAM_STR);
			break;
		case TYPE_NEWSLETTER:
			title = res.getString(NEWSLETTER_FAM_STR);
			break;
		case TYPE_REVIEW:
			title = res.getString(REVIEW_FAM_STR);
			break;
		case TYPE_TWITTER:
			title = res.getString(TWITTER_FAM_STR);
			break;
		case TYPE_FEEDBACK_AND_MORE:
			title = res.getString(FEEDBACK_AND_MORE_FAM_STR);
			break;
		default:
			// An unknown type gets a placeholder title rather than an exception.
			title = "Error: Unknown feedback type";
		}
		return title;
	}
	
	public void setMenuView(MenuView menuView) {
		this.menuView = menuView;
	}
	
	public void setupMenu(int type, Menu menu) {
		if (type == TYPE_FEEDBACK_AND_MORE) {
			int[] types = new int[] { TYPE_ABOUT_US, TYPE_FEEDBACK, TYPE_REVIEW,
					TYPE_NEWSLETTER, TYPE_FACEBOOK, TYPE_TWITTER, TYPE_FORUM, TYPE_ABOUT_GAME, TYPE_CONTACT };
			// String ids of the button titles, one per entry in types
			byte[] titleIds = { ABOUT_US_FAM_STR, FEEDBACK_FAM_STR, REVIEW_FAM_STR,
					NEWSLETTER_FAM_STR, FACEBOOK_FAM_STR, TWITTER_FAM_STR, FORUM_FAM_STR, ABOUT_GAME_FAM_STR, CONTACT_FAM_STR };
			// types and titleIds are parallel arrays: entry 1 adds a button titled with
			// FEEDBACK_FAM_STR and tagged TYPE_FEEDBACK.
			for (int i = 0; i < types.length; i++) {
				if (types[i] != TYPE_REVIEW && delegate.shouldShowFeedbackType(this, types[i])) { // Currently don't support review in the Feedback & More menu.
					menu.addButton(res.getString(titleIds[i]), this, types[i]);
				}
			}
			// The top menu is complete here and must not fall into the per-type switch.
			return;
		}
		switch (type) {
		case TYPE_ABOUT_US: {
			menu.addTextArea(res.getString(ABOUT_US_TEXT_FAM_STR), 0);
			break;
		}
		case TYPE_REVIEW: {
			menu.addTextArea(res.getString(REVIEW_PROMPT_FAM_STR));

			Button.Listener listener = new Button.Listener() {
				@Override
				public void buttonClicked(Button button) {
					// Tag 0 is yes and tag 1 is no. Either answer pops the review menu, but only
					// yes logs the event and opens the demo or full review URL.
					if (button.tag == 0) {
						String url;
						if (demoMode) {
							url = demoReviewURL;
						} else {
							url = fullReviewURL;
						}
						FlurryInterface.logFlurryEvent("F&M: User is reviewing our app", null);
						browserInvoker.gotoURL(url);
					}
					menuView.popMenu(true);
				}
			};
			menu.addButton(res.getString(YES_FAM_STR), listener, 0);
			menu.addButton(res.getString(NO_FAM_STR), listener, 1);
			break;
		}
		case TYPE_NEWSLETTER:
			// A new NewsletterHandler fills the menu each time the newsletter menu is built.
			new NewsletterHandler(menuView, savedEmailPref, dialogDisplayer, res).setupMenu(menu);
			break;
		case TYPE_FACEBOOK: {
			Button.Listener listener = new Button.Listener() {
				@Override
				public void buttonClicked(Button button) {
					// Unlike the review menu, yes only logs and opens the URL and leaves the menu
					// on the stack. Only no pops it.
					if (button.tag == 0) {
						FlurryInterface.logFlurryEvent("F&M: User is going to Facebook", null);
						browserInvoker.gotoURL(facebookURL);
					} else {
						menuView.popMenu(true);
					}
				}
			};
			menu.addTextArea(res.getString(FACEBOOK_PROMPT_FAM_STR));
			menu.addButton(res.getString(YES_FAM_STR), listener, 0);
			menu.addButton(res.getString(NO_FAM_STR), listener, 1);
			break;
		}
		case TYPE_FORUM: {
			Button.Listener listener = new Button.Listener() {
				@Override
				public void buttonClicked(Button button) {
					if (button.tag == 0) {
						FlurryInterface.logFlurryEvent("F&M: User went to our forum.", null);
						browserInvoker.gotoURL(forumURL);
					} else {
						menuView.popMenu(true);
					}
				}
			};
			menu.addTextArea(res.getString(FORUM_PROMPT_FAM_STR));
			menu.addButton(res.getString(YES_FAM_STR), listener, 0);
			menu.addButton(res.getString(NO_FAM_STR), listener, 1);
			break;
		}
		case TYPE_CONTACT: {
			menu.addTextArea(res.getString(CONTACT_TEXT_FAM_STR), 0);
			menu.addLabel(res.getString(EMAIL_ADDRESS_FAM_STR), 0);
			break;
		}
		// TYPE_ABOUT_GAME reaches this case, so its menu holds only its title unless the delegate
		// adds content.
		default: // Other types need no setup.
		}
	}
	
	public void showFeedbackType(int type) {
		switch (type) {
		// Feedback and Twitter start their own handlers with the dialog displayer and push no
		// menu.
		case TYPE_FEEDBACK:
			new SubmitFeedbackHandler(savedEmailPref, savedNamePref, dialogDisplayer, appTitle, versionName, res)
					.beginSubmitFeedback();
			break;
		case TYPE_TWITTER:
			new TwitterHandler(dialogDisplayer, res).beginTwitter();
			break;
		default:
			// Every other type gets a menu that is created, filled and then pushed with animation,
			// in that order, so the menu is complete before it appears.
			Menu menu = delegate.createMenuForFeedbackType(this, type, menuView);
			delegate.setupMenu(this, type, menu);
			menuView.pushMenu(menu, true);
		}
	}
}
