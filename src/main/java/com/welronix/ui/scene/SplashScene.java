/*
 * Shows a centred logo with three wave sprites side by side on a white background, fades the waves
 * in and out one after another, then runs the given callback. The constructor adds the sprites
 * fully transparent, places them from this style's layout dictionary and gives each wave its own
 * action sequence. layout() places the sprites again, since their positions depend on the scene
 * size. Only the left wave's sequence carries the callback, and it is the last to finish.
 */
package com.welronix.ui.scene;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.Scene;
import com.welronix.ui.action.CallFunctionAction;
import com.welronix.ui.action.FadeToAction;
import com.welronix.ui.action.SequenceAction;
import com.welronix.ui.action.WaitAction;
import com.welronix.ui.node.Sprite;
import com.welronix.util.ImageRect;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;

/**
 * Displays the logo with an animation of waves, calling back when done.
 */
public class SplashScene extends Scene {
    /**
     * Durations passed to the fade and wait actions; every wave uses the same fade-in, on and
     * fade-out times.
     */
    private static final float WAVE_FADE_IN_TIME = 0.5f;
    private static final float WAVE_FADE_OUT_TIME = 0.5f;
    private static final float WAVE_ON_TIME = 0.5f;
    private static final float INTERWAVE_DELAY = 0.25f;
    private Sprite leftWave, middleWave, rightWave;
    private Sprite logo;
    private Runnable onComplete;
    /**
     * Style key passed to the Scene constructor and used to find this scene's entry in the default
     * layout properties.
     */
    private static final String splashStyle = "ui.SplashScene";

    public SplashScene(Runnable onComplete) {
        super(splashStyle);
        this.onComplete = onComplete;
        this.setBackgroundColor(RGBAColor.getWhiteColor());
        logo = new Sprite();
        leftWave = new Sprite();
        leftWave.setOpacity(0);
        middleWave = new Sprite();
        middleWave.setOpacity(0);
        rightWave = new Sprite();
        rightWave.setOpacity(0);
        addChild(logo);
        addChild(leftWave);
        addChild(middleWave);
        addChild(rightWave);
        setupNode();
        setupWaveAnimation();
    }

    private void setupNode() {
        // Without a layout entry the sprites keep no image or position, but the animation and
        // callback are still set up in the constructor.
        LayoutDictionary layout = Layout.getDefaultProperties().getChildDictionary(style, false);
        if (layout == null) {
            System.err
                    .println("The key \""
                            + splashStyle
                            + "\" is missing from the default layout properties dictionary. This is most likely due to a layout file not being included.");
            return;
        }

        ImageRect logoImage = layout.getImageRect("logo");
        logo.setImageRect(logoImage);
        // Centres the logo: a 480x320 scene with a 200x100 logo gives position (140, 110).
        logo.setPosition((int) (getWidth() - logo.getWidth()) / 2, (int) (getHeight() - logo.getHeight()) / 2);

        ImageRect waveImage = layout.getImageRect("leftWave");
        Point wavePosition = layout.getPoint("leftWavePosition");
        // The layout gives the left wave's position relative to the logo, so the logo's position
        // is added to it.
        wavePosition.offset(logo.getPosition());
        leftWave.setPosition(wavePosition);
        leftWave.setImageRect(waveImage);

        // Each wave is placed directly right of the previous one, at the same height.
        middleWave.setPosition(new Point.Int(leftWave.getX() + (int) leftWave.getWidth(), leftWave.getY()));
        // Moving the source rect's x to its right edge shifts it right by its own width, so the
        // middle and right waves show the next slices of the image. A slice 40 wide at x=0 moves
        // to 40 and then to 80.
        waveImage.rect.setX(waveImage.rect.rightEdge());
        middleWave.setImageRect(waveImage);

        rightWave.setPosition(new Point.Int(middleWave.getX() + (int) middleWave.getWidth(), middleWave.getY()));
        waveImage.rect.setX(waveImage.rect.rightEdge());
        rightWave.setImageRect(waveImage);
    }

    /**
     * Start and end times of the waves, in the durations' units: right 0 to 1.5, middle 0.25 to
     * 1.75, left 0.5 to 2.0. The waves therefore light up right to left, and the callback runs
     * after the left wave fades out.
     */
    private void setupWaveAnimation() {
        FadeToAction fadeIn = new FadeToAction(WAVE_FADE_IN_TIME, rightWave, 1);
        WaitAction wait = new WaitAction(WAVE_ON_TIME);
        FadeToAction fadeOut = new FadeToAction(WAVE_FADE_OUT_TIME, rightWave, 0);
        SequenceAction work = new SequenceAction(fadeIn, wait, fadeOut);
        rightWave.addAction(work);

        WaitAction delay = new WaitAction(INTERWAVE_DELAY);
        fadeIn = new FadeToAction(WAVE_FADE_IN_TIME, middleWave, 1);
        wait = new WaitAction(WAVE_ON_TIME);
        fadeOut = new FadeToAction(WAVE_FADE_OUT_TIME, middleWave, 0);
        work = new SequenceAction(delay, fadeIn, wait, fadeOut);
        middleWave.addAction(work);

        WaitAction preWait = new WaitAction(WAVE_ON_TIME);
        fadeIn = new FadeToAction(WAVE_FADE_IN_TIME, leftWave, 1);
        WaitAction afterWait = new WaitAction(WAVE_ON_TIME);
        fadeOut = new FadeToAction(WAVE_FADE_OUT_TIME, leftWave, 0);
        CallFunctionAction callback = new CallFunctionAction(onComplete);
        work = new SequenceAction(preWait, fadeIn, afterWait, fadeOut, callback);
        leftWave.addAction(work);
    }

    /**
     * Rerunning setupNode after the base layout centres the logo and waves against the current
     * size.
     */
    @Override
    protected void layout() {
        super.layout();
        setupNode();
    }

}
