/*
 * Base menu for the game's screens. A static initializer reads the title spacer size, font,
 * insets, paddings and positions once from the default layout properties, and each constructor
 * then runs shared setup: horizontal slide becomes the default generator, an invisible spacer item
 * reserves the title area, and the text-menu scroll insets are applied. Buttons added through the
 * overrides are fade-on-click buttons placed at a fixed left offset, while the optional title,
 * help and back items are placed against the screen edges with their own generators. Subclasses
 * override gotoHelp, and may override goBack, which by default pops the parent menu view.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controls.ClickFadeButton;
import com.welronix.pba2_demobuynow.controls.PBAButton;
import com.welronix.pba2_demobuynow.renderables.TitleAnimation;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Texture2D;
import com.welronix.ui.View;
import com.welronix.ui.action.Action;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;
import com.welronix.util.Insets;
import com.welronix.util.Point;

public class PBAMenu extends Menu{
	/**
	 * Read from the layout on the first addStandardBackButton call that shows a back button, then
	 * shared by all menus.
	 */
	private static Point backButtonPosition = null;
	
	/**
	 * A single invisible, non-interactive view that every constructor adds to its menu to occupy
	 * the title's area.
	 */
	private static View titleSpacer = new View();
	private static ConcreteFont titleFont;
	private static Insets.Int titleInsets;
	private static final Insets TEXT_MENU_INSETS;
	protected static final int MENU_BOTTOM_PADDING;

	private static int MENU_TITLE_RIGHT;
	private static final int MENU_TITLE_TOP;
	private static final int MENU_BUTTON_LEFT;

	static{
		titleSpacer.setSize(TitleAnimation.getTitleSize());
		titleSpacer.setPosition(TitleAnimation.getTitlePosition());
		titleSpacer.setInteractionEnabled(false);
		titleSpacer.visible = false;

		LayoutDictionary layout = Layout.getDefaultProperties().getChildDictionary("menu.title", true);
		int contentSpacing = layout.getInt("contentSpacing");
		// Grows the spacer by contentSpacing; e.g. a title height of 60 with spacing 10 gives a
		// spacer 70 high.
		titleSpacer.setHeight(titleSpacer.getHeight()+contentSpacing);
		titleFont = layout.getFont("font", null);
		// Falls back to a named font when the layout gives no title font.
		if(titleFont ==null)
			titleFont = ConcreteFont.getFont("sportsnight_innershadow");
		titleInsets = Insets.toInt(layout.getInsets("insets", 0, 0, 0, 0));

		// When the key is absent, the insets default to 0, 76, 0, 0 in the order getInsets takes
		// them.
		TEXT_MENU_INSETS = Layout.getDefaultProperties().getChildDictionary("menu", true).getInsets("textMenuInsets", 0, 76, 0, 0);
		
		layout = Layout.getDefaultProperties().getChildDictionary("menu.general", true);
		MENU_BOTTOM_PADDING = layout.getInt("menuBottomPadding", 8);
		// With an onscreen back button the title sits further in from the right edge; e.g. 22 plus
		// a shift of 40 puts its right side 62 from the screen edge.
		if (PBAMain.showOnscreenBackButton) {
			MENU_TITLE_RIGHT = layout.getInt("menuTitleRight", 22) + layout.getInt("backButtonTitleShift");
		} else {
			MENU_TITLE_RIGHT = layout.getInt("menuTitleRight", 22);
		}
		MENU_TITLE_TOP = layout.getInt("menuTitleTop", 18);
		MENU_BUTTON_LEFT = layout.getInt("menuButtonLeft", 36);
	}


	public PBAMenu(MenuView parent) {
		super(parent);
		doSharedMenuSetup();
	}

	public PBAMenu(MenuView parent, String title){
		super(parent, title, true);
		doSharedMenuSetup();
	}

	public PBAMenu(MenuView parent, String title, boolean drawTitle){
		super(parent, title, drawTitle);
		doSharedMenuSetup();
	}

	private void doSharedMenuSetup(){
		// Runs in every constructor right after super, so the spacer is added before any item a
		// subclass adds.
		setDefaultActionGenerator(HorizontalSlideAnimationGenerator.SHARED_INSTANCE);
		//add the angled place holder area for the title
		addMenuItem(titleSpacer, null, false, true, 0);
		
		setScrollableInsets(TEXT_MENU_INSETS);
	}


	@Override
	public Label addTitleNode(String title, boolean logoAdjusted) {
		// The superclass always gets false for logoAdjusted; only when logoAdjusted is true does
		// this method build its own header, otherwise it returns null.
		super.addTitleNode(title, false);
		Label rv = null;
		
		if (logoAdjusted) {

			//create the title background ourselves
			View titleBackground = new View();
			Texture2D titleBackgroundTexture = Texture2D.createTextureFromFile("menuheader_black.png");
			titleBackground.texture = titleBackgroundTexture;
			titleBackground.setSize(titleBackgroundTexture.getWidth(), titleBackgroundTexture.getHeight());
			Label titleLabel = new Label(title);
			rv = titleLabel;
			// The label fills the texture minus titleInsets; e.g. a 200x40 texture with insets of
			// 10 on each side gives a 180x20 label placed at (10, 10).
			titleLabel.setSize(titleBackgroundTexture.getWidth()-titleInsets.left-titleInsets.right, titleBackgroundTexture.getHeight()-titleInsets.top-titleInsets.bottom);
			titleLabel.setPosition(titleInsets.left, titleInsets.top);
			titleLabel.setAlignment(AnchorAlignment.HCENTER | AnchorAlignment.VCENTER);
			titleLabel.setFont(titleFont);
			titleBackground.addChild(titleLabel);
			titleBackground.setInteractionEnabled(false);

			addMenuItem(titleBackground, VerticalEdgeSeekingAnimationGenerator.getSharedInstance(), false, true, 0);
			// Set after addMenuItem so that the header's right edge sits MENU_TITLE_RIGHT in from
			// the screen's right edge and its top sits MENU_TITLE_TOP down.
			titleBackground.setPosition(Director.screenSize.width-MENU_TITLE_RIGHT-titleBackgroundTexture.getWidth(), MENU_TITLE_TOP);
		}

		return rv;
	}

	@Override
	public int addButton(String title, Button.Listener listener){
		// Uses the menuButton style with tag 0, and the int returned is always 0 rather than an
		// index.
		Button b = addButton(title, listener, 0, "controls.menuButton");
		b.setX(MENU_BUTTON_LEFT);
		return 0;
	}

	@Override
	public Button addButton(String title, Button.Listener listener, int tag, int alignment){
		return addButton(title, listener, tag, alignment, null);
	}

	@Override
	public Button addButton(String title, Button.Listener listener, int tag, int alignment, String style){
		ClickFadeButton b = new ClickFadeButton(style, false);

		b.setTitle(title);
		if(listener!=null)
			b.addListener(listener);
		b.tag = tag;
		addMenuItem(b, alignment);
		// The left offset is applied after addMenuItem, so it is the button's x when this method
		// returns, whatever the alignment.
		b.setX(MENU_BUTTON_LEFT);

		return b;
	}

	/**
	 * this is overriden by subclasses
	 */
	protected void gotoHelp() {
		System.out.println("override gotoHelp to make this do something!");
	}

	protected void addStandardHelpButton() {
		Button aboutButton = new PBAButton(Point.POINT_ZERO, "menu.mainmenu.aboutbutton");
		aboutButton.addListener(new Button.Listener() {

			@Override
			public void buttonClicked(Button button) {
				gotoHelp();
			}
		});
		// The button's bottom sits 15 above the screen bottom; e.g. a 480-high screen and a
		// 40-high button give a top of 425.
		int aboutButtonTop = Director.screenSize.height-15-(int)aboutButton.getHeight();
		
		int aboutButtonDistanceFromEdge = Layout.getDefaultProperties().getChildDictionary("menu.mainmenu.aboutbutton", true).getInt("distanceFromMenuLeft", 36);
		// The button's right edge sits distanceFromMenuLeft (default 36) in from the screen's
		// right edge; e.g. width 800 and a 100-wide button give 664.
		int aboutButtonLeft = Director.screenSize.width-(int)aboutButton.getWidth()-aboutButtonDistanceFromEdge;
		aboutButton.setPosition(aboutButtonLeft, aboutButtonTop);
		addMenuItem(aboutButton, new VerticalEdgeSeekingAnimationGenerator(), false, true, 0);
	}

	protected void addStandardBackButton() {
		// Adds nothing when the onscreen back button is turned off.
		if(PBAMain.showOnscreenBackButton){
			Button backButton = new ClickFadeButton("controls.BackButton", true);
			// Cached after the first read; the default position is (0, 0).
			if(backButtonPosition == null){
				backButtonPosition = Layout.getDefaultProperties().getChildDictionary("menu.general", true).getPoint("backButtonPosition", 0, 0);
			}
			backButton.setPosition(backButtonPosition);
			backButton.addListener(new Button.Listener() {

				@Override
				public void buttonClicked(Button button) {
					goBack();
				}
			});
			addMenuItem(backButton, new BackButtonAnimationGenerator(), false, true, 0);
		}
	}

	protected void goBack() {
		parent.popMenu(true);
	}

	/**
	 * Fades like OpacityAnimationGenerator, but its fade-in first waits for the transition
	 * duration it is passed.
	 */
	private class BackButtonAnimationGenerator extends ActionGeneratorAdapter{

		@Override
		public Action getInAction(MenuView menuView, View view, int itemIndex,
				Menu menu, boolean inBack, float duration) {
			view.setOpacity(0.0f);
			return new SequenceAction(new WaitAction(duration), new FadeToAction(0.6f, view, 1.0f));
		}

		@Override
		public Action getOutAction(MenuView menuView, View view, int itemIndex,
				Menu menu, boolean inFront) {
			return new FadeToAction(0.6f, view, 0.0f);
		}
		
		@Override
		public void loadState(View view, Object state) {
			// Restores the opacity stored by saveState; any other state type is only logged and
			// leaves the opacity unchanged.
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
}
