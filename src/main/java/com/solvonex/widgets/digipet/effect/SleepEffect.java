/*
 * Shows the pet asleep or waking and then hands over to a StateEffect. A two-frame pet animation
 * is drawn at the bottom, with a two-frame Z overlay at the left edge. The sleeping flag chooses
 * the pet frames, the Z bitmaps and the reported type together.
 */
package com.solvonex.widgets.digipet.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.Alignment;
import com.solvonex.widgets.digipet.BitmapComposer;
import com.solvonex.widgets.digipet.MediaCache;
import com.solvonex.widgets.digipet.SpriteSet;

import java.util.Hashtable;

public class SleepEffect implements Effect {

	private SpriteSet sprites;
	/**
	 * A per-instance cache of decoded Z bitmaps, keyed by resource id, so each bitmap is decoded
	 * once per effect.
	 */
	private Hashtable bitmapCache = new Hashtable();
	private final String[] sleepFrames = { "q9","q10" };
	private final String[] wakeFrames = { "q11","q12" };
	private final int[] zFrames = { R.drawable.z1, R.drawable.z3 };
	private final int[] zFramesWhite = { R.drawable.z1_w, R.drawable.z3_w };
	
	private int frameCount;
	private int frameIndex;
	private int resIds[];
	private int frameStep;
	private int loopCount;
	private String[] frames;
	private boolean sleeping = true;
	private int petId;

	public SleepEffect(PetWidgetRenderer renderer, int petId, boolean sleeping) {
		this.petId = petId;
		sprites = MediaCache.getInstance().getSprite( petId);
		this.sleeping = sleeping;
		if (sleeping) {
			this.frameCount = this.sleepFrames.length;
			frames = sleepFrames;
			resIds = zFrames;
		} else {
			this.frameCount = this.wakeFrames.length;
			frames = wakeFrames;
			resIds = zFramesWhite;
		}
		frameIndex = 0;
		frameStep = 0;
		loopCount = 0;
	}
	
	@Override
	public int getType() {
		// Reports 5 while sleeping and 6 while waking.
		return (this.sleeping ? 5 : 6);
	}

	@Override
	public void queueNext(PetWidgetRenderer renderer) {
		renderer.setEffect( new StateEffect(renderer, petId, false));
	}

	@Override
	public void draw(PetWidgetRenderer renderer, Bitmap canvas) {
		BitmapComposer.drawAligned(canvas, sprites.getFrame( frames[frameStep]), Alignment.BottomCenter, 0, 0);

		int id = resIds[frameIndex];
		Bitmap zbitmap = (Bitmap)bitmapCache.get( id);
		if (zbitmap == null) {
			zbitmap = BitmapFactory.decodeResource(renderer.getContext().getResources(), id);
			bitmapCache.put( id, zbitmap);
		}
		// frameStep and frameIndex wrap independently. Both arrays hold two entries, so the pet
		// frames and the Z frames change together.
		BitmapComposer.drawAligned(canvas, zbitmap, Alignment.CenterLeft, 0, 25);
		frameStep++;
		frameIndex++;
		if (frameStep >= frameCount) frameStep = 0;
		if (frameIndex >= resIds.length) {
			frameIndex = 0;
		}
	}

	@Override
	public boolean isRunning() {
		// Reports running while loopCount stays below 5.
		return (loopCount < 5);
	}

}
