package com.symebex.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * This class returns a Typeface entity (needed to create a
 * Paint) when given an integer number that indicates the
 * wished font.
 */
public class TypefaceProvider {
	
	private static TypefaceProvider instance;

	private static String table[] = {
		"Vegur-Regular.otf",
		"Vegur-Bold.otf"
	};

	/**
	 * Static and overwritten by every constructor call. getInstance builds only once, so later
	 * contexts passed to it are ignored.
	 */
	private static Context ctx;

	public TypefaceProvider(Context ctx) {
        TypefaceProvider.ctx = ctx;
	}

	public static TypefaceProvider getInstance(Context ctx) {
		if (instance == null) {
			instance = new TypefaceProvider(ctx);
		}
		return instance;
	}

	/**
	 * Needs a prior constructor call. faceId follows the table order and loads a new Typeface on
	 * each call.
	 */
	public static Typeface getFace(int faceId) {
		return Typeface.createFromAsset(ctx.getResources().getAssets(), table[faceId]);
	}

	public static Typeface getFace(int faceId, Context ctx) {
		return Typeface.createFromAsset(ctx.getResources().getAssets(), table[faceId]);
	}

}
