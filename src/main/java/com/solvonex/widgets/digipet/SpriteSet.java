package com.solvonex.widgets.digipet;

import android.graphics.Bitmap;

import java.util.Hashtable;

/**
 * One pet's animation frames as MediaCache loads them, keyed by frame name such as "q1" or
 * "q3flip".
 */
public class SpriteSet {

	/**
	 * The set with no frames, handed out when loading fails.
	 */
	public static final SpriteSet EMPTY = new SpriteSet(new Hashtable());

	private Hashtable frames;

	public SpriteSet(Hashtable frames) {
		this.frames = frames;
	}

	/**
	 * Returns null when the set has no frame of that name.
	 */
	public Bitmap getFrame(String name) {
		return (Bitmap) frames.get(name);
	}
}
