package com.welronix.ui.control;

import com.welronix.util.Point;

/**
 * This is a control that goes through choices one at a time.
 * 
 */
public class ChoiceGroup extends Button {
    protected String[] choices;
    protected int index;

    /**
     * Create a new choice group that goes through the given choices.
     * 
     * @param point
     *            the position to put the button at.
     * @param title
     *            the default title to show
     * @param choices
     *            an array of strings to go through.
     * @param choice
     *            the index of the choice.
     */
    public ChoiceGroup(Point point, String title, String[] choices, int choice) {
        // Here the title creates a label, so setTitle below only replaces its text. The other
        // constructor creates the label through setTitle.
        super(point, title);

        this.choices = choices;
        index = choice;
        // choices must be non-empty and choice a valid index, or this throws.
        setTitle(choices[index]);
    }

    /**
     * Create a new choice group that goes through the given choices, with the
     * default title.
     * 
     * @param point
     *            the position to put the button at.
     * @param choices
     *            an array of strings to go through.
     * @param choice
     *            the index of the choice.
     */
    public ChoiceGroup(Point point, String[] choices, int choice) {
        super(point);

        this.choices = choices;
        index = choice;
        setTitle(choices[index]);
    }

    /**
     * Called when the control is clicked. Go to the next choice.
     */
    public boolean click() {
        // Wraps around. With 3 choices, index 2 goes to 0. The title is updated before listeners
        // run, so they see the new selection.
        index++;
        if (index >= choices.length) {
            index = 0;
        }

        setTitle(choices[index]);

        return super.click();
    }

    /**
     * Get the index of the selected choice.
     */
    public int getSelectedIndex() {
        return index;
    }
}
