/*
 * Draws the pet's resting two-frame loop and never ends on its own. running stays true and
 * queueNext does nothing, so this effect holds the widget until something else calls setEffect.
 * Each draw reloads the pet for the renderer's widget to choose its frames.
 */
package com.solvonex.widgets.digipet.effect;

import android.graphics.Bitmap;

import com.solvonex.widgets.digipet.Alignment;
import com.solvonex.widgets.digipet.BitmapComposer;
import com.solvonex.widgets.digipet.MediaCache;
import com.solvonex.widgets.digipet.Pet;
import com.solvonex.widgets.digipet.PetWidgetApp;
import com.solvonex.widgets.digipet.SpriteSet;

public class StateEffect implements Effect {
	
	Pet pet;
	private boolean running = true;
	private int frameIndex;
	private int petId;
	private SpriteSet sprites;
	private String frameKey;
	/**
	 * Static and shared by all instances, but reassigned at the start of every draw before it is
	 * read.
	 */
	private static String[] activeFrames;
	private static final String[] normalFrames = { "q1","q2" };
	private static final String[] alternateFrames = { "q3","q4" };
		
	public StateEffect(PetWidgetRenderer renderer, int petId, boolean sleeping) {
		this.petId = petId;
		sprites = MediaCache.getInstance().getSprite( this.petId);
		frameIndex = 0;
	}
	
	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void queueNext(PetWidgetRenderer renderer) {
	}

	@Override
	public void draw(PetWidgetRenderer renderer, Bitmap canvas) {
		pet = PetWidgetApp.getInstance().getPet( renderer.getWidgetId());
		if (pet != null) {
			// Condition 1 selects q3 and q4. Any other condition, or no pet for this widget,
			// selects q1 and q2.
			if (pet.getCondition() == 1) {
				activeFrames = alternateFrames;
			} else {
				activeFrames = normalFrames;
			}
		} else {
			activeFrames = normalFrames;
		}
		frameKey = activeFrames[frameIndex];
		BitmapComposer.drawAligned(canvas, sprites.getFrame( frameKey), Alignment.BottomCenter, 0, 0);
		// Wraps after the last frame, so with two frames the index goes 0, 1, 0.
		if (frameIndex>= activeFrames.length - 1) {
			frameIndex = 0;
		} else {
			frameIndex++;
		}

	}

	@Override
	public int getType() {
		return 1;
	}

}
