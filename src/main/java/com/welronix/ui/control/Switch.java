/*
 * Builds an on/off control from three sprites, the switch and its on and off labels, whose images
 * follow the selected state. setupNode combines the style's layout dictionary with the ui.Switch
 * defaults, fills image slots 0 to 2 from the state dictionaries and positions the sprites;
 * stateChanged maps those slots back onto the sprites. Clicking flips the selected state and tells
 * the single listener.
 */
package com.welronix.ui.control;

import com.welronix.system.layout.Layout;
import com.welronix.system.layout.LayoutDictionary;
import com.welronix.ui.node.Sprite;
import com.welronix.util.ImageRect;
import com.welronix.util.Point;

public class Switch extends Control {
	public interface Listener {
	    void switchToggled(Switch switchControl);
	}
	protected Sprite switchImage;
    protected Sprite labelImage;
    protected Sprite onImage;
	protected Sprite offImage;
	protected final String style;
	
	private Listener listener;
	
    public Switch(Point origin, boolean initialState) {
        this(origin, initialState, null);
    }
    
	public Switch(Point origin, boolean initialState, String controlStyle) {
    	style = controlStyle;
        setFocusable(true);
        if (origin != null) {
            setPosition(origin);
        }
        switchImage = new Sprite();
        onImage = new Sprite();
        offImage = new Sprite();
        addChild(switchImage);
        addChild(onImage);
        addChild(offImage);
        // Runs before setSelected, so the state image slots are set up before the initial state is
        // applied.
        setupNode();
        setSelected(initialState);
    }
	
	private void setupNode() {
		LayoutDictionary dictionary = Layout.getDefaultProperties().getChildDictionary(style, false);
		dictionary = Layout.getDefaultProperties().getChildDictionary("ui.Switch", true).getMergedDictionary(dictionary);
		// Three image slots: 0 for the switch, 1 for the on label and 2 for the off label, the
		// indexes that stateChanged relies on.
		initializeStateImages(3);
		
		LayoutDictionary stateDictionary = dictionary.getDictionary("states");
		
		setupStateImagesFromLayout(stateDictionary, "image", new String[] {"normal_switch", "focused_switch", "selected_switch", "focused_selected_switch"}, new int[] {STATE_NORMAL, STATE_FOCUSED, STATE_SELECTED, STATE_FOCUSED | STATE_SELECTED}, 0);
		int[] normalAndSelected = new int[] {STATE_NORMAL, STATE_SELECTED};
		// The labels vary only between normal and selected; focus does not change them.
		setupStateImagesFromLayout(stateDictionary, "image", new String[] {"normal_on", "selected_on"}, normalAndSelected, 1);
		setupStateImagesFromLayout(stateDictionary, "image", new String[] {"normal_off", "selected_off"}, normalAndSelected, 2);
		
		// Images are applied before positioning so the default positions can read sprite sizes.
		// Unless the layout gives positions, the on label goes right of the switch and the off
		// label right of the on label.
		refreshState();
		
		switchImage.setPosition(dictionary.getPoint("switchPosition", Point.POINT_ZERO));
		onImage.setPosition(dictionary.getPoint("onPosition", new Point.Int(switchImage.getRect().rightEdge(), 0)));
		offImage.setPosition(dictionary.getPoint("offPosition", new Point.Int(onImage.getRect().rightEdge(), 0)));
		
		sizeToFit();
	}
	
	@Override
	protected void layout() {
	    super.layout();
	    // Rerunning setupNode rereads the layout dictionaries, then refreshes the images,
	    // positions and size.
	    setupNode();
	}
	
	public boolean isOn() {
	    return isSelected();
	}
	
	public void setOn(boolean on) {
	    setSelected(on);
	}
	
	public void setListener(Listener listener) {
	    this.listener = listener;
	}
    
	@Override
	public boolean click() {
	    //Flip the state of the switch.  If the user wants it back, they'll have to touch it again.
	    setSelected(!isSelected());
	    if (listener != null) {
	        listener.switchToggled(this);
	    }
	    return true;
	}
	
	@Override
	protected void stateChanged(int state, ImageRect[] imageRects) {
		// Slot indexes match those filled in setupNode.
		switchImage.setImageRect(imageRects[0]);
		onImage.setImageRect(imageRects[1]);
		offImage.setImageRect(imageRects[2]);
	}
}
