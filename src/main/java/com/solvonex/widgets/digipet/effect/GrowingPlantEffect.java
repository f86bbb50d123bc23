/*
 * Animates a plant growing. A bottom sprite cycles through four frames while the matching top
 * sprite is revealed bit by bit over about fifty draws, and after that the top is drawn whole. Its
 * queueNext does nothing, so once it stops running the renderer keeps drawing it, with the top
 * sprite complete, until another effect is set.
 */
package com.solvonex.widgets.digipet.effect;

import android.graphics.Bitmap;
import android.media.MediaPlayer;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.Alignment;
import com.solvonex.widgets.digipet.BitmapComposer;
import com.solvonex.widgets.digipet.MediaCache;
import com.solvonex.widgets.digipet.SpriteSet;

public class GrowingPlantEffect implements Effect {
	
	private boolean running = true;
	
	MediaPlayer sound = MediaCache.getInstance().getPlayer( R.raw.smb_powerup_appears);
	private int frameIndex;
	private SpriteSet sprites;
	private PetWidgetRenderer widget;
	
	/**
	 * bottomFrames and topFrames are read at the same frameIndex, so the two arrays must stay the
	 * same length.
	 */
	private static final String[] bottomFrames = { "q3", "q1", "q3", "q2" };
	private static final String[] topFrames = { "q6", "q4", "q6", "q5" };
	private static final String[] emptyFrames = { };
	private String frameKey;
	private int growStep = 0;
	
	public GrowingPlantEffect(PetWidgetRenderer renderer, int petId) {
		widget = renderer;
		sprites = MediaCache.getInstance().getSprite( petId);
		frameIndex = 0;
		growStep = 1;
	}
	
	@Override
	public void queueNext(PetWidgetRenderer renderer) {
	}

	@Override
	public void draw(PetWidgetRenderer renderer, Bitmap canvas) {
		// frameIndex wraps before it is used, so it cycles 0 to 3 across draws.
		if (frameIndex >= bottomFrames.length) {
			frameIndex = 0;
		}
		frameKey = bottomFrames[frameIndex];
		BitmapComposer.drawAligned(canvas, sprites.getFrame( frameKey), Alignment.BottomCenter, 0, 0);
		frameKey = topFrames[frameIndex];
		Bitmap grow = sprites.getFrame( frameKey);
		if (growStep > 0 && growStep < 50) {
			// only the upper part of the top sprite is shown, in proportion to growStep out of 50
			int newHeight = (int)((growStep / 50.0f) * grow.getHeight());
			// An early step on a short sprite can round down to 0. For example, a 40-pixel sprite
			// at growStep 1 gives 0.8, truncated to 0. createBitmap rejects a zero height, so that
			// draw skips the top sprite.
			if (newHeight > 0) {
				Bitmap cropped = Bitmap.createBitmap(grow, 0,0, grow.getWidth(), newHeight);
				// The negative y offset equals the height that was cut off. For example, a
				// 100-pixel sprite at growStep 10 keeps 20 rows and passes -80.
				BitmapComposer.drawAligned(canvas, cropped, Alignment.BottomCenter, 0, -(grow.getHeight() - cropped.getHeight()));
			}
		} else {
			BitmapComposer.drawAligned(canvas, grow, Alignment.BottomCenter, 0, 0);
		}
		frameIndex++;
		// The top sprite grows by one step a draw and stays whole once it reaches 50.
		if (growStep < 50) growStep++;
		else running = false;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public int getType() {
		return 0;
	}

}
