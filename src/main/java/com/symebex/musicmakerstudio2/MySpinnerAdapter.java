/*
 * String spinner adapter that lets ArrayAdapter build or recycle each row and then sets a text
 * size and colour on it, one pair for the closed spinner and another for the drop-down list.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter whose shown item and drop-down items get their own text size (px) and colour.
 */
class MySpinnerAdapter extends ArrayAdapter<String> {

	private int textSizePx, dropTextSizePx;
	private int textColor, dropTextColor;

	MySpinnerAdapter(Context ctx, int itemLayoutRes, String[] items,
			int textSizePx, int dropTextSizePx, int textColor, int dropTextColor) {
		super(ctx, itemLayoutRes, items);
		this.textSizePx = textSizePx;
		this.dropTextSizePx = dropTextSizePx;
		this.textColor = textColor;
		this.dropTextColor = dropTextColor;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Styling is applied on every call, because a recycled convertView keeps whatever was set
		// on it before.
		View view = super.getView(position, convertView, parent);
		dress(view, textSizePx, textColor);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);
		dress(view, dropTextSizePx, dropTextColor);
		return view;
	}

	private static void dress(View view, int sizePx, int color) {
		// Rows whose layout root is not a TextView are returned unstyled.
		if (view instanceof TextView) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
			((TextView) view).setTextColor(color);
		}
	}
}
