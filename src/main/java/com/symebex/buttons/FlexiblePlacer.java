/*
 * Lays out nElems views in a RelativeLayout as rows of one shared height, trying every row count
 * from 1 to nElems and keeping the one whose element sides fall least below minSideDp. With no
 * texts, every cell gets the same size in a regular grid. With texts, each element gets a weight
 * from its text width; a balanced partition spreads the elements over the rows, and each row is
 * scaled to span the available width. The constructor solves at once, and place adds views with
 * absolute margins from the stored rows, sizes and per-row counts, so solve must run again
 * whenever inputs change.
 */
package com.symebex.buttons;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symebex.utils.MultilineWorker;
import com.symebex.utils.Numpi;
import com.symebex.utils.SetPartitioner;
import com.symebex.utils.UtilsMeasures;

import java.util.ArrayList;

public class FlexiblePlacer implements GroupPlacer {

    private float availWidthDp;
    private float availHeightDp;
    /**
     * Height the rows may grow to when availHeightDp cannot give each row minSideDp.
     */
    private float maxAvailHeightDp;
    private float minSideDp;
    public Error error;
    protected int nElems;
    /**
     * Next free slot in views; createNewViewElement advances it and every place method resets it
     * to 0.
     */
    protected int counter;
    protected Context ctx;
    /**
     * minSideDp converted to pixels and truncated; no text weight goes below it.
     */
    private float minSidePx;
    private int elemWidthDp;
    private int elemHeightDp;
    public int elemHeightPx;
    private int elemWidthPx;
    public int[] elemWidthPxs;
    private int nRows;
    private int nCols;
    private RelativeLayout container;
    private boolean allowMultiline;
    private String[] txt;
    private float padLeftPc;
    private float padRightPc;
    private int zeroErrorTspx;
    /**
     * Pixel width each element needs, padding included; in multiline mode it is replaced by the
     * set computed for the best row count.
     */
    private float [] weights;
    private boolean useIrregularWidths;
    /**
     * Total pixels by which rows exceed the available width; 0 means every row fits.
     */
    private int bestHorizError;
    /**
     * Number of consecutive elements in each row, read in order by the width loops and
     * placeIrregular.
     */
    private ArrayList<Integer> nColsIrreg;
    public View[] views;
    private MultilineWorker[] workers;
    private static final float PADDING_VERT = 0.155f;

    public enum Error{
        ELEMENTS_NOT_WIDE_ENOUGH,
        ELEMENTS_NOT_TALL_ENOUGH,
        ELEMENTS_NOT_WIDE_AND_NOT_TALL_ENOUGH,
        NO_ERROR
    };

    public FlexiblePlacer(RelativeLayout container, float availWidthDp, float availHeightDp, float maxAvailHeightDp, int nElems,
                          float minSideDp, boolean allowMultiline, float padLeftPc, float padRightPc, String[]txt,
                          int zeroErrorTspx){
        this.container = container;
        this.availWidthDp = availWidthDp;
        this.availHeightDp = availHeightDp;
        this.maxAvailHeightDp = maxAvailHeightDp;
        this.minSideDp = minSideDp;
        this.nElems = nElems;
        this.allowMultiline = allowMultiline;
        this.txt = txt;
        this.padLeftPc = padLeftPc;
        this.padRightPc = padRightPc;
        this.zeroErrorTspx = zeroErrorTspx;
        ctx = container.getContext();
        minSidePx = (int) UtilsMeasures.dp2px(minSideDp, ctx);
        // A null txt gives equal cells; otherwise widths follow the texts, measured once or, with
        // multiline, recomputed in the solver for each candidate row height.
        if(txt==null){
            useIrregularWidths = false;
        } else {
            useIrregularWidths = true;
            if(!allowMultiline){
                makeWeights();
            } else {
                makeWorkers();
            }
        }
        // Solving here makes sizes() and sizesOf() valid before any place call.
        solve();
    }

    public void solve(){
        if(useIrregularWidths){
            if(allowMultiline)
                solveIrregular_multiline();
            else {
                solveIrregular();
            }
        } else
            solveRegular();
    }

    public void solve(int nElems){
        this.nElems = nElems;
        solve();
    }

    /**
     * useIrregularWidths keeps its constructor value, so a placer built with null texts still
     * solves a regular grid.
     */
    public void solve(int nElems,  String[]txt){
        this.nElems = nElems;
        this.txt = txt;
        if(allowMultiline)
            makeWorkers();
        else
            makeWeights();
        solve();
    }

    public void place(){
        if(useIrregularWidths)
            placeIrregular();
        else
            placeRegular();
    }

    public Error test(){
        solve();
        return error();
    }

    /**
     * Width is checked first, so a cell that is both too narrow and too short reports only
     * ELEMENTS_NOT_WIDE_ENOUGH. This reads elemWidthDp and elemHeightDp, not the error field that
     * calcError sets.
     */
    public Error error(){
        if(error(minSideDp, elemWidthDp) > 0f)
            return Error.ELEMENTS_NOT_WIDE_ENOUGH;
        else if(error(minSideDp, elemHeightDp) > 0f)
            return Error.ELEMENTS_NOT_TALL_ENOUGH;
        else
            return Error.NO_ERROR;
    }

    @Override
    public void place(View[] buttons) {
        if(useIrregularWidths)
            placeIrregular(buttons);
        else
            placeRegular(buttons);
    }

    @Override
    public int[] sizesOf(int n) {
        if(!useIrregularWidths)
            return new int[]{elemWidthPx, elemHeightPx};
        return new int[]{elemWidthPxs[n], elemHeightPx};
    }

    @Override
    public int[] sizes() {
        // Width is the whole available width; height is rows times row height, e.g. 3 rows of 100
        // px give 300.
        return new int[]{(int)UtilsMeasures.dp2px(availWidthDp, ctx), nRows * elemHeightPx};
    }



    // **************************************************************************************
    // **************************************************************************************
    // SUBCLASSING ***************************************************************************
    // **************************************************************************************
    // **************************************************************************************

    protected void initViews(){
        views = new View[nElems];
    }

    /**
     * Hook for subclasses; initViews and counter = 0 must come first, as the place methods do.
     */
    protected View createNewViewElement() {
        View newView = new TextView(ctx);
        views[counter++] = newView;
        return newView;
    }

    private void makeWeights(){
        weights = new float[nElems];
        for(int nn=0; nn< nElems; nn++){
            // Each weight is the text width at zeroErrorTspx, raised to at least minSidePx, then
            // widened for padding.
            weights[nn] = width_2_weight(Math.max(minSidePx, UtilsMeasures.getTextWidth(txt[nn], zeroErrorTspx)));
        }
    }

    private float width_2_weight(float width){
        // Turns content width into total width, e.g. 60 px with 0.1 and 0.1 padding gives 60/0.8 =
        // 75. padLeftPc + padRightPc must stay below 1.
        return width/(1f-padLeftPc-padRightPc);
    }

    private float[] calcWeights(float elemHeightDp){
        // Shadows the field; multiline weights always use this fixed reference size.
        final float zeroErrorTspx = 20f;// valore di riferimento
        float [] out = new float[workers.length];
        float elemHeightPx = UtilsMeasures.dp2px(elemHeightDp, ctx);
        for(int nn=0; nn< workers.length; nn++){
            // Text height is taken as 0.69 of the row height, so taller rows give the workers more
            // room to wrap and can yield narrower weights.
            out[nn] = width_2_weight(Math.max(minSidePx, workers[nn].calcWidthOfNarrowestMultiline(0.69f*elemHeightPx, zeroErrorTspx)));
        }
        return out;
    }

    private void makeWorkers(){
        // Sized by txt.length, not nElems, so texts and element count are expected to match.
        workers = new MultilineWorker[txt.length];
        for(int nn=0; nn<txt.length; nn++){
            workers[nn] = new MultilineWorker(txt[nn]);
        }
    }

    private void solveRegular(){
        float[] solution = solveLayout(availWidthDp, availHeightDp, maxAvailHeightDp, nElems, minSideDp);
        assignVars(solution);
    }

    private void solveIrregular(){
        int [] result = solveIrregularLayout(availWidthDp, availHeightDp, maxAvailHeightDp, nElems,
                minSideDp, weights, ctx);
        nRows = result[0];
        bestHorizError = result[1];
        // The row height comes from the same rule the solver used, truncated to whole dp.
        elemHeightDp = (int)calcRowHeightDp(nRows, availHeightDp, maxAvailHeightDp, minSideDp);
        nColsIrreg = SetPartitioner.findMostBalancedPartition(weights,  nRows);
        int ix=0;
        elemWidthPxs = new int[nElems];
        int availWidthPx = (int) UtilsMeasures.dp2px(availWidthDp, ctx);
        for(int row=0; row<nRows; row++){
            int sum =0;
            int ix0 = ix;
            // Elements are taken in order, nColsIrreg.get(row) at a time, so each row holds a
            // contiguous run of the texts.
            for(int ll=0; ll<nColsIrreg.get(row); ll++){
                // sum is an int, so each addition truncates the running total.
                sum +=weights[ix++];
            }
            for(int ll=0; ll<nColsIrreg.get(row); ll++){
                // Each width is its weight's share of the row times the available width, e.g.
                // weights 50 and 150 in 400 px give 100 and 300. Truncation can leave a row a few
                // pixels short.
                elemWidthPxs[ix0] = (int) (weights[ix0]/sum*availWidthPx);
                ix0++;
            }
        }
        elemHeightPx = (int) UtilsMeasures.dp2px(elemHeightDp, ctx);
        calcError();
    }

    private void calcError(){
        // Joins horizontal overflow and row-height shortfall into one of the four outcomes.
        if(bestHorizError >0){
            if (elemHeightDp < minSideDp)
                error = Error.ELEMENTS_NOT_WIDE_AND_NOT_TALL_ENOUGH;
            else
                error = Error.ELEMENTS_NOT_WIDE_ENOUGH;
        } else {
            if (elemHeightDp < minSideDp)
                error = Error.ELEMENTS_NOT_TALL_ENOUGH;
            else
                error = Error.NO_ERROR;
        }
    }

    private void solveIrregular_multiline(){
        solveIrregularLayout_multiline();
        // Partitions the weights stored by the multiline solver, which match the chosen row
        // height.
        nColsIrreg = SetPartitioner.findMostBalancedPartition(weights,  nRows);
        int ix=0;
        elemWidthPxs = new int[nElems];
        int availWidthPx = (int) UtilsMeasures.dp2px(availWidthDp, ctx);
        for(int row=0; row<nRows; row++){
            int sum =0;
            int ix0 = ix;
            for(int ll=0; ll<nColsIrreg.get(row); ll++){
                sum +=weights[ix++];
            }
            for(int ll=0; ll<nColsIrreg.get(row); ll++){
                elemWidthPxs[ix0] = (int) (weights[ix0]/sum*availWidthPx);
                ix0++;
            }

        }
        elemHeightPx = (int) UtilsMeasures.dp2px(elemHeightDp, ctx);
        calcError();
    }

    private static int[] solveIrregularLayout(float availWidthDp, float availHeightDp, float maxAvailHeightDp,
                                                 int nElems, float minSideDp, float [] weights, Context ctx){
        float [] primaryCost = new float[nElems];
        int [] horizErrors= new int[nElems];
        float b;
        float availWidthPx = UtilsMeasures.dp2px(availWidthDp, ctx);
        for(int nrows =1; nrows <= nElems; nrows ++) {
            float[] params = calcParams(nrows, availWidthDp, availHeightDp, maxAvailHeightDp, nElems, minSideDp);
            b = params[1];
            ArrayList<Integer> nCols =SetPartitioner.findMostBalancedPartition(weights, nrows);
            int ix = 0;
            float hErr = 0;
            for(int row=0; row<nrows; row++){
                int sum =0;
                for(int ll=0; ll<nCols.get(row); ll++){
                    sum +=weights[ix++];
                }
                // Only the part of a row wider than the available width counts; narrower rows add
                // nothing.
                hErr += Math.max(0f, sum-availWidthPx);
            }
            horizErrors[nrows-1] = (int)hErr;
            // Height shortfall in dp is multiplied by nElems, since every element shares it, then
            // converted to px and added to the overflow. For example, 8 dp short with 6 elements
            // adds 48 dp in pixels.
            primaryCost[nrows-1] = (int)UtilsMeasures.dp2px(nElems*error(minSideDp, b), ctx) + hErr;
        }
        int posmin = Numpi.posmin(primaryCost);
        int best_nRows = posmin+1;
        int best_horizError = horizErrors[posmin];
        return new int[]{best_nRows, best_horizError};
    }

    private void solveIrregularLayout_multiline(){
        float b;
        float [] tWeights;
        ArrayList<Integer>nCols;
        float availWidthPx = UtilsMeasures.dp2px(availWidthDp, ctx);
        float bestCost = 1e8f;
        for(int nrows =1; nrows <= nElems; nrows ++) {
            // Weights depend on row height here, so they are recomputed for every candidate count.
            b = calcRowHeightDp(nrows, availHeightDp, maxAvailHeightDp, minSideDp);
            tWeights = calcWeights(b);
            nCols =SetPartitioner.findMostBalancedPartition(tWeights, nrows);
            int ix = 0;
            float hErr = 0;
            for(int row=0; row<nrows; row++){
                int sum =0;
                for(int ll=0; ll<nCols.get(row); ll++){
                    sum +=tWeights[ix++];
                }
                hErr += Math.max(0f, sum-availWidthPx);
            }
            float primaryCost = hErr + (int)UtilsMeasures.dp2px(nElems*error(minSideDp, b), ctx);
            // Strict comparison over ascending counts keeps the fewest rows among equal costs.
            if(primaryCost<bestCost){
                bestCost = primaryCost;
                bestHorizError = (int) hErr;
                // Stores the weights of the winning count; solveIrregular_multiline partitions
                // exactly these.
                weights=tWeights;
                nRows = nrows;
            }
        }
        elemHeightDp = (int) calcRowHeightDp(nRows, availHeightDp, maxAvailHeightDp, minSideDp);
    }

    private static float[] solveLayout(float availWidthDp, float availHeightDp, float maxAvailHeightDp,
                                            int nElems, float minSideDp){
        float [] primaryCost = new float[nElems];
        float [] secondaryCost = new float[nElems];
        float [] params;
        for(int nrows =1; nrows <= nElems; nrows ++) {
            float a;
            float b;
            params = calcParams(nrows, availWidthDp, availHeightDp, maxAvailHeightDp, nElems, minSideDp);
            a = params[0];
            b = params[1];
            // Primary cost sums how far cell width and height fall below minSideDp.
            primaryCost[nrows-1] = error(minSideDp, a) + error(minSideDp, b);
            // Secondary cost is the aspect ratio, so squarer cells win among ties.
            secondaryCost[nrows-1] = Math.max(a, b)/Math.min(a, b);
        }
        float minPrimaryCost = Numpi.min(primaryCost);
        // Indices tying for the lowest primary cost; index plus one is the row count. With width
        // 300, height 200 (max 400), 6 elements and minimum 48, every count costs 0, and 2 rows of
        // 3 cells at 100x100 win with ratio 1.
        ArrayList<Integer> args = Numpi.findEqualTo(primaryCost, minPrimaryCost);
        float [] candidates = new float[args.size()];
        for(int nn=0; nn<args.size(); nn++){
            candidates[nn] = secondaryCost[args.get(nn)];
        }
        int bestArg = Numpi.posmin(candidates);
        int best_nRows = args.get(bestArg)+1;
        params = calcParams(best_nRows, availWidthDp, availHeightDp, maxAvailHeightDp, nElems, minSideDp);
        // Result order is width, height, rows, columns, as assignVars reads it.
        return new float[]{params[0], params[1], best_nRows, params[2]};
    }

    private void placeRegular(){
        container.removeAllViews();
        counter = 0;
        initViews();
        for (int nn = 0; nn < nRows; nn++) {
            for (int jj = 0; jj < nCols; jj++) {
                // Cells are filled row by row, and cells past nElems are skipped, e.g. 5 elements
                // in 2x3 leave the last cell empty.
                if (nCols * nn + jj < nElems) {
                    View newView = createNewViewElement();
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(elemWidthPx, elemHeightPx);
                    rlp.leftMargin = elemWidthPx * jj;
                    rlp.topMargin = elemHeightPx * nn;
                    container.addView(newView, rlp);
                }
            }
        }
    }

    private void placeRegular(View [] views){
        container.removeAllViews();
        counter = 0;
        initViews();
        int ix = 0;
        for (int nn = 0; nn < nRows; nn++) {
            for (int jj = 0; jj < nCols; jj++) {
                if (nCols * nn + jj < nElems) {
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(elemWidthPx, elemHeightPx);
                    rlp.leftMargin = elemWidthPx * jj;
                    rlp.topMargin = elemHeightPx * nn;
                    // Supplied views are used in array order, one per filled cell.
                    container.addView(views[ix++], rlp);
                }
            }
        }
    }

    private void placeIrregular(){
        container.removeAllViews();
        counter = 0;
        initViews();
        int ix = 0;
        for (int nn = 0; nn < nRows; nn++) {
            int x = 0;
            for (int jj = 0; jj < nColsIrreg.get(nn); jj++) {
                    View newView = createNewViewElement();
                    RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(elemWidthPxs[ix], elemHeightPx);
                    rlp.leftMargin = x;
                    rlp.topMargin = elemHeightPx * nn;
                    container.addView(newView, rlp);
                    // Each view starts where the previous one in the row ended; x resets at every
                    // row.
                    x += elemWidthPxs[ix];
                    ix++;
            }
        }
    }

    private void placeIrregular(View [] views){
        container.removeAllViews();
        counter = 0;
        initViews();
        int ix = 0;
        for (int nn = 0; nn < nRows; nn++) {
            int x = 0;
            for (int jj = 0; jj < nColsIrreg.get(nn); jj++) {
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(elemWidthPxs[ix], elemHeightPx);
                rlp.leftMargin = x;
                rlp.topMargin = elemHeightPx * nn;
                container.addView(views[ix], rlp);
                x += elemWidthPxs[ix];
                ix++;
            }
        }
    }

    private static float error(float minSideDp, float sideDp){
        // Shortfall below the minimum side, or 0 when the side is at least the minimum.
        return Math.max(0f, minSideDp- sideDp);
    }

    private void assignVars(float [] solution){
        // Sizes are truncated to whole dp before being converted to pixels.
        elemWidthDp = (int) solution[0];
        elemHeightDp = (int) solution[1];
        nRows = (int) solution[2];
        nCols = (int) solution[3];
        elemWidthPx =  (int) UtilsMeasures.dp2px(elemWidthDp, ctx);
        elemHeightPx = (int) UtilsMeasures.dp2px(elemHeightDp, ctx);
    }

    private static float[] calcParams(int nrows, float availWidthDp, float availHeightDp, float maxAvailHeightDp,
                                      int nElems, float minSideDp){
        float a;
        float b;
        float ncols;
        b = calcRowHeightDp(nrows, availHeightDp, maxAvailHeightDp, minSideDp);
        // Columns are rounded up so all elements fit, e.g. 7 elements in 3 rows give 3 columns.
        ncols = (int) Math.ceil(nElems/(float)nrows);
        a = availWidthDp/ncols;
        return new float[]{a, b, ncols};
    }

    private static float calcRowHeightDp(int nrows, float availHeightDp, float maxAvailHeightDp, float minSideDp){
        float b;
        // If availHeightDp gives each row at least minSideDp, the rows split it evenly.
        if(minSideDp<=availHeightDp/nrows){
            b = availHeightDp/nrows;
        } else if(minSideDp<maxAvailHeightDp/nrows){
            b = minSideDp;
        } else {
            // Otherwise rows split maxAvailHeightDp and end up below the minimum.
            b = maxAvailHeightDp/nrows;
        }
        return b;
    }

}
