/*
 * Loops a two-frame pet animation, picked by variant, for three full passes and then hands over to
 * a StateEffect. The renderer calls draw once per update, and cycles counts the completed passes
 * through the chosen frame array.
 */
package com.solvonex.widgets.digipet.effect;

import android.graphics.Bitmap;

import com.solvonex.widgets.digipet.Alignment;
import com.solvonex.widgets.digipet.BitmapComposer;
import com.solvonex.widgets.digipet.MediaCache;
import com.solvonex.widgets.digipet.SpriteSet;

import java.util.Hashtable;

public class CycleEffect implements Effect {

	private int frameIndex;
	private int variant;
	private String[] frames;
	private int cycles;
	private SpriteSet sprites;
	private Hashtable cache = new Hashtable();

	private final String[] idleFrames = { "q1","q2" };
	private final String[] happyFrames = { "q3", "q4" };
	private final String[] sadFrames = { "q1","q2" };
	private final String[] flipFrames = { "q3", "q3flip" };

	private int petId;

	public CycleEffect(PetWidgetRenderer renderer, int petId, int variant) {
		this.petId = petId;
		sprites = MediaCache.getInstance().getSprite( petId);
		this.variant = variant;
		// Variants 0 to 2 pick the idle, happy and sad frames. Any other value, negatives
		// included, falls back to flipFrames.
		switch(variant) {
		case 0:
			frames = idleFrames;
			break;
		case 1:
			frames = happyFrames;
			break;
		case 2:
			frames = sadFrames;
			break;
		default:
			frames = flipFrames;
			break;
		}

		frameIndex = 0;
		cycles = 0;
	}
	@Override
	public int getType() {
		// Uses the same split as the constructor: 0, 1 and 2 give 17, 18 and 19, and every other
		// variant reports 20.
		switch(variant) {
		case 0:
			return 17;
		case 1:
			return 18;
		case 2:
			return 19;
		}
		return 20;
	}

	@Override
	public void queueNext(PetWidgetRenderer renderer) {
		renderer. setEffect( new StateEffect(renderer, petId, false));
	}

	@Override
	public void draw(PetWidgetRenderer renderer, Bitmap canvas) {
		BitmapComposer.drawAligned(canvas, sprites.getFrame( frames[frameIndex]), Alignment.BottomCenter, 0, 0);
		frameIndex++;
		if (frameIndex >= frames.length) {
			frameIndex = 0;
			cycles++;
		}

	}

	@Override
	public boolean isRunning() {
		// With two frames per array, cycles reaches 3 after six draws: draw 2 sets it to 1 and
		// draw 6 sets it to 3.
		return (cycles < 3);
	}

}
