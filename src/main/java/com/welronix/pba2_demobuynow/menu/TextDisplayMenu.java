/*
 * Base menu for pages of text, where addHeading and addBody stack wrapped labels with paragraph
 * spacing. On appear, the background bowling scene's camera eases to a new view and the backdrop
 * darkens; both are undone on disappear.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.scenes.BowlingScene;
import com.welronix.system.ConcreteFont;
import com.welronix.system.layout.Layout;
import com.welronix.ui.Director;
import com.welronix.ui.action.BackgroundColorAction;
import com.welronix.ui.action.DistortTimeAction;
import com.welronix.ui.action.MoveCameraAction;
import com.welronix.ui.control.Menu;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;
import com.welronix.util.RGBAColor;

public class TextDisplayMenu extends PBAMenu {

    /**
     * On a 480-pixel-wide screen this is 20 pixels per side, which leaves a labelWidth of 440. On
     * an 800-pixel-tall screen, PARAGRAPH_SPACING is 17 because of integer division.
     */
    private static final int HORIZONTAL_TEXT_PADDING = Director.screenSize.width / 24;
    protected static final int PARAGRAPH_SPACING = Director.screenSize.height / 45;

    private static final RGBAColor NORMAL_COLOR = new RGBAColor(0, 0, 0, 0.5f);
    private static final RGBAColor DIM_COLOR = new RGBAColor(0, 0, 0, 0.85f);
    private ConcreteFont headingFont = Layout.getDefaultProperties().getChildDictionary("menu", true)
            .getFont("headingFont");
    private int labelWidth = Director.screenSize.width - HORIZONTAL_TEXT_PADDING * 2;

    protected Menu.ActionGenerator animationGenerator = new OpacityAnimationGenerator();
    /**
     * The gap added above the next label: a body sets it to PARAGRAPH_SPACING for whatever
     * follows, and a heading resets it to 0, so text directly after a heading sits right beneath
     * it.
     */
    protected int nextSpacing = 0;

    public TextDisplayMenu(MenuView view, String title) {
        super(view, title);
    }

    protected Label addBody(String text) {
        Label label = new Label(text);

        label.setWidth(labelWidth);
        label.setWraps(true);
        label.sizeToFit();
        addMenuItem(label, animationGenerator, true);

        label.setY(label.getYf() + nextSpacing);
        nextSpacing = PARAGRAPH_SPACING;

        return label;
    }

    protected Label addHeading(String text) {
        Label label = new Label(text);
        label.setFont(headingFont);
        label.setWidth(labelWidth);
        label.sizeToFit();
        addMenuItem(label, animationGenerator, true, false, 0);

        label.setY(label.getYf() + nextSpacing);
        nextSpacing = 0;

        return label;
    }

    public void menuWillAppear(boolean animated) {
        super.menuWillAppear(animated);
        PBAMain.instance.stopMainMenuFlyAround();

        BowlingScene backgroundScene = PBAMain.instance.getMenuBackgroundBowlingScene();

        float[][] cameraValues = new float[][] {{0, 0}, {0, 0.4f}, {0, 6.0f}, {0, 0},
                {0, BowlingScene.PIN_ZERO_Y}, {0, BowlingScene.PIN_ZERO_Z}};
        // The camera move runs as an action on the ball node and eases out over 2, which is why
        // menuWillDisappear cancels it with ball.removeAllActions.
        backgroundScene.ball.addAction(DistortTimeAction.easeOut(new MoveCameraAction(backgroundScene.getViewport3D(),
                2, true, false, cameraValues)));

        // The backdrop alpha animates from 0.5 to 0.85, and the reverse runs on disappear.
        parent.getSuperView().addAction(
                new BackgroundColorAction(parent.getSuperView(), NORMAL_COLOR, DIM_COLOR, 2, true));

    }

    public void menuWillDisappear(boolean animated) {
        super.menuWillDisappear(animated);
        PBAMain.instance.startMainMenuFlyAround();

        BowlingScene backgroundScene = PBAMain.instance.getMenuBackgroundBowlingScene();
        // Cancels any camera move still running from menuWillAppear.
        backgroundScene.ball.removeAllActions();

        parent.getSuperView().addAction(
                new BackgroundColorAction(parent.getSuperView(), DIM_COLOR, NORMAL_COLOR, 2, true));
    }

}
