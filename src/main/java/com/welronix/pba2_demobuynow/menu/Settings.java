/*
 * Builds the settings screen as grouped selector rows. Each row is preloaded from the shared
 * Preferences or from the Sound class, and menuWillDisappear writes the chosen values back. Sound
 * on/off, lighting and reflections take effect at once through change listeners; the other rows
 * are only saved when the menu disappears. Reset Defaults opens a confirmation dialog, and on
 * confirm resetDefaults removes the stored keys and resetUI re-reads every row. Some rows exist
 * only on touch screens or with stencil support, so their fields stay null otherwise and later
 * code checks the same conditions.
 */
package com.welronix.pba2_demobuynow.menu;

import com.welronix.pba2_demobuynow.PBAMain;
import com.welronix.pba2_demobuynow.controls.SelectorWidget;
import com.welronix.pba2_demobuynow.controls.VolumeSelectorWidget;
import com.welronix.pba2_demobuynow.game.Unlockable;
import com.welronix.pba2_demobuynow.menu.instructions.SettingsInstructions;
import com.welronix.pba2_demobuynow.util.Sound;
import com.welronix.system.Preferences;
import com.welronix.ui.Director;
import com.welronix.ui.control.Button;
import com.welronix.ui.control.MenuView;
import com.welronix.ui.node.Label;

import java.util.Vector;

public class Settings extends PBAMenu {

    private SelectorWidget difficulty;

    private SelectorWidget tutorial;

    private SelectorWidget chooseBallScreen;

    private SelectorWidget ballBounceAnimation;

    /**
     * Created only when Director.isTouchScreen() is true and null otherwise, so it may only be
     * used under that same check.
     */
    private SelectorWidget controlType;

    /**
     * Like controlType, this exists only on touch screens.
     */
    private SelectorWidget aimMode;

    private SelectorWidget speedyBall;

    private SelectorWidget spinSensitivity;

    private SelectorWidget sound;

    /**
     * Unlike the other rows, this holds an on/off flag plus a float volume, which are stored under
     * two keys: musicDisabled and musicVolume.
     */
    private VolumeSelectorWidget music;

    private SelectorWidget crowdNoises;

    private SelectorWidget soundPrompt;

    private SelectorWidget vibration;

    private SelectorWidget lighting;

    /**
     * Created only when Director.getActualStencilBits() is above zero; while it is null,
     * menuWillDisappear saves reflectionsEnabled as false.
     */
    private SelectorWidget reflections;

    private static class DifficultyItem extends SelectorWidget.Item {

        public DifficultyItem(String name, String picture, int difficultyLevel) {
            super(name, picture);
        }

    }

    private static class BooleanItem extends SelectorWidget.Item {

        public BooleanItem(String name, String picture, boolean boolValue) {
            super(name, picture);
        }

    }

    public Settings(MenuView view) {
        super(view, "Settings");

        // Headings are added as ordinary menu items, so the rows appear in the order they are
        // added here.
        makeHeading("General:");
        Preferences prefs = Preferences.getSharedPreferences();

        difficulty = new SelectorWidget("Difficulty", makeDifficultyItems());
        // The stored int is used directly as the row index.
        difficulty.setSelectedItemIndex(prefs.getInt("difficulty"));
        addMenuItem(difficulty);
        difficulty.setX(SelectorWidget.SELECTOR_X);


        tutorial = new SelectorWidget("Tutorial Messages", makeTutorialItems());
        // When resetTutorial is true, "Display next game" (index 1) is selected.
        tutorial.setSelectedItemIndex(prefs.getBoolean("resetTutorial") ? 1 : 0);
        addMenuItem(tutorial);
        tutorial.setX(SelectorWidget.SELECTOR_X);

        // Every on/off row shares this one Vector, where index 0 is Off and index 1 is On.
        Vector onOffItems = makeOnOffItems();

        chooseBallScreen = new SelectorWidget("Choose Ball Screen", onOffItems);
        // The key records the disabled state, so the mapping is inverted: chooseBallDisabled true
        // selects index 0 (Off) and false selects index 1 (On). crowdDisabled and
        // soundPromptDisabled use the same inversion.
        chooseBallScreen.setSelectedItemIndex(prefs.getBoolean("chooseBallDisabled") ? 0 : 1);
        addMenuItem(chooseBallScreen);
        chooseBallScreen.setX(SelectorWidget.SELECTOR_X);

        ballBounceAnimation = new SelectorWidget("Ball Bounce Animation", makeBallAnimationItems());
        ballBounceAnimation.setSelectedItemIndex(prefs.getInt("ballBounceAnimation"));
        addMenuItem(ballBounceAnimation);
        ballBounceAnimation.setX(SelectorWidget.SELECTOR_X);

        makeHeading("Controls:");

        // The control method and slide perspective rows are offered only on touch screens.
        if (Director.isTouchScreen()) {
            controlType = new SelectorWidget("Control Method", makeThrowMethodItems());
            controlType.setSelectedItemIndex(prefs.getInt("controlMethod"));
            addMenuItem(controlType);
            controlType.setX(SelectorWidget.SELECTOR_X);

            aimMode = new SelectorWidget("Slide Perspective Correction", makePerspectiveCorrectionItems());
            aimMode.setSelectedItemIndex(prefs.getInt("aimMode"));
            addMenuItem(aimMode);
            aimMode.setX(SelectorWidget.SELECTOR_X);
        }

        speedyBall = new SelectorWidget("Ball Throw Style", makeSpeedTypeItems());
        speedyBall.setSelectedItemIndex(prefs.getInt("ballSpeed"));
        addMenuItem(speedyBall);
        speedyBall.setX(SelectorWidget.SELECTOR_X);

        spinSensitivity = new SelectorWidget("Spin sensitivity", makeSpinItems());
        spinSensitivity.setSelectedItemIndex(prefs.getInt("spinMode"));
        addMenuItem(spinSensitivity);
        spinSensitivity.setX(SelectorWidget.SELECTOR_X);

        makeHeading("Audio settings:");
        sound = new SelectorWidget("Sound", onOffItems);
        // This row is read from Sound rather than Preferences, and its listener applies a change
        // immediately instead of waiting for menuWillDisappear.
        sound.setSelectedItemIndex(Sound.getSoundsEnabled() ? 1 : 0);
        sound.addChangeListener(new SelectorWidget.ValueChangeListener() {

            public void valueChanged() {
                // Index 1 means On. Enabling sound also calls PBAMain.preloadSounds, while
                // disabling it only updates the flag.
                boolean enabled = sound.getSelectedItemIndex() == 1;
                Sound.setSoundsEnabled(enabled);
                if (enabled) {
                    PBAMain.preloadSounds();
                }
            }

        });
        addMenuItem(sound);
        sound.setX(SelectorWidget.SELECTOR_X);

        music = new VolumeSelectorWidget("Music");
        // Enabled is the inverse of musicDisabled; the volume is stored as a double and narrowed
        // to float for the widget.
        music.setSoundEnabled(!prefs.getBoolean("musicDisabled"));
        music.setValue((float) prefs.getDouble("musicVolume"));
        addMenuItem(music);
        music.setX(SelectorWidget.SELECTOR_X);

        crowdNoises = new SelectorWidget("Crowd Noises", onOffItems);
        crowdNoises.setSelectedItemIndex(prefs.getBoolean("crowdDisabled") ? 0 : 1);
        addMenuItem(crowdNoises);
        crowdNoises.setX(SelectorWidget.SELECTOR_X);

        soundPrompt = new SelectorWidget("Sound Prompt", onOffItems);
        soundPrompt.setSelectedItemIndex(prefs.getBoolean("soundPromptDisabled") ? 0 : 1);
        addMenuItem(soundPrompt);
        soundPrompt.setX(SelectorWidget.SELECTOR_X);

        vibration = new SelectorWidget("Vibration", onOffItems);
        // Vibration is also read from Sound, but unlike sound it is only written back in
        // menuWillDisappear.
        vibration.setSelectedItemIndex(Sound.getVibrateEnabled() ? 1 : 0);
        addMenuItem(vibration);
        vibration.setX(SelectorWidget.SELECTOR_X);

        makeHeading("Visuals & Performance:");

        // The performance warning appears only when isFastDevice is false.
        if (!prefs.getBoolean("isFastDevice")) {
            addTextArea("Turning on lighting and reflections may degrade performance.");
        }

        lighting = new SelectorWidget("Lighting", onOffItems);
        lighting.setSelectedItemIndex(prefs.getBoolean("lightingEnabled") ? 1 : 0);

        addMenuItem(lighting);
        lighting.setX(SelectorWidget.SELECTOR_X);
        lighting.addChangeListener(new SelectorWidget.ValueChangeListener() {

            public void valueChanged() {
                // Sets the global flag right away, while the lightingEnabled preference is only
                // saved when the menu disappears.
                PBAMain.LIGHTING_ENABLED = lighting.getSelectedItemIndex() == 1;

            }

        });

        // When no stencil bits are reported, the reflections row is not added and the field stays
        // null.
        if (Director.getActualStencilBits() > 0) {
            reflections = new SelectorWidget("Reflections", onOffItems);
            reflections.setSelectedItemIndex(prefs.getBoolean("reflectionsEnabled") ? 1 : 0);

            addMenuItem(reflections);
            reflections.setX(SelectorWidget.SELECTOR_X);
            reflections.addChangeListener(new SelectorWidget.ValueChangeListener() {

                public void valueChanged() {
                    PBAMain.REFLECTIONS_ENABLED = reflections.getSelectedItemIndex() == 1;
                }

            });
        }

        addButton("Reset Defaults", new Button.Listener() {
            public void buttonClicked(Button button) {
                // Pushes a confirmation dialog whose option 0 is "Reset".
                parent.pushMenu(new DialogMenu(parent,
                        "Are you sure you want to reset all settings to their factory defaults?", new String[] {
                                "Reset", "Don't Reset"}, new DialogMenu.Listener() {

                            public void selected(int optionIndex) {
                                if (optionIndex == 0) {
                                    resetDefaults();
                                }
                                // Both choices pop the dialog and return to this menu.
                                parent.popMenu(true);
                            }
                        }), true);
            }
        });

        addStandardHelpButton();
        addStandardBackButton();
    }

    /**
     * Removes each stored setting key so later reads get whatever Preferences returns for a
     * missing key. Sound and vibration are set to true through Sound directly instead of by
     * removing a key. The selectors are then refreshed.
     */
    private void resetDefaults() {
        Preferences prefs = Preferences.getSharedPreferences();
        prefs.remove("difficulty");
        prefs.remove("resetTutorial");
        prefs.remove("musicDisabled");
        prefs.remove("musicVolume");
        prefs.remove("ballBounceAnimation");

        prefs.remove("soundPromptDisabled");
        prefs.remove("crowdDisabled");
        prefs.remove("lightingEnabled");
        prefs.remove("reflectionsEnabled");

        Sound.setSoundsEnabled(true);
        Sound.setVibrateEnabled(true);

        prefs.remove("chooseBallDisabled");

        prefs.remove("controlMethod");
        prefs.remove("aimMode");
        prefs.remove("ballSpeed");
        prefs.remove("spinMode");

        resetUI();
    }

    /**
     * Re-reads every row from the same sources the constructor used, with the same null and
     * touch-screen guards. It must run after the keys are removed, or the widgets would keep
     * showing the old values.
     */
    private void resetUI() {
        Preferences prefs = Preferences.getSharedPreferences();
        difficulty.setSelectedItemIndex(prefs.getInt("difficulty"));
        tutorial.setSelectedItemIndex(prefs.getBoolean("resetTutorial") ? 1 : 0);

        music.setSoundEnabled(!prefs.getBoolean("musicDisabled"));
        music.setValue((float) prefs.getDouble("musicVolume"));

        ballBounceAnimation.setSelectedItemIndex(prefs.getInt("ballBounceAnimation"));

        soundPrompt.setSelectedItemIndex(prefs.getBoolean("soundPromptDisabled") ? 0 : 1);
        crowdNoises.setSelectedItemIndex(prefs.getBoolean("crowdDisabled") ? 0 : 1);

        lighting.setSelectedItemIndex(prefs.getBoolean("lightingEnabled") ? 1 : 0);
        // reflections is null when the display had no stencil bits.
        if (reflections != null) {
            reflections.setSelectedItemIndex(prefs.getBoolean("reflectionsEnabled") ? 1 : 0);
        }

        sound.setSelectedItemIndex(Sound.getSoundsEnabled() ? 1 : 0);

        vibration.setSelectedItemIndex(Sound.getVibrateEnabled() ? 1 : 0);

        chooseBallScreen.setSelectedItemIndex(prefs.getBoolean("chooseBallDisabled") ? 0 : 1);

        // This is the same condition that created controlType and aimMode.
        if (Director.isTouchScreen()) {
            controlType.setSelectedItemIndex(prefs.getInt("controlMethod"));

            aimMode.setSelectedItemIndex(prefs.getInt("aimMode"));
        }
        speedyBall.setSelectedItemIndex(prefs.getInt("ballSpeed"));
        spinSensitivity.setSelectedItemIndex(prefs.getInt("spinMode"));
    }

    /**
     * Adds a styled label, then moves it down by three quarters of its own height to open a gap
     * above the section; a 20-pixel label, for example, moves 15 pixels lower. The shift is
     * applied after addMenuItem, so it is relative to the position the menu assigned.
     */
    private void makeHeading(String headingName) {
        Label label = new Label(headingName, "menu.settings.HeadingLabel");
        label.sizeToFit();

        addMenuItem(label);
        label.setY(label.getY() + (int) (label.getHeight() * 0.75f));
        label.setX(SelectorWidget.SELECTOR_X);
    }

    /**
     * The third option is added only once the HyperactiveBowler unlockable is unlocked, so a
     * stored index of 2 has a matching item only in that case.
     */
    private Vector makeBallAnimationItems() {
        Vector vector = new Vector();
        vector.addElement(new SelectorWidget.Item("Off", "orb_red.png"));
        vector.addElement(new SelectorWidget.Item("On", "orb_green.png"));

        if (Unlockable.getUnlockable("HyperactiveBowler").isUnlocked()) {
            vector.addElement(new SelectorWidget.Item("On...with gusto!", "orb_green.png"));
        }

        return vector;

    }

    private Vector makeSpeedTypeItems() {
        Vector vector = new Vector();
        vector.addElement(new SelectorWidget.Item("More Control", "orb_green.png"));
        vector.addElement(new SelectorWidget.Item("Normal", "orb_green.png"));
        vector.addElement(new SelectorWidget.Item("Faster", "orb_green.png"));
        return vector;
    }

    private Vector makeSpinItems() {
        Vector vector = new Vector();
        vector.addElement(new SelectorWidget.Item("Low Sensitivity", "orb_green.png"));
        vector.addElement(new SelectorWidget.Item("Normal", "orb_green.png"));
        vector.addElement(new SelectorWidget.Item("High Sensitivity", "orb_green.png"));
        return vector;
    }

    private Vector makePerspectiveCorrectionItems() {
        Vector vector = new Vector();
        vector.addElement(new SelectorWidget.Item("Slide Straight", "orb_red.png"));
        vector.addElement(new SelectorWidget.Item("Slide To Pins", "orb_green.png"));
        vector.addElement(new SelectorWidget.Item("In Between", "orb_green.png"));
        return vector;
    }

    /**
     * The stored preference is the row index, so this order sets the saved values: Easy 0, Medium
     * 1, Hard 2.
     */
    private Vector makeDifficultyItems() {
        Vector vector = new Vector();
        vector.addElement(new DifficultyItem("Easy", "orb_ball_green.png", 0));
        vector.addElement(new DifficultyItem("Medium", "orb_ball_orange.png", 1));
        vector.addElement(new DifficultyItem("Hard", "orb_ball_red.png", 2));
        return vector;
    }

    private Vector makeThrowMethodItems() {
        Vector vector = new Vector();
        vector.addElement(new SelectorWidget.Item("Slide Only", "orb_green.png"));
        vector.addElement(new SelectorWidget.Item("Slide or Flick", "orb_green.png"));
        vector.addElement(new SelectorWidget.Item("Slide or 3-Step", "orb_green.png"));
        return vector;
    }

    /**
     * Off must stay first and On second, because every boolean row maps index 0 to false or
     * disabled and index 1 to true or enabled.
     */
    private Vector makeOnOffItems() {
        Vector vector = new Vector();
        vector.addElement(new BooleanItem("Off", "orb_red.png", false));
        vector.addElement(new BooleanItem("On", "orb_green.png", true));
        return vector;
    }

    /**
     * Uses the same 0/1 convention as makeOnOffItems, so selecting index 1 saves resetTutorial as
     * true.
     */
    private Vector makeTutorialItems() {
        Vector vector = new Vector();
        vector.addElement(new BooleanItem("Off", "orb_red.png", false));
        vector.addElement(new BooleanItem("Display next game", "orb_green.png", true));
        return vector;
    }

    /**
     * Saves every row into Preferences when leaving the menu; the sound on/off state is not saved
     * here because its listener already applied it.
     */
    @Override
    public void menuWillDisappear(boolean animated) {
        super.menuWillDisappear(animated);

        Preferences prefs = Preferences.getSharedPreferences();

        prefs.set("difficulty", difficulty.getSelectedItemIndex());
        prefs.set("resetTutorial", tutorial.getSelectedItemIndex() == 1);

        prefs.set("musicDisabled", !music.isSoundEnabled());
        // Turning music off also stops both music tracks immediately.
        if (!music.isSoundEnabled()) {
            Sound.getSoundNamed("music01.ogg").stop();
            Sound.getSoundNamed("music_end.ogg").stop();
        }

        prefs.set("musicVolume", music.getValue());

        prefs.set("soundPromptDisabled", soundPrompt.getSelectedItemIndex() == 0);

        prefs.set("crowdDisabled", crowdNoises.getSelectedItemIndex() == 0);
        // Likewise, turning crowd noise off stops any applause that is already playing.
        if (crowdNoises.getSelectedItemIndex() == 0) {
            Sound.getSoundNamed("applause.ogg").stop();
        }

        prefs.set("ballBounceAnimation", ballBounceAnimation.getSelectedItemIndex());

        prefs.set("lightingEnabled", lighting.getSelectedItemIndex() == 1);
        // Without stencil support, reflections are saved as off.
        if (reflections != null) {
            prefs.set("reflectionsEnabled", reflections.getSelectedItemIndex() == 1);
        } else {
            prefs.set("reflectionsEnabled", false);
        }

        // Vibration is written to Sound rather than to Preferences.
        Sound.setVibrateEnabled(vibration.getSelectedItemIndex() == 1);

        prefs.set("chooseBallDisabled", chooseBallScreen.getSelectedItemIndex() == 0);

        // Only touch screens have these widgets; on other devices the stored values are left
        // unchanged.
        if (Director.isTouchScreen()) {
            prefs.set("controlMethod", controlType.getSelectedItemIndex());
            prefs.set("aimMode", aimMode.getSelectedItemIndex());
        }
        prefs.set("ballSpeed", speedyBall.getSelectedItemIndex());
        prefs.set("spinMode", spinSensitivity.getSelectedItemIndex());

    }

    /**
     * The help button opens the settings instructions screen.
     */
    @Override
    protected void gotoHelp() {
        parent.pushMenu(new SettingsInstructions(parent), true);
    }

}
