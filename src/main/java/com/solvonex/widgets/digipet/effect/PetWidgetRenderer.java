/*
 * Renders one home-screen widget per updateWidget call. It clears a shared bitmap and draws bugs
 * when the current effect counts as alive. It then lets the effect draw the pet, pushes the bitmap
 * and a rotating weather icon to the widget, and asks a finished effect for its successor.
 * setEffect must run before the first updateWidget, because the effect is used without a null
 * check.
 */
package com.solvonex.widgets.digipet.effect;

import weather.WeatherInfo;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.kcinapp.plantme.R;
import com.solvonex.widgets.digipet.Alignment;
import com.solvonex.widgets.digipet.BitmapComposer;
import com.solvonex.widgets.digipet.PetWidgetApp;
import com.solvonex.widgets.digipet.util.PetUtils;
import com.solvonex.widgets.digipet.util.WeatherIcons;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Random;
import java.util.Set;

public class PetWidgetRenderer {

	private Context context;
	private int areaWidth;
	private int areaHeight;
	private float density;
	private Effect effect;
	private volatile Set pendingEffects;

	/**
	 * Returns -1 while no effect is set.
	 */
	public int getEffectType() {
		return (effect != null ? effect.getType() : -1);
	}

	public PetWidgetRenderer(Context context, int widgetId, int petId) {
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics( dm);
		this.context = context;
		this.density = dm.density;
		// The drawing area's size comes from dimension resources, in pixels. The width is also
		// copied into the static sharedWidth.
		this.areaWidth = context.getResources().getDimensionPixelOffset(R.dimen.move_area_width);
		this.areaHeight = context.getResources().getDimensionPixelOffset(R.dimen.move_area_height);
		sharedWidth = areaWidth;
		pendingEffects = new HashSet();
		this.widgetId = widgetId;
		this.weatherIndex = 0;
	}

	/**
	 * Static, so every renderer in the process draws into one bitmap, sized by whichever renderer
	 * updates first.
	 */
	private static Bitmap canvasBitmap;

	private Hashtable bitmapCache = new Hashtable();
	private Hashtable offsetCache = new Hashtable();

	private static int sharedWidth;
	private static int bitmapCounter = 0;
	private Random random = new Random();
	private int bugFrameIndex = 0;
	private int widgetId;
	private int weatherIndex;
	private int weatherIconRes;
	
	private static int[] bugFrames = {
		R.drawable.bug_1_1, R.drawable.bug_1_2
	};

	private void drawBugs(Bitmap canvas) {
		// One bug is drawn for each poop the pet has. All bugs use the same frame within a call,
		// and the frame alternates between the two bug images on each call.
		int poop = ((PetWidgetApp) context.getApplicationContext()).getPet( widgetId).getPoops();
		Bitmap bug  = (Bitmap)bitmapCache.get( bugFrames[bugFrameIndex]);
		if (bug == null) {
			bug = BitmapFactory.decodeResource(getContext().getResources(), bugFrames[bugFrameIndex]);
			bitmapCache.put( bugFrames[bugFrameIndex], bug);
		}
		Integer offset;
		for (int i = 0; i < poop; i++) {
			// each bug keeps the random horizontal position it got first
			offset = (Integer)offsetCache.get( i);
			if (offset == null) {
				// nextInt needs a positive bound, so areaWidth must exceed 60. The offsets then
				// fall in 0 to areaWidth-61.
				offset = random.nextInt( areaWidth - 60);
				offsetCache.put( i, offset);
			}
			BitmapComposer.drawAligned(canvas, bug, Alignment.BottomLeft, offset, 0);
		}
		bugFrameIndex++;
		bugFrameIndex %= bugFrames.length;
	}

	public Context getContext() {
		// Returns the application singleton rather than the context passed to the constructor.
		return PetWidgetApp.getInstance();
	}

	@SuppressLint("NewApi")
	public void updateWidget(RemoteViews widgetView, WeatherInfo data) {
		// When the caller passes no RemoteViews, a fresh one is built from the widget layout.
		if (widgetView == null) {
			widgetView = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.digipet_widget);
		}

		if (canvasBitmap == null) {
			canvasBitmap = Bitmap.createBitmap(areaWidth, areaHeight, Bitmap.Config.ARGB_8888);
		} else {
			canvasBitmap.eraseColor(android.graphics.Color.TRANSPARENT);
		}
		Bitmap canvas = canvasBitmap;

		if (PetUtils.isAlive( effect.getType())) {
			drawBugs(canvas);
		}

		effect.draw(this, canvas);
		widgetView.setImageViewBitmap( R.id.move_area, canvas);
		
		if (data != null) {
			int[] weatherIcons;
			
			// When getCode() returns 3200, the icon set comes from the first forecast day instead.
			if (data.getCode() != 3200) {
				weatherIcons = WeatherIcons.getIcons(data.getCode());
			} else {
				weatherIcons = WeatherIcons.getIcons(data.getForecast1().getCode());
			}
			
			// The index advances before it is read, so the first call shows icon 1. With a
			// three-icon set the sequence is 1, 2, 0, 1, and a one-icon set wraps straight to 0.
			weatherIndex++;
			if (weatherIndex >= weatherIcons.length) {
				weatherIndex = 0;
			}
			weatherIconRes = weatherIcons[weatherIndex];
			widgetView.setImageViewResource(R.id.weather_area, weatherIconRes);
		}

		AppWidgetManager.getInstance(context.getApplicationContext()).updateAppWidget( widgetId, widgetView);
		
		// A finished effect chooses its successor only while pendingEffects is empty, and the new
		// effect is first drawn on the next call.
		if (!effect.isRunning() && pendingEffects.size() <= 0) {
			effect.queueNext( this);
		}
	}

	public void setEffect(Effect effect) {
		this.effect = effect;
	}

	public float getDensity() {
		return density;
	}

	public int getWidgetId() {
		return widgetId;
	}

}
