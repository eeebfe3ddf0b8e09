package com.welronix.ui.interfaces;

/**
 * Something whose opacity can be changed, from 0 (invisible) to 1 (opaque).
 */
public interface Fadable {

	float getOpacity();

	void setOpacity(float opacity);
}
