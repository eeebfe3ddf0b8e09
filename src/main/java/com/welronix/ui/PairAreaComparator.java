package com.welronix.ui;

import java.util.Comparator;

/**
 * Compares pairs for use in the Texture2D class. Sorts in decreasing order
 * of area.
 */
final class PairAreaComparator implements Comparator<Texture2D.Pair> {
	/**
	 * The reversed result puts larger areas first; equal areas tie regardless of their width or
	 * height.
	 */
	@Override
	public int compare(Texture2D.Pair arg0, Texture2D.Pair arg1) {
		int area0 = arg0.getWidth() * arg0.getHeight();
		int area1 = arg1.getWidth() * arg1.getHeight();
		if (area0 < area1) {
			return 1;
		} else if (area0 > area1) {
			return -1;
		}
		return 0;
	}
}
