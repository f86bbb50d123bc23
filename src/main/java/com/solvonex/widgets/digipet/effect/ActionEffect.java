/*
 * Plays a one-off action animation and then hands over to a StateEffect. The pet alternates
 * between frames q1 and q2, and an overlay for the chosen action is drawn in the top-right corner.
 * Every second draw advances actionStep, so each overlay step spans two draws and the whole effect
 * lasts ten draws.
 */
package com.solvonex.widgets.digipet.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.Alignment;
import com.solvonex.widgets.digipet.BitmapComposer;
import com.solvonex.widgets.digipet.MediaCache;
import com.solvonex.widgets.digipet.SpriteSet;

public class ActionEffect implements Effect {
	MediaPlayer sound = MediaCache.getInstance().getPlayer( R.raw.smb_powerup_appears);
	
	private SpriteSet sprites;

	private String[] frameNames = {
		"q1","q2"
	};

	private int[]	actionAFrames =
			new int[] { R.drawable.action_a_1, R.drawable.action_a_2, R.drawable.action_a_1, R.drawable.action_a_2, 0};

	private int[]	actionBFrames =
			new int[] { R.drawable.action_b_1, R.drawable.action_b_2, R.drawable.action_b_1, R.drawable.action_b_2, 0};

	private int[]	actionCFrames =
			new int[] { R.drawable.action_c_1, R.drawable.action_c_2, R.drawable.action_c_1, R.drawable.action_c_2, 0};
	
	private int[]	waterFrames =
			new int[] { R.drawable.action_water_1, R.drawable.action_water_2, R.drawable.action_water_1, R.drawable.action_water_2, 0};
	
	/**
	 * Rows are indexed by actionType, 0 to 3. Each row ends with a 0 entry, which draw treats as
	 * no overlay, so the last step shows only the pet.
	 */
	private int[][]	framesByAction = { actionAFrames, actionBFrames, actionCFrames, waterFrames };

	private int actionType;
	private int frameIndex;
	private int actionStep;

	private int petId;

	private boolean running = true;

	private String currentFrame;

	public ActionEffect(PetWidgetRenderer renderer, int petId, int actionType) {
		this.petId = petId;
		this.actionType = actionType;
		sprites = MediaCache.getInstance().getSprite( this.petId);
		actionStep = 0;
		frameIndex = 0;
	}

	@Override
	public void queueNext(PetWidgetRenderer renderer) {
		renderer. setEffect( new StateEffect(renderer, petId, false));
	}

	@Override
	public void draw(PetWidgetRenderer renderer, Bitmap canvas) {
		currentFrame = frameNames[frameIndex];
		BitmapComposer.drawAligned(canvas, sprites.getFrame( currentFrame), Alignment.BottomCenter, 0, 0);
		// For example, actionType 3 at step 1 decodes action_water_2, while step 4 hits the
		// trailing 0 and skips the overlay. The resource is decoded again on every draw.
		if (framesByAction[actionType][actionStep] != 0) {
			BitmapComposer.drawAligned(canvas, BitmapFactory.decodeResource(renderer.getContext().getResources(), framesByAction[actionType][actionStep]), Alignment.TopRight, 0, 0);
		}
		frameIndex++;
		if (frameIndex >= 2) {
			frameIndex = 0;
			actionStep++;
		}
	}

	@Override
	public boolean isRunning() {
		// Turns false once actionStep passes the last index of its row, which is 5 for every row
		// shown here.
		return (actionStep < framesByAction[actionType].length);
	}

	@Override
	public int getType() {
		// Maps actionType 0, 1, 2 and 3 to the codes reported here; any other actionType reports
		// -1.
		switch (actionType) {
		case 0:
			return 2;

		case 1:
			return 3;

		case 2:
			return 4;
		
		case 3:
			return 21;
		}
		return -1;
	}
}
