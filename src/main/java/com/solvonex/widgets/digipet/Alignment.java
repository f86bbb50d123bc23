/*
 * Names the ten anchor positions BitmapComposer uses to place an overlay on a base bitmap.
 */
package com.solvonex.widgets.digipet;

public enum Alignment {
	Center, Top, TopLeft, TopRight, BottomLeft, BottomRight, BottomCenter, TopCenter, CenterLeft, CenterRight
}
