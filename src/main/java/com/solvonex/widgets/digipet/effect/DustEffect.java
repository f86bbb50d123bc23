/*
 * Draws the pet in frame q1 with four randomly chosen dust overlays scattered over it. After six
 * draws it switches to a StateEffect created with true. Dust bitmaps are decoded once and kept in
 * a static cache that all instances share.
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
import java.util.Random;

public class DustEffect implements Effect {

	private SpriteSet sprites;
	private Bitmap current;
	private float density;
	private static final int[] dustFrames = {
		R.drawable.dust_1,
		R.drawable.dust_2,
		R.drawable.dust_3,
		R.drawable.dust_4
	};
	private Random random;
	/**
	 * Static and keyed by resource id, so decoded dust bitmaps outlive any one effect and later
	 * instances reuse them.
	 */
	private static final Hashtable bitmapCache = new Hashtable();
	private int frameCount;
	private boolean running = true;
	private int currentResId;
	private int petId;

	public DustEffect(PetWidgetRenderer renderer, int petId) {
		this.petId = petId;
		sprites = MediaCache.getInstance().getSprite( this.petId);
		density = renderer.getDensity();
		random = new Random();
	}

	@Override
	public int getType() {
		return 12;
	}

	@Override
	public void queueNext(PetWidgetRenderer renderer) {
		renderer.setEffect( new StateEffect(renderer, petId, true));
	}

	@Override
	public void draw(PetWidgetRenderer renderer, Bitmap canvas) {
		int dusts = 4;
		int x = 0, y = 0;

		// The pet frame is drawn first so that the dust lands on top of it.
		current = sprites.getFrame( "q1");
		BitmapComposer.drawAligned(canvas, current, Alignment.BottomCenter, 0, 0);

		for (int i = 0; i < dusts; i++) {
			int frame = random.nextInt( dustFrames.length);
			currentResId = dustFrames[frame];
			current = (Bitmap)bitmapCache.get( currentResId);
			if (current == null) {
				current = BitmapFactory.decodeResource(renderer.getContext().getResources(), currentResId);
				bitmapCache.put( currentResId, current);
			}
			// nextInt(151) gives an x of 0 to 150, and nextInt(51) plus 20 gives a y of 20 to 70.
			x = random.nextInt( 151);
			y = random.nextInt( 51);
			y += 20;
			BitmapComposer.drawOverlay(canvas, current, x, y);
		}
		frameCount++;
		// frameCount reaches 6 on the sixth draw, the first value above 5, so running turns false
		// after six draws.
		if (frameCount > 5) {
			running = false;
		}
	}

	@Override
	public boolean isRunning() {
		return running;
	}
}
