/*
 * Lazily loads and caches pet media from one process-wide instance: sprite frames read from the
 * asset folder gfx/<petId>, MediaPlayer objects, and SoundPool sound ids keyed by resource id.
 * getInstance builds the instance on first use, and init reads the move-area size from
 * PetWidgetApp, so the app instance must exist before that first call. Each sprite frame is scaled
 * to fit the move area and stored twice, plain and mirrored. A sound plays from onLoadComplete
 * right after its first load, and directly from the cache on later requests.
 */
package com.solvonex.widgets.digipet;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import com.kcinapp.plantme.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import junit.framework.Assert;

public class MediaCache implements SoundPool.OnLoadCompleteListener {

	private SoundPool soundPool = null;
	private static MediaCache instance; // singleton instance

	private Resources resources;
	private float density;
	private Hashtable players = new Hashtable();
	private Hashtable sprites = new Hashtable();
	private Hashtable mediaTable = new Hashtable();
	/**
	 * Maps a resource id to the id returned by SoundPool.load; the entry is stored as soon as
	 * loading starts.
	 */
	private Hashtable soundIds = new Hashtable();
	/**
	 * Move-area size in pixels, set by init and read by scaleFactor.
	 */
	private static int areaWidth;
	private static int areaHeight;

	private MediaCache() {
		// dummy, prevent instantiation from outside
	}

	/**
	 * Matches the scaled frame to the area's height when the area is wider than tall, and to its
	 * width otherwise. Example: area 300x200 and source 600x400 give factor 2, so the frame
	 * becomes 300x200.
	 */
	private float scaleFactor(Bitmap src) {
		return (areaWidth > areaHeight) ? ((float) src.getHeight() / (float) areaHeight) : ((float) src.getWidth() / (float) areaWidth);
	}

	/**
	 * Returns null when the asset can't be opened (the error is logged) or can't be decoded.
	 */
	private static Bitmap loadAsset(Context context, String filename) {
		AssetManager mgr = context.getAssets();
		Bitmap bitmap = null;
		try {
			InputStream open = mgr.open(filename);
			bitmap = BitmapFactory.decodeStream(open);
			open.close();
		} catch (IOException e) {
			Log.e("MediaAssets", e.toString());
		}
		return bitmap;
	}

	/**
	 * Scales through a matrix with filtering, so the result is roughly w by h pixels; null input
	 * gives null. Example: 600x400 to 300x200 uses scale 0.5 on both axes.
	 */
	public static Bitmap scaleBitmap(Bitmap bm, float w, float h) {
		Bitmap resizedBitmap;

		if (bm == null) {
			resizedBitmap = null;
		} else {

			int width = bm.getWidth();
			int height = bm.getHeight();

			/*
			 * we're going to scale these dudes down so we can
			 * calculate the 'scale' to be used in the matrix
			 */
			float scaleWidth = w / width;
			float scaleHeight = h / height;

			Matrix matrix = new Matrix();

			// resize the bit map
			matrix.postScale(scaleWidth, scaleHeight);

			// recreate the new Bitmap and set it back
			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

		}

		return resizedBitmap;

	}

	/**
	 * The first call creates the instance and runs init exactly once.
	 */
	public static MediaCache getInstance() {
		if (instance == null) {
			instance = new MediaCache();
			instance.init();
		}
		return instance;
	}

	/**
	 * When ext is null, the full listing is returned unfiltered; if listing throws, the trace is
	 * printed and null is returned.
	 */
	public static String[] listAssets(Context context, String path, String ext) {
		Assert.assertNotNull(context);
		String[] files = null;
		try {
			files = context.getAssets().list(path);
			if (ext == null || ext == "") {
				return files;
			} else {
				final List<String> actual = new ArrayList<String>();
				for (final String file : files) {
					if (file.endsWith(ext)) {
						actual.add(file);
					}
				}
				files = actual.toArray(new String[actual.size()]);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return files;
	}

	/**
	 * The SoundPool allows ten streams at once on the music stream and reports finished loads to
	 * this object's onLoadComplete.
	 */
	private void init() {

		Context context = PetWidgetApp.getInstance();
		this.resources = context.getResources();
		this.density = PetWidgetApp.getDisplayMetrics().density;
		areaWidth = context.getResources().getDimensionPixelOffset(R.dimen.move_area_width);
		areaHeight = context.getResources().getDimensionPixelOffset(R.dimen.move_area_height);

		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(this);

	}

	/**
	 * Any failure here, such as an asset that can't be decoded and so makes scaleFactor throw,
	 * propagates to getSprite, which answers with the empty set.
	 */
	private SpriteSet loadSpriteSet(int petId) {

		// now load the image
		PetWidgetApp context = PetWidgetApp.getInstance();
		String assetDir = "gfx" + File.separator + String.valueOf(petId);
		String[] files = listAssets(context, assetDir, "png");
		Hashtable frames = new Hashtable();

		for (int i = 0; i < files.length; i++) {
			Bitmap bitmap = loadAsset(context, assetDir + File.separator + files[i]);

			float factor = scaleFactor(bitmap);
			Log.d("MediaAssets", "factor  = " + factor);

			Log.d("MediaAssets", "files[i]  = " + files[i]);

			// scale the actual bitmap to the move area
			float fWidth = bitmap.getWidth() / factor;
			float fHeight = bitmap.getHeight() / factor;
			Bitmap resizedBitmap = scaleBitmap(bitmap, fWidth, fHeight);

			//now lets cache it!
			frames.put(files[i].replace(".png", ""), resizedBitmap);

			Matrix m = new Matrix();
			// A horizontal scale of -1 mirrors the frame across its vertical axis; it is stored
			// under the frame name plus "flip".
			m.preScale(-1, 1);
			Bitmap flipped = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), m, false);

			//Flip and store in cache
			frames.put(files[i].replace(".png", "") + "flip", flipped);

		}

		return new SpriteSet(frames);
	}

	private MediaPlayer createPlayer(int mediaId) {
		Context context = PetWidgetApp.getInstance();
		return MediaPlayer.create(context, mediaId);
	}

	/**
	 * Reads one frame unscaled and uncached; returns null if it can't be loaded.
	 */
	public Bitmap getBitmap(int petId, String name) {
		Context context = PetWidgetApp.getInstance();
		String assetDir = "gfx" + File.separator + String.valueOf(petId);
		String filename = name + ".png";
		return loadAsset(context, assetDir + File.separator + filename);
	}

	/**
	 * Successful loads are cached per id; when loading throws, SpriteSet.EMPTY is returned but not
	 * cached, so the next call tries again.
	 */
	public SpriteSet getSprite(int id) {
		SpriteSet set = (SpriteSet) sprites.get(id);
		if (set == null) {
			try {
				// Do a Lazy load!
				long time = System.currentTimeMillis();
				set = loadSpriteSet(id);
				sprites.put(id, set);
				long difference = System.currentTimeMillis() - time;
				Log.d("MediaAssets", difference + " lazy load " + id);
			} catch (Exception e) {
				set = SpriteSet.EMPTY;
			}
		}
		return set;
	}

	/**
	 * If creation throws or returns null, Hashtable rejects the null value, the catch returns
	 * null, and nothing is cached, so the next call retries.
	 */
	public MediaPlayer getPlayer(int id) {
		MediaPlayer player = (MediaPlayer) players.get(id);
		if (player == null) {

			try {
				player = createPlayer(id);
				players.put(id, player);
			} catch (Exception e) {
				player = null;
			}
		}
		return player;

	}

	/**
	 * The first call for an id only starts loading, and onLoadComplete plays it. Later calls play
	 * the cached id at volume 0.6 on both channels, priority 1, no loop, normal rate. A load that
	 * throws is ignored and nothing is cached.
	 */
	public void playSound(final int id) {

		Integer soundId = (Integer) soundIds.get(id);
		if (soundId == null) {

			try {

				Integer result = soundPool.load(PetWidgetApp.getInstance(), id, 1);
				soundIds.put(id, result);

			} catch (Exception e) {
			}

		} else {

			//If the sound is already cached . . We will play it.  
			soundPool.play(soundId, .6f, .6f, 1, 0, 1f);
		}

	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int id, int status) {
		// Status 0 marks a successful load; the sample then plays with the same settings playSound
		// uses.
		if (status == 0) {

			soundPool.play(id, .6f, .6f, 1, 0, 1f);

		}
	}
}
