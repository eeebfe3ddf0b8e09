package com.welronix.ui.control;

import com.welronix.system.AnchorAlignment;
import com.welronix.system.ConcreteFont;
import com.welronix.system.Sound;
import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.node.ExpandingImageView;
import com.welronix.ui.node.Label;
import com.welronix.util.ImageRect;
import com.welronix.util.Insets;
import com.welronix.util.Point;
import com.welronix.util.RGBAColor;

import java.util.Vector;

/**
 * A Button is a control that the user can click on. This class draws an image
 * for the button, and maybe some text on the button.
 * 
 */
public class Button extends Control {
    /**
     * A listener that will get control click events.
     */
    public static interface Listener {
        /**
         * Get control click events.
         * 
         * @param button
         *            the control clicked.
         */
        public void buttonClicked(Button button);
    }

    /**
     * StateInfo keeps track of what things will look like in different states.
     * 
     */
    protected static class StateInfo {
        /**
         * A null field means "inherit from the super state". The getters below walk up until state
         * 0.
         */
        public ImageRect background;
        public Insets.Int backgroundInsets;
        public ConcreteFont font;
        public RGBAColor fontColor;
        public Insets.Int expandableInsets;
        public Insets.Int titleInsets;
        public Object savedExpandingImageViewState;
    }

    /**
     * Follows the same chain as getBackgroundForState. The saved image view state lives with
     * whichever state supplies the background in use.
     */
    private Object getBackgroundInfoForState(int state) {
        // states has 8 slots, so normalizeState must give 0 to 7.
        StateInfo stateInfo = states[normalizeState(state)];
        if (stateInfo != null && stateInfo.background != null) {
            return stateInfo.savedExpandingImageViewState;
        } else {
            // Recursion stops only at state 0, so getSuperState must eventually lead there.
            if (state == STATE_NORMAL) {
                return null;
            }
            return getBackgroundInfoForState(getSuperState(state));
        }
    }

    private void setBackgroundInfoForState(Object value, int state) {
        StateInfo stateInfo = states[normalizeState(state)];
        if (stateInfo != null && stateInfo.background != null) {
            stateInfo.savedExpandingImageViewState = value;
        } else {
            if (state == STATE_NORMAL) {
                return;
            }
            setBackgroundInfoForState(value, getSuperState(state));
        }
    }

    /**
     * The background image of the button, that determines how big the button
     * is.
     */
    protected ExpandingImageView buttonImage;

    /**
     * The text that is drawn on the button, if any. May be null.
     */
    protected Label titleLabel;

    /**
     * The minimumWidth and minimumHeight is used to keep track of how small the
     * button must be, it must be atleast as big as minimumWidth and
     * minimumHeight.
     * 
     * If minimumWidth is set to -1, it is calculated from the width of the
     * title in the state's font.
     */
    protected int minimumWidth, minimumHeight;

    /**
     * Settings for the states of the Button.
     */
    protected StateInfo[] states = new StateInfo[STATE_COUNT];

    /**
     * The listeners that get notified when this button is clicked.
     */
    private Vector<Listener> listeners;

    /**
     * The sound played when this button is clicked.
     */
    private Sound clickSound;

    /**
     * The style used to configure this button.
     */
    protected final String style;

    /**
     * Create a new button at point (0,0) with no title.
     */
    public Button() {
        this(Point.POINT_ZERO);
    }

    /**
     * Create a new button at a point, with no title.
     * 
     * @param position
     *            the position to put the top-left corner of the button at.
     */
    public Button(Point position) {
        this(position, (String) null);
    }

    /**
     * Create a new button at a point, with no title.
     * 
     * @param position
     *            the position to put the top-left corner of the button at.
     */
    public Button(Point position, Listener l) {
        this(position, l, null);
    }

    /**
     * Create a new button at a point, with a title.
     * 
     * @param position
     *            the position to put the top-left corner of the button at.
     */
    public Button(Point position, Listener l, String title) {
        this(position, title);

        addListener(l);
    }

    /**
     * Create a new button at a point, with a title.
     * 
     * @param position
     *            the position to put the top-left corner of the button at.
     */
    public Button(Point position, String title) {
        this(position, title, 0, 0);
    }

    /**
     * Create a new button at a point, with a title and minimum width.
     * 
     * @param position
     *            the position to put the top-left corner of the button at.
     * @param minx
     *            the minimum width of the button
     * @param miny
     *            the minimum height of the button
     */
    public Button(Point position, String title, int minx, int miny) {
        this(position, title, (String) null, minx, miny);
    }

    /**
     * Create a new button at a point, with a title.
     * 
     * @param position
     *            the position to put the top-left corner of the button at.
     */
    public Button(Point position, String title, Listener l) {
        this(position, title, (String) null);

        addListener(l);
    }

    /**
     * Create a new button at a point, with a title.
     * 
     * @param position
     *            the position to put the top-left corner of the button at.
     */
    public Button(Point position, String title, Listener l, String style) {
        this(position, title, style);

        addListener(l);
    }

    /**
     * Create a new button at a point, with a title and minimum width.
     * 
     * @param position
     *            the position to put the top-left corner of the button at.
     * @param minx
     *            the minimum width of the button
     * @param miny
     *            the minimum height of the button
     */
    public Button(Point position, String title, Listener l, String style, int minx, int miny) {
        this(position, title, style, minx, miny);

        addListener(l);
    }

    /**
     * Create a new button at a point, with a title.
     * 
     * @param position
     *            the position to put the top-left corner of the button at.
     * @param style
     *            the style to use to set up this button.
     */
    public Button(Point position, String title, String style) {
        this(position, title, style, 0, 0);
    }

    /**
     * Create a new button at a point, with a title and minimum width.
     * 
     * @param position
     *            the position to put the top-left corner of the button at.
     * @param minw
     *            the minimum width of the button
     * @param minh
     *            the minimum height of the button
     * @param style
     *            the style to use to set up this button.
     */
    public Button(Point position, String title, String style, int minw, int minh) {
        // Set before setupNode, because stateChanged reads the minimum sizes.
        minimumWidth = minw;
        minimumHeight = minh;

        // Must be assigned before setupNode, which looks up this style's layout dictionary.
        this.style = style;

        setPosition(position);
        setFocusable(true);
        listeners = new Vector<Listener>();

        buttonImage = new ExpandingImageView();
        addChild(buttonImage);

        if (title != null) {
            titleLabel = new Label(title);

            titleLabel.setAlignment(AnchorAlignment.HCENTER | AnchorAlignment.VCENTER);
            addChild(titleLabel);
        }

        setupNode();
    }

    /**
     * Setup this button node based on the layout properties.
     */
    private void setupNode() {
        // The style's own dictionary is combined with the shared "ui.Button" dictionary. The
        // result supplies the click sound and state settings.
        LayoutDictionary myDict = Layout.getDefaultProperties().getChildDictionary(style, false);
        LayoutDictionary guiButtonDict = Layout.getDefaultProperties().getChildDictionary(
                "ui.Button", true);
        LayoutDictionary controlDict = guiButtonDict.getMergedDictionary(myDict);

        String soundName = controlDict.getString("clickSound");
        if (soundName != null) {
            clickSound = Sound.getSoundNamed(soundName);
        } else {
            clickSound = null;
        }

        setupStateFromLayout(controlDict.getDictionary("states"));
        // Sizes buttonImage for the normal state, so its width and height are valid for setSize
        // below.
        stateChanged(STATE_NORMAL);

        Insets.Int backgroundInsets = getBackgroundInsetsForState(STATE_NORMAL);
        int inl;
        int inr;
        int intop;
        int inbot;
        if (backgroundInsets != null) {
            inl = backgroundInsets.left;
            inr = backgroundInsets.right;
            intop = backgroundInsets.top;
            inbot = backgroundInsets.bottom;
        } else {
            inl = 0;
            inr = 0;
            intop = 0;
            inbot = 0;
        }

        // The button is the image plus its background insets. A 100x40 image with 4 on every side
        // gives 108x48.
        setSize(inl + inr + buttonImage.getWidth(), intop + inbot + buttonImage.getHeight());
    }

    /**
     * Add a new listener that gets notified when this button is clicked.
     * 
     * @param b
     *            the listener to add.
     */
    public void addListener(Listener b) {
        if (b == null) {
            return;
        }
        listeners.addElement(b);
    }

    /**
     * Called when this button is clicked. The button plays its click sound, and
     * then notifies all listeners that it has been clicked.
     */
    public boolean click() {
        // The click sound is skipped while any sound is playing. Listeners are notified either
        // way.
        if (clickSound != null && !Sound.isSoundPlaying()) {
            clickSound.play();
        }
        // Listeners added during a callback are not called in this round.
        int n = listeners.size();
        for (int i = 0; i < n; i++) {
            Listener b = listeners.elementAt(i);
            b.buttonClicked(this);
        }
        return true;
    }

    /**
     * Subclasses override this to store extra per-state data. Every slot created by this class
     * comes from here.
     */
    protected StateInfo createStateInfo() {
        return new StateInfo();
    }

    /**
     * Returns the background image for a certain state.
     * 
     * @param state
     *            the state to get the image for
     * @return the background that is drawn for that state.
     */
    public ImageRect getBackgroundForState(int state) {
        // Walks up to the super state when unset, and returns null if state 0 has none.
        StateInfo stateInfo = states[normalizeState(state)];
        if (stateInfo != null && stateInfo.background != null) {
            return stateInfo.background;
        } else {
            if (state == STATE_NORMAL) {
                return null;
            }
            return getBackgroundForState(getSuperState(state));
        }
    }

    /**
     * The insets for a certain state. This insets the image from the left, top,
     * right, and bottom edges respectively.
     * 
     * @param state
     *            the state to get the insets for.
     * @return the insets
     */
    public Insets.Int getBackgroundInsetsForState(int state) {
        StateInfo stateInfo = states[normalizeState(state)];
        if (stateInfo != null && stateInfo.backgroundInsets != null) {
            return stateInfo.backgroundInsets;
        } else {
            if (state == STATE_NORMAL) {
                return null;
            }
            return getBackgroundInsetsForState(getSuperState(state));
        }
    }

    /**
     * Get the sound that is played when the button is clicked.
     */
    public Sound getClickSound() {
        return clickSound;
    }

    /**
     * The insets for the expandable area for a certain state. This insets the area in which the image 
     * will be stretched in case of expanding or collapsing.
     * 
     * @param state
     *            the state to get the insets for.
     * @return the insets
     */
    public Insets getExpandableInsetsForState(int state) {
        StateInfo stateInfo = states[normalizeState(state)];
        if (stateInfo != null && stateInfo.expandableInsets != null) {
            return stateInfo.expandableInsets;
        } else {
            if (state == STATE_NORMAL) {
                return null;
            }
            return getExpandableInsetsForState(getSuperState(state));
        }
    }

    /**
     * Returns the font color of the title for a certain state.
     * 
     * @param state
     *            the state to get the font color for.
     * @return the font color
     */
    public RGBAColor getFontColorForState(int state) {
        StateInfo stateInfo = states[normalizeState(state)];
        if (stateInfo != null && stateInfo.fontColor != null) {
            return stateInfo.fontColor;
        } else {
            if (state == STATE_NORMAL) {
                return null;
            }
            return getFontColorForState(getSuperState(state));
        }
    }

    /**
     * Returns the font used to draw the title for a certain state.
     * 
     * @param state
     *            the state to get the font for.
     * @return the font
     */
    public ConcreteFont getFontForState(int state) {
        StateInfo stateInfo = states[normalizeState(state)];
        if (stateInfo != null && stateInfo.font != null) {
            return stateInfo.font;
        } else {
            if (state == STATE_NORMAL) {
                return null;
            }
            return getFontForState(getSuperState(state));
        }
    }

    /**
     * Returns the ImageRect for the image used for the normal state.
     */
    public ImageRect getNormalImageRect() {
        return getBackgroundForState(STATE_NORMAL);
    }

    /**
     * Returns the title shown on this button.
     */
    public String getTitle() {
        return (titleLabel != null) ? titleLabel.getText() : null;
    }

    /**
     * The insets for the title of the button for a certain state. This insets
     * the text from the left, top, right, and bottom edges respectively.
     * 
     * @param state
     *            the state to get the insets for.
     * @return the insets
     */
    public Insets.Int getTitleInsetsForState(int state) {
        StateInfo stateInfo = states[normalizeState(state)];
        if (stateInfo != null && stateInfo.titleInsets != null) {
            return stateInfo.titleInsets;
        } else {
            if (state == STATE_NORMAL) {
                return null;
            }
            return getTitleInsetsForState(getSuperState(state));
        }
    }

    /**
     * Reformat this button.
     */
    protected void layout() {
        // Re-reads the layout each time. This also resets the click sound, replacing one set with
        // setClickSound.
        super.layout();
        setupNode();
    }

    protected boolean loadStateDictionary(LayoutDictionary dictionary,
            LayoutDictionary stateDictionary, int state) {
        String name = dictionary.getString("background");
        // Every field is overwritten, so a key missing from the state dictionary becomes null and
        // falls back to the super state.
        if (states[state] == null) {
            states[state] = createStateInfo();
        }
        states[state].background = stateDictionary.getImageRect("background", name);
        states[state].backgroundInsets = Insets
                .toInt(stateDictionary.getInsets("backgroundInsets"));
        states[state].font = stateDictionary.getFont("font");
        states[state].fontColor = stateDictionary.getColor("fontColor");
        states[state].titleInsets = Insets.toInt(stateDictionary.getInsets("titleInsets"));
        states[state].expandableInsets = Insets.toInt(stateDictionary.getInsets("expandableInsets"));
        return true;
    }

    /**
     * Set the background for a certain state.
     * 
     * @param background
     *            the image to use
     * @param state
     *            the state to set the image for
     */
    public void setBackgroundForState(ImageRect background, int state) {
        // Normalized so it writes the same slot the getters read.
        state = normalizeState(state);
        if (states[state] == null) {
            states[state] = createStateInfo();
        }
        states[state].background = background;
    }

    public void setClickSound(Sound sound) {
        clickSound = sound;
    }

    /**
     * Without a title or font, minimumWidth keeps its current value, including -1.
     */
    protected void setMinWidthFromText(int state) {
        if (titleLabel != null) {
            ConcreteFont font = getFontForState(state);
            if (font != null) {
                minimumWidth = font.stringWidth(titleLabel.getText());
            }
        }
    }

    /**
     * Sets the rect of this button.
     */
    public void setRect(float x, float y, float w, float h) {
        super.setRect(x, y, w, h);
        // The label only needs refitting to the new size when there is one.
        if (titleLabel != null)
            refreshState();
    }

    /**
     * Sets the rectangle of this button.
     */
    public void setRect(int x, int y, int w, int h) {
        super.setRect(x, y, w, h);
        if (titleLabel != null)
            refreshState();
    }

    /**
     * Sets the title to display on this button.
     * 
     * @param t
     *            the new title to display.
     */
    public void setTitle(String t) {
        // Removing the title drops the label. A new label gets the current state's settings
        // through refreshState. An existing label only has its text replaced.
        if (t == null && titleLabel != null) {
            removeChild(titleLabel);
            titleLabel = null;
        } else if (t != null && titleLabel == null) {
            titleLabel = new Label(t);

            titleLabel.setAlignment(AnchorAlignment.HCENTER | AnchorAlignment.VCENTER);
            addChild(titleLabel);

            refreshState();
        } else if (t != null) {
            titleLabel.setText(t);
        }
    }

    /**
     * Called when this button has been changed to a different state. This sets
     * up everything for the state.
     */
    protected void stateChanged(int state) {
        ImageRect backgroundImage = getBackgroundForState(state);
        Insets expandableInsets = getExpandableInsetsForState(state);
        // -1 means "width from the title text". Once a font is found, minimumWidth is overwritten,
        // so later state changes keep that width.
        if (minimumWidth == -1) {
            setMinWidthFromText(state);
        }
        // The minimum size plus title insets, raised to at least the image size. For example,
        // 80x20 with insets 10 left and right and 5 top and bottom gives 100x30.
        int w = minimumWidth, h = minimumHeight;
        Insets.Int titleInsets = getTitleInsetsForState(state);
        if (titleInsets != null) {
            w += titleInsets.left + titleInsets.right;
            h += titleInsets.top + titleInsets.bottom;
        }

        if (backgroundImage != null) {
            if (w < backgroundImage.rect.getWidth()) {
                w = backgroundImage.rect.getWidth();
            }
            if (h < backgroundImage.rect.getHeight()) {
                h = backgroundImage.rect.getHeight();
            }

            // The saved view state is restored before changes and saved back after resizing, so
            // each background owner keeps its own state.
            Object backgroundInfo = getBackgroundInfoForState(state);
            if (backgroundInfo != null) {
                buttonImage.restoreFromState(backgroundInfo);
            }
            buttonImage.setImageRect(backgroundImage);
            buttonImage.setStaticEdgeInsets(expandableInsets);
            buttonImage.setSize(w, h);
            setBackgroundInfoForState(buttonImage.getState(), state);
        }

        Insets.Int backgroundInsets = getBackgroundInsetsForState(state);
        if (backgroundInsets != null) {
            buttonImage.setPosition(backgroundInsets.left, backgroundInsets.top);
        } else {
            buttonImage.setPosition(0, 0);
        }

        if (titleLabel != null) {
            Insets.Int labelInsets = getTitleInsetsForState(state);
            if (labelInsets != null) {
                titleLabel.setPosition(labelInsets.left, labelInsets.top);
                // Uses the button's current size, not the w and h computed above. During setupNode
                // the button size is set only afterwards.
                titleLabel.setSize(getWidth() - labelInsets.left - labelInsets.right, getHeight()
                        - labelInsets.top - labelInsets.bottom);
            } else {
                titleLabel.setRect(0.0F, 0.0F, getWidth(), getHeight());
            }
            ConcreteFont font = getFontForState(state);
            if (font != null) {
                titleLabel.setFont(font);
            }
            RGBAColor fontColor = getFontColorForState(state);
            if (fontColor != null) {
                titleLabel.setFontColor(fontColor);
            }
        }
    }
}
