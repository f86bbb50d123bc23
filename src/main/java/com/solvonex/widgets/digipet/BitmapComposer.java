/*
 * Draws an overlay bitmap onto a base bitmap in place, either at given coordinates or at a spot
 * derived from an Alignment plus offsets. drawAligned works out the horizontal and vertical start
 * separately through alignX and alignY, adds the offsets, and hands the result to drawOverlay.
 * drawOverlay wraps the base in a fresh Canvas and draws with the shared filtering Paint, so the
 * base must be a mutable bitmap.
 */
package com.solvonex.widgets.digipet;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BitmapComposer {

	private static Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	private static Canvas canvas = null;
	

	/**
	 * Left-anchored values keep 0. Example: base width 100 and overlay width 40 give 30 for the
	 * centered values and 60 for the right ones.
	 */
	private static int alignX(Bitmap base, Bitmap overlay, Alignment align) {
		int offset = 0;
		if (align.equals(Alignment.Center)
				|| align.equals(Alignment.BottomCenter)
				|| align.equals(Alignment.TopCenter)) {
			offset = (base.getWidth() - overlay.getWidth()) / 2;
		}
		if (align.equals(Alignment.TopRight)
				|| align.equals(Alignment.CenterRight)
				|| align.equals(Alignment.BottomRight)) {
			offset = base.getWidth() - overlay.getWidth();
		}

		return offset;
	}

	public static void drawOverlay(Bitmap base, Bitmap overlay, int x, int y) {
		if (overlay != null) {
			Canvas c = new Canvas(base);
			c.drawBitmap(overlay, x, y, paint);
		}
	}

	public static void drawAligned(Bitmap base, Bitmap overlay,
			Alignment align, int xOffs, int yOffs) {
		int x = alignX(base, overlay, align);
		int y = alignY(base, overlay, align);

		drawOverlay(base, overlay, x + xOffs, y + yOffs);

	}

	/**
	 * Top-anchored values keep 0. Example: base height 80 and overlay height 20 give 30 for the
	 * centered values and 60 for the bottom ones.
	 */
	private static int alignY(Bitmap base, Bitmap overlay, Alignment align) {
		int offset = 0;
		if (align.equals(Alignment.CenterRight)
				|| align.equals(Alignment.Center)
				|| align.equals(Alignment.CenterLeft)) {
			offset = (base.getHeight() - overlay.getHeight()) / 2;
		}
		if (align.equals(Alignment.BottomCenter)
				|| align.equals(Alignment.BottomLeft)
				|| align.equals(Alignment.BottomRight)) {
			offset = base.getHeight() - overlay.getHeight();
		}

		return offset;
	}
}
