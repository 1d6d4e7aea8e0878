/*
 * Builds one tour page in code, with no layout file: a ScrollView holds a vertical LinearLayout
 * with a bold centred title, a picture scaled to the width and a body text. All three come from
 * ActivityTour's arrays at the position stored in the arguments. create() stores that position and
 * onCreateView reads it back, so the three arrays must share indices and hold an entry for every
 * position used.
 */
package com.symebex.musicmakerstudio2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.symebex.utils.UtilsMeasures;

/**
 * One page of the tour: title, picture and text of ActivityTour at the given position.
 */
public class TourPage extends Fragment {

	private static final String ARG_POSITION = "position";

	/**
	 * The position is kept in the arguments, so a page recreated by the pager shows the same one.
	 */
	public static Fragment create(int position, Activity activity) {
		TourPage page = new TourPage();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		page.setArguments(args);
		return page;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fails if the page was made without create(), since getArguments() would then be null.
		int position = getArguments().getInt(ARG_POSITION);
		Context ctx = getActivity();
		// One 16 dp spacing, converted to pixels for this screen, serves both as the column's
		// padding and as the margins around the picture.
		int pad = (int) UtilsMeasures.dp2px(16, ctx);

		ScrollView scroll = new ScrollView(ctx);
		LinearLayout ll = new LinearLayout(ctx);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(pad, pad, pad, pad);
		scroll.addView(ll, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView title = new TextView(ctx);
		title.setText(ActivityTour.TITLES[position]);
		title.setTextColor(Globals.WHITE);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		title.setTypeface(null, Typeface.BOLD);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView iv = new ImageView(ctx);
		iv.setImageResource(ActivityTour.IVS[position]);
		// With adjustViewBounds, the view's height follows the image's aspect ratio at full width
		// instead of staying at the image's own height.
		iv.setAdjustViewBounds(true);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = pad;
		params.bottomMargin = pad;
		ll.addView(iv, params);

		TextView txt = new TextView(ctx);
		txt.setText(ActivityTour.TXTS[position]);
		txt.setTextColor(Globals.WHITE);
		txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		ll.addView(txt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		return scroll;
	}
}
