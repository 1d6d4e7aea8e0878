package com.symebex.buttons;

import android.content.Context;
import android.widget.RelativeLayout;

import com.symebex.utils.Align;
import com.symebex.utils.Multiline;
import com.symebex.utils.MultilineWorker;
import com.symebex.utils.MyImageView;
import com.symebex.utils.Numpi;

/**
 * Collection of composite views builders.
 */
public class CompoundViews {

	/**
	 * Creates one box per label, each one holding an image above its text.<br>
	 * All boxes share the same width, derived from the widest label, and the same height,
	 * derived from the image ratio and the tallest label. Boxes are laid out in rows,
	 * wrapping when the screen width is exceeded.
	 * @return the created boxes */
	public static RelativeLayout[] flexibleBoxes(RelativeLayout wrapper,
			String[] txt, final float tspx,
			final float padLeftPc, final float margTopPc, final float padRightPc, final float margBottomPc,
			final int txtColor,
			int[] imgRes, final int imgWidth, final int imgHeight) {

		final int N = txt.length;
		Multiline[] multis = new Multiline[N];
		float[] widths = new float[N];
		float[] heights = new float[N];

		for (int nn = 0; nn < N; nn++) {
			MultilineWorker worker = new MultilineWorker(txt[nn]);
			// The huge bounds leave the label unconstrained, so its natural size at tspx is
			// measured.
			multis[nn] = worker.calcSmallerMulti(1_000_000, 1_000_000, tspx);
			float[] bounds = multis[nn].calcBounds();
			widths[nn] = bounds[0];
			heights[nn] = bounds[1];
		}

		// all boxes have the same width: the widest label, keeping padding into account
		int width = (int) (Numpi.max(widths) / (1 - padLeftPc - padRightPc));

		// scale the image down to the available width keeping its ratio
		int availWidth = (int) (width * (1 - padLeftPc - padRightPc));
		int ivHeight;
		// Only downscaling is done. For example, availWidth 120 and a 240x100 image give sy 0.5
		// and ivHeight 50.
		if (availWidth < imgWidth) { // scale needed
			float sy = availWidth / (float) imgWidth;
			ivHeight = (int) (imgHeight * sy);
		} else {
			ivHeight = imgHeight;
		}

		// text height with margins proportional to the line height
		int lineHeight = (int) HeightSolver.tspx_2_px(tspx, 0, 0);
		int padTop = (int) (lineHeight * margTopPc);
		int padBottom = (int) (lineHeight * margBottomPc);
		int tvHeight = (int) (Numpi.max(heights) + padTop + padBottom);

		int height = tvHeight + ivHeight;

		// The first row starts padTop down, and later rows follow one box height apart.
		int x = 0, y = padTop;
		int screenWidthPx = (int) Equalizer.screenWidthPx;
		Context ctx = wrapper.getContext();
		RelativeLayout[] out = new RelativeLayout[N];
		for (int nn = 0; nn < N; nn++) {
			RelativeLayout rl = new RelativeLayout(ctx);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
			params.leftMargin = x;
			params.topMargin = y;
			wrapper.addView(rl, params);
			new MyImageView(rl, imgRes[nn], imgWidth, imgHeight, Align.CENTER_CENTER,
					MyImageView.Scaling.ALL_VISIBLE_KEEP_RATIO, width, ivHeight, 0, 0, 0, 0, 0, 0);
			// configure text
			ViewText tv = new ViewText(ctx);
			tv.configureTxt(multis[nn].lines, //
					Align.TOP_CENTER, //
					0, padTop, 0, 0, // pads
					txtColor, //
					true, //
					new float[] { tspx });
			PlacementSpecs specs = new PlacementSpecs(tv);
			specs.setSizes(width, tvHeight);
			specs.setPosition(0, ivHeight); // text right below the image
			Placer placer = new Placer(rl);
			placer.registerPlacement(specs);

			x += width;
			// Wraps before the next box would pass the screen edge; a box wider than the screen
			// still goes in at x = 0.
			if (x + width > screenWidthPx) {
				// change row
				x = 0;
				y += height;
			}
			out[nn] = rl;
		}
		return out;
	}
}
