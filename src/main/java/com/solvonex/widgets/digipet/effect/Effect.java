/*
 * The renderer draws an effect on each update, polls isRunning, then calls queueNext to hand over.
 */
package com.solvonex.widgets.digipet.effect;

import android.graphics.Bitmap;

public interface Effect {
	
	public int getType();
	
	public void queueNext(PetWidgetRenderer renderer);

	public void draw(PetWidgetRenderer renderer, Bitmap canvas);
	
	public boolean isRunning();
	
}
