/*
 * Mutable pair of horizontal edges, left and right, used as an animated indicator value.
 */
package com.quavovo.framework.tabbar.view;

class IndicatorPoint {

	public float left;
	public float right;

}
