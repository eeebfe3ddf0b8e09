/*
 * Shows an offer to buy the full game over a background image aligned to the screen, with buttons
 * placed from the demo layout entry. The buy button appears only when PBAMain.buyNowURL is set,
 * and the skip button reads Exit or Skip depending on exitOnClose. Both paths end by finishing the
 * application when exitOnClose is true, or otherwise by returning to the main menu.
 */
package com.welronix.pba2_demobuynow.scenes;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controls.PBAButton;
import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteApplication;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Director;
import com.welronix.ui.Scene;
import com.welronix.ui.Texture2D;
import com.welronix.ui.control.Button;
import com.welronix.ui.event.KeyEvent;
import com.welronix.ui.node.Sprite;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;
import com.welronix.util.Rect;

/** Offers to buy the full game, with a button to skip or exit. */
public class BuyNowScene extends Scene
{
	private Sprite backgroundSprite;
	private boolean closing;
	private boolean exitOnClose;
	
	public BuyNowScene()
	{
		this(false);
	}
	
	public BuyNowScene(boolean exitOnClose)
	{
		this.exitOnClose = exitOnClose;
		
		Texture2D bgImage = Texture2D.createTextureFromFile("pba2_buynow.png", 4);
		backgroundSprite = new Sprite(bgImage);
		addChild(backgroundSprite);
		
		Point.Int offset = new Point.Int(0, 0);
		AnchorAlignment.align(bgImage.getWidth(), bgImage.getHeight(), Director.screenSize.width, Director.screenSize.height, 34, offset);
		backgroundSprite.setPosition(offset);
		
		LayoutDictionary dict = Layout.getDefaultProperties().getDictionary("demo", true);
		Rect skipRect = dict.getRect("skipButtonRect", 0, 0, 100, 0);
		Rect buyRect = dict.getRect("buyButtonRect", 200, 0, 100, 0);
		
		// The layout rectangles are relative to the background image, so shifting them by the
		// image's screen offset keeps the buttons over it.
		skipRect.offset(offset);
		buyRect.offset(offset);
		
		if(PBAMain.buyNowURL != null)
		{
			Button buyButton = new PBAButton(Point.POINT_ZERO, "demo.button", buyRect.getWidth(), buyRect.getHeight());
			buyButton.setTitle("Buy Now!");
			buyButton.addListener(new Button.Listener()
			{
				public void buttonClicked(Button button)
				{
					buyNow();
				}
			});
			buyButton.setPosition(buyRect.getX(), buyRect.getY());
			addChild(buyButton);
			
		}
		
		Button skipButton = new PBAButton(Point.POINT_ZERO, "demo.button", skipRect.getWidth(), skipRect.getHeight());
		skipButton.addListener(new Button.Listener()
		{
			@Override
			public void buttonClicked(Button button)
			{
				skip();
			}
		});
		
		if(exitOnClose)
			skipButton.setTitle("Exit");
		else
			skipButton.setTitle("Skip");
		skipButton.setPosition(skipRect.getX(), skipRect.getY());
		addChild(skipButton);
	}

	private void buyNow()
	{
		PBAMain.doBuyNow();
		if(exitOnClose)
			ConcreteApplication.getConcreteApplication().finish();
		else
			PBAMain.instance.displayMainMenu();
	}
	
	private void skip()
	{
		// The flag is set once and never cleared, so repeated clicks or escape presses during the
		// fade start only one fade and one close.
		if(!closing)
		{
			closing = true;
			Director.fadeOut(1, RGBAColor.getBlackColor(), new Runnable()
			{
				@Override
				public void run()
				{
					if(exitOnClose)
					{
						ConcreteApplication.getConcreteApplication().finish();
					}
					else
					{
						// The fade-out leaves the screen black; an immediate fade-in restores it
						// before the main menu is shown.
						Director.fadeIn(0);
						PBAMain.instance.displayMainMenu();
					}
				}
			});
		}
	}
	
	@Override
	public boolean escapePressed(KeyEvent event)
	{
		// Escape takes the same path as the skip button.
		skip();
		return true;
	}
}
