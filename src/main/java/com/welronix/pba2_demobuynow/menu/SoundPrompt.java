/*
 * Asks the player to turn sound on or off. Either button sets the sound flag in Sound, preloads
 * sounds when enabling, and pops the menu. A wrapped grey note is pinned near the bottom of the
 * screen.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controls.PBAButton;
import com.welronix.pba2_demobuynow.util.Sound;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;
import com.welronix.util.Insets;

public class SoundPrompt extends PBAMenu {

    private static final int PADDING = 20;

    public SoundPrompt(MenuView view) {
        super(view);

        addButton("Sound On", new Button.Listener() {
            public void buttonClicked(Button button) {
                setAndClose(true);

                Sound.getSoundNamed("click_quiet.ogg").play();
            }
        });

        addButton("Sound Off", new Button.Listener() {
            public void buttonClicked(Button button) {
                setAndClose(false);
            }
        });

        // These casts rely on the two buttons being menu items 1 and 2. Their click sounds are
        // cleared, so "Sound On" plays click_quiet itself, after sound has been enabled.
        PBAButton soundOn = (PBAButton) getItem(1);
        PBAButton soundOff = (PBAButton) getItem(2);

        soundOn.setClickSound((Sound) null);
        soundOff.setClickSound((Sound) null);

        Label label = new Label("You can disable this prompt from the main settings menu.");
        label.setWraps(true);
        // The label width matches the buttons' side margins: on a 480-pixel screen with buttons at
        // x 40, it is 400.
        label.setWidth(Director.screenSize.width - (int) soundOn.getXf() * 2);
        label.setColor(0.7f, 0.7f, 0.7f, 1);
        addMenuItem(label);
        label.sizeToFit();
        Insets scrollableInsets = getScrollableInsets();
        label.setY(Director.screenSize.height - label.getHeight() - PADDING - scrollableInsets.getTop()
                - scrollableInsets.getBottom());
    }

    private void setAndClose(boolean soundEnabled) {
        Sound.setSoundsEnabled(soundEnabled);

        if (soundEnabled) {
            PBAMain.preloadSounds();
        }

        parent.popMenu(true);
    }
}
