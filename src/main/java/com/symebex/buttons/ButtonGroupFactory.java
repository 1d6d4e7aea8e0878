package com.symebex.buttons;

import android.content.Context;
import android.widget.RelativeLayout;

import com.symebex.utils.Align;
import com.symebex.utils.Multiline;
import com.symebex.utils.MultilineWorker;
import com.symebex.utils.Numpi;
import com.symebex.utils.UtilsMeasures;

import java.util.Arrays;

/**
 * Builds button groups with one of several placers, then fits label text sizes to the measured
 * button sizes.
 */
public class ButtonGroupFactory {

	/**
	 * Build a button group consisting of items arranged using {@link FlexiblePlacer flexible} strategy.
	 * If the placer reports an error and splitting is allowed, the buttons are split into two sets,
	 * each one with an extra button that switches to the other set.
	 * @see {@link FlexiblePlacer}
	 * @param client an object where touch events will be forwarded
	 * @param container the parent container {@link RelativeLayout}
	 * @param groupType the type of the group to build
	 * @param groupId the identifier of the group
	 * @param availWidthDp the available width
	 * @param availHeightDp the available height
	 * @param maxAvailHeightDp the maximum available height
	 * @param minSideDp the minimum side of the buttons
	 * @param nElems number of buttons to display
	 * @param padLeftPc left padding percentage, applied to buttons labels
	 * @param padTopPc top padding percentage, applied to buttons labels
	 * @param padRightPc right padding percentage, applied to buttons labels
	 * @param padBottomPc bottom padding percentage, applied to buttons labels
	 * @param txt strings to be placed inside buttons, may be {@code null}
	 * @param txtColor if labels are present, this is the color used to draw them
	 * @param tsMinDp the minimum allowed text size in dp
	 * @param tsMaxDp maximum text size in dp
	 * @param canSplitChildren if {@code true} the buttons may be split into 2 sets
	 * @param allowMultiline if {@code true} a button label can be split in multiple lines
	 */
	public static ButtonGroup flexible(ButtonGroupClient client, RelativeLayout container, GroupType groupType,
			int groupId,
			float availWidthDp, float availHeightDp,
			float maxAvailHeightDp, float minSideDp,
			int nElems,
			float padLeftPc, float padTopPc, float padRightPc, float padBottomPc,
			String[] txt, int txtColor,
			int tsMinDp, int tsMaxDp,
			boolean canSplitChildren, boolean allowMultiline) {
		
		Context ctx = container.getContext();
		// The minimum text size, converted to pixels, is what the placer uses to decide whether
		// the labels still fit.
		int zeroErrorTspx = (int) UtilsMeasures.dp2px(tsMinDp, ctx);
		FlexiblePlacer firstPlacer = new FlexiblePlacer(container, availWidthDp, availHeightDp,
				maxAvailHeightDp, nElems, minSideDp, allowMultiline, padLeftPc, padRightPc,
				txt, zeroErrorTspx);
		
		final FlexiblePlacer.Error error = firstPlacer.error;
		// && binds tighter than ||, so a height error blocks splitting only when minSideDp exceeds
		// maxAvailHeightDp; fewer than 4 buttons are never split.
		if (!canSplitChildren || error == FlexiblePlacer.Error.NO_ERROR //
				|| error == FlexiblePlacer.Error.ELEMENTS_NOT_TALL_ENOUGH //
				&& minSideDp > maxAvailHeightDp //
				|| nElems < 4) { // cannot split
			ViewButton[] buttons = createButtons(nElems, ctx);
			final ButtonGroup group = new ButtonGroup(groupType, groupId, client, buttons);
			group.setPlacer(firstPlacer);
			// Text size can be fitted right away because the placer has already solved the layout
			// in its constructor.
			configureTxt(group, txtColor, txt, allowMultiline, Align.CENTER_CENTER, padLeftPc, padTopPc, padRightPc, padBottomPc,
					tsMinDp, tsMaxDp, nElems, ctx, firstPlacer);
			return group;
		}
		
		// split into two sets, each with an extra button switching set
		String[] labels = null;
		// These stay null when txt is null, so the placers solve without labels and configureTxt
		// then skips text.
		String[] txt_1 = null, txt_2 = null;
		
		// Set 1 gets the odd element. For example, nElems = 5 gives 3 and 2 here, {4, 3} with
		// switch buttons, 7 buttons in all, auxBtnsPos {3, 6} and labels t0 t1 t2 "1/2" t3 t4
		// "2/2".
		int nElemsSet1 = (int) Math.ceil(nElems * 0.5f);
		int nElemsSet2 = nElems - nElemsSet1;
		if (txt != null) {
			String[] txt_1_clean = Arrays.copyOfRange(txt, 0, nElemsSet1);
			String[] txt_2_clean = Arrays.copyOfRange(txt, nElemsSet1, nElems);
			txt_1 = Numpi.concat(txt_1_clean, "1/2");
			txt_2 = Numpi.concat(txt_2_clean, "2/2");
			labels = Numpi.concat(txt_1, txt_2);
		}
		int[] totalNElems = new int[] { nElemsSet1 + 1, nElemsSet2 + 1 }; // each set includes its switch button
		FlexiblePlacer placer1 = firstPlacer;
		// The first placer is reused and solved again for set 1 only, so its earlier error no
		// longer applies.
		placer1.solve(totalNElems[0], txt_1);
		FlexiblePlacer placer2 = new FlexiblePlacer(container, availWidthDp, availHeightDp,
				maxAvailHeightDp, totalNElems[1], minSideDp, allowMultiline, padLeftPc, padRightPc, txt_2,
				zeroErrorTspx);
		
		FlexiblePlacer[] flexPlacers = new FlexiblePlacer[] { placer1, placer2 };
		
		int fullNElems = totalNElems[0] + totalNElems[1];
		ViewButton[] buttons = createButtons(fullNElems, ctx);
		// Each switch button is the last one of its set: index nElemsSet1 closes set 1, and the
		// last index closes set 2.
		int[] auxBtnsPos = new int[] { nElemsSet1, fullNElems - 1 };
		final ButtonGroupSplit splitGroup = new ButtonGroupSplit(groupType, groupId, client, buttons, auxBtnsPos);
		splitGroup.setPlacers(flexPlacers);
		// totalNElems[0] marks where set 2 starts in labels, so calcMultis knows which placer
		// sizes each label.
		configureTxt(splitGroup, txtColor, labels, allowMultiline, Align.CENTER_CENTER, padLeftPc, padTopPc, padRightPc, padBottomPc,
				tsMinDp, tsMaxDp, totalNElems[0], ctx, placer1, placer2);
		return splitGroup;
	}

	/**
	 * Create a table view using {@link GridPlacer} engine
	 * @see {@link GridPlacer}
	 * @param client an object where touch events will be forwarded
	 * @param wrapper the parent container {@link RelativeLayout}
	 * @param groupType the type of the group to build
	 * @param groupId the identifier of the group
	 * @param nRows number of rows
	 * @param nCols number of columns
	 * @param rowDim sizes for rows
	 * @param colDim sizes for columns
	 * @param hPaddingDim horizontal padding
	 * @param vPaddingDim vertical padding
	 * @param align label position inside buttons
	 * @param padLeftPc left padding percentage, applied to buttons labels
	 * @param padTopPc top padding percentage, applied to buttons labels
	 * @param padRightPc right padding percentage, applied to buttons labels
	 * @param padBottomPc bottom padding percentage, applied to buttons labels
	 * @param txt strings to be placed inside buttons
	 * @param txtColor the color used to draw the labels
	 * @param minScale the minimum allowed text size in relative scale for all labels in all buttons
	 * @param maxScale maximum text size in relative scale
	 * @param asyncCallback if {@code true} the client, an {@link AsyncButtonGroupClient}, is notified when the group is ready
	 */
	public static ButtonGroup table(ButtonGroupClient client, RelativeLayout wrapper, GroupType groupType,
			final int groupId, int nRows, int nCols,
			Dim rowDim, Dim colDim, Dim hPaddingDim, Dim vPaddingDim,
			Align align,
			float padLeftPc, float padTopPc, float padRightPc, float padBottomPc,
			String[] txt, int txtColor, float minScale, float maxScale, boolean asyncCallback) {
		Context ctx = wrapper.getContext();
		// txt must not be null: its length sets the number of buttons.
		final int N = txt.length;
		ViewButton[] buttons = createButtons(N, ctx);

		final ButtonGroup group = new ButtonGroup(groupType, groupId, client, buttons);

		final GridPlacer tPlacer;
		// With both sizes in pixels the total grid size is known up front. Otherwise the placer
		// works it out during measure.
		if (rowDim.isPx() && colDim.isPx()) {// sizes known in pixels
			tPlacer = new GridPlacer(wrapper, (int) (colDim.input * nCols), (int) (rowDim.input * nRows));
		} else {
			tPlacer = new GridPlacer(wrapper);
			// sizes will be determined later
		}
		final GridPlacer placer = tPlacer;
		placer.setRows(nRows, rowDim);
		placer.setCols(nCols, colDim);
		placer.setHorizPadding(hPaddingDim);
		placer.setVertPadding(vPaddingDim);
		// Text can only be fitted once cell sizes are known, so it is configured from the
		// measurement callback.
		placer.setOnMeasuredSizesListener(new MeasuredSizesListener() {
			@Override
			public void onMeasuredSizes() {
				final float minTsdp = Equalizer.tsdp(minScale);
				final float maxTsdp = Equalizer.tsdp(maxScale);
				configureTxt(group, txtColor, txt, false, align, padLeftPc, padTopPc, padRightPc, padBottomPc, minTsdp,
						maxTsdp, N, ctx, placer);
				// When asyncCallback is true, client must be an AsyncButtonGroupClient, or the
				// cast throws.
				if (asyncCallback) {
					((AsyncButtonGroupClient) client).onGroupReady(groupId);
				}
			}
		});
		placer.measure();
		group.setPlacer(placer);
		return group;
	}

	/**
	 * Create a vertical menu view using {@link VerticalPlacer} engine.
	 * @see {@link VerticalPlacer}
	 * @param client an object where touch events will be forwarded
	 * @param wrapper the parent container {@link RelativeLayout}
	 * @param groupType the type of the group to build
	 * @param groupId the identifier of the group
	 * @param colDim size of the column
	 * @param rowDim sizes of cells
	 * @param vPaddingDim vertical padding
	 * @param align label position inside buttons
	 * @param padLeftPc left padding percentage, applied to buttons labels
	 * @param padTopPc top padding percentage, applied to buttons labels
	 * @param padRightPc right padding percentage, applied to buttons labels
	 * @param padBottomPc bottom padding percentage, applied to buttons labels
	 * @param txt strings to be placed inside buttons
	 * @param txtColor the color used to draw the labels
	 * @param minScale the minimum allowed text size in relative scale for all labels in all buttons
	 * @param maxScale maximum text size in relative scale
	 */
	public static ButtonGroup vertical(ButtonGroupClient client, RelativeLayout wrapper, GroupType groupType,
			final int groupId,
			Dim colDim, Dim rowDim, Dim vPaddingDim,
			Align align,
			float padLeftPc, float padTopPc, float padRightPc, float padBottomPc,
			String[] txt, int txtColor, float minScale, float maxScale) {
		Context ctx = wrapper.getContext();
		final int N = txt.length;
		ViewButton[] buttons = createButtons(N, ctx);
		final ButtonGroup group = new ButtonGroup(groupType, groupId, client, buttons);

		final VerticalPlacer tPlacer;
		if (rowDim.isPx() && colDim.isPx()) {
			// The column is one cell wide and N rows high.
			tPlacer = new VerticalPlacer(wrapper, (int) colDim.input, (int) (rowDim.input * N));
		} else {
			tPlacer = new VerticalPlacer(wrapper);// sizes will be determined later
		}
		final VerticalPlacer placer = tPlacer;
		placer.setCol(colDim);
		placer.setRows(N, rowDim);
		placer.setVertPadding(vPaddingDim);
		// Text size bounds are truncated to whole dp here, unlike in table.
		final int minTsdp = (int) Equalizer.tsdp(minScale);
		final int maxTsdp = (int) Equalizer.tsdp(maxScale);
		placer.setOnMeasuredSizesListener(new MeasuredSizesListener() {
			@Override
			public void onMeasuredSizes() {
				configureTxt(group, txtColor, txt, false, align, padLeftPc, padTopPc, padRightPc, padBottomPc, minTsdp,
						maxTsdp, N, ctx, placer);
			}
		});
		placer.measure();
		group.setPlacer(placer);
		return group;
	}

	/** Create a group placed by a {@link FloatingPlacer}, with text size given by {@code scale}.
	 */
	public static ButtonGroup floating(ButtonGroupClient client, RelativeLayout wrapper, GroupType groupType,
			int groupId,
			int hMarginPx, int vMarginPx,
			Align align,
			float padLeftPc, float padTopPc, float padRightPc, float padBottomPc,
			String[] txt, int txtColor, float scale) {
		Context ctx = wrapper.getContext();
		final int N = txt.length;
		ViewButton[] buttons = createButtons(N, ctx);

		ButtonGroup group = new ButtonGroup(groupType, groupId, client, buttons);

		// The text size comes straight from scale, and the button height follows from it plus the
		// top and bottom padding.
		float tspx = Equalizer.tspx(scale, ctx);
		int h = (int) HeightSolver.tspx_2_px(tspx, padTopPc, padBottomPc);

		FloatingPlacer placer = new FloatingPlacer(wrapper, tspx);
		placer.setViewHeightPx(h);
		placer.setHMarginPx(hMarginPx);
		placer.setVMarginPx(vMarginPx);
		// Widths are measured from the labels at this fixed text size, so no per-button fitting is
		// needed.
		placer.measure(txt, padLeftPc, padRightPc);

		group.configureTxt(txt, align, false, padLeftPc, padTopPc, padRightPc, padBottomPc, txtColor, tspx);
		group.setPlacer(placer);
		return group;
	}

	// -------------------------------------------------------------------------
	// AUXPIÑOLIS
	// -------------------------------------------------------------------------

	private static ViewButton[] createButtons(int N, Context ctx) {
		// N = 0 yields an empty array.
		ViewButton[] buttons = new ViewButton[N];
		for (int nn = 0; nn < N; nn++) {
			buttons[nn] = new ViewButton(ctx);
		}
		return buttons;
	}

	private static void configureTxt(final ButtonGroup group, int txtColor, final String[] labels,
			final boolean allowMultiline,
			final Align align,
			final float padLeftPc, final float padTopPc, final float padRightPc, final float padBottomPc,
			final float tsMinDp, final float tsMaxDp, final int nButtons, Context ctx, GroupPlacer... placers) {
		if (labels != null) {
			Multiline[] multis = //
			calcMultis(labels, allowMultiline, padLeftPc, padTopPc, padRightPc, padBottomPc, tsMinDp, tsMaxDp, nButtons,
					ctx, placers);
			// All labels share the smallest fitted size, truncated to whole pixels, so no label
			// overflows its button.
			int tspx = calcMinTs(multis);
			group.configureTxt(multis, align, allowMultiline, padLeftPc, padTopPc, padRightPc, padBottomPc, txtColor, tspx);
		}
	}

	private static void configureTxt(final ButtonGroup group, int txtColor, final String[] labels,
			final boolean allowMultiline,
			final Align align,
			final float padLeftPc, final float padTopPc, final float padRightPc, final float padBottomPc,
			final float tspx) {
		if (labels != null) {
			group.configureTxt(labels, align, allowMultiline, padLeftPc, padTopPc, padRightPc, padBottomPc, txtColor, tspx);
		}
	}

	private static Multiline[] calcMultis(String[] labels, boolean allowMultiline, final float padLeftPc, final float padTopPc,
			final float padRightPc, final float padBottomPc, final float tsMinDp, final float tsMaxDp,
			final int nFirstSet, Context ctx, GroupPlacer[] placers) {
		int nLabels = labels.length;
		Multiline[] multis = new Multiline[nLabels];
		// Labels of set 1 take sizes from placers[0]; the rest take them from placers[1].
		for (int nn = 0; nn < nLabels; nn++) {
			String label = labels[nn];
			int set = nn < nFirstSet ? 0 : 1;
			// nn % nFirstSet gives the index inside set 2. This works because the ceil split keeps
			// set 2 no larger than set 1; for example, nFirstSet = 4 maps labels 4..6 to 0..2. For
			// one set, nFirstSet covers every label and the index is nn.
			int[] sizes = placers[set].sizesOf(nn % nFirstSet);
			if (allowMultiline) {
				multis[nn] = MultilineWorker.calcMultilineWithMaxTextSize(label, sizes[0], sizes[1], padLeftPc,
						padTopPc, padRightPc, padBottomPc, tsMinDp, tsMaxDp, ctx);
			} else {
				float tspx = UtilsMeasures.autoFitTS_px_minmax_dp(sizes[0], sizes[1], padLeftPc, padTopPc, padRightPc,
						padBottomPc, tsMinDp, tsMaxDp, label, ctx);
				// A single-line label keeps its own fitted size, and calcMinTs levels the sizes
				// afterwards.
				multis[nn] = new Multiline(new String[] { label }, tspx);
			}
		}
		return multis;
	}

	private static Multiline[] calcMultis(String[] labels, boolean allowMultiline, final float tspx) {
		int nLabels = labels.length;
		Multiline[] multis = new Multiline[nLabels];
		for (int nn = 0; nn < nLabels; nn++) {
			String label = labels[nn];
			if (!allowMultiline) {
				multis[nn] = new Multiline(new String[] { label }, tspx);
			}
		}
		return multis;
	}

	private static int calcMinTs(Multiline[] multis) {
		float[] tspxs = new float[multis.length];
		for (int nn = 0; nn < multis.length; nn++) {
			tspxs[nn] = multis[nn].tspx;
		}
		return (int) Numpi.min(tspxs);
	}
}
