package com.symebex.buttons;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * Places items in a grid, possibly in some cells of the grid only.
 * The grid sizes are given by Dim specs for each row and for each column.
 * The specs can be given in px, percentage and weight.
 */
public class GridPlacer implements SizesClient, GroupPlacer {
    
    private RelativeLayout parent;
    protected ArrayList<Dim> rowDims, colDims;
    protected Dim horizPadDim, vertPadDim;
    protected int parentWidthPx, parentHeightPx;

    protected boolean matchParent;
    protected boolean parentsSizesAreKnown;
    protected boolean rowDimsAreUnresolved;
    protected boolean colDimsAreUnresolved;
    
    protected MeasuredSizesListener measuredSizesListener;

    // delayed placement (after relative sizes resolution):
    protected Placer placer;
    protected View[] views;
    
    // the cells in which to place each button/view, as row and column pairs:
    protected int[] coords;
    
    

    /**
     * Creates the placer.<br>
     * The sizes of parent view must be known at this point.<br>
     */
    public GridPlacer(RelativeLayout parent, int widthPx, int heightPx) {
        // The parent is handed to the Placer only; with sizes known, measure never waits on the
        // parent.
        parentWidthPx = widthPx;
        parentHeightPx = heightPx;
        parentsSizesAreKnown = true;
        init();
        placer = new Placer(parent, widthPx, heightPx);
    }
    
    /**
     * Creates the placer, when sizes of parent view are unknown at this moment,
     * but will become known later.  In this case, the parent's width and height
     * will be calculated and reported to this placer when they will become available.<br>
     */
    public GridPlacer(RelativeLayout parent) {
        this.parent = parent;
        init();
        // Makes measure defer any relative row or column specs until onSizesReady supplies the
        // parent sizes.
        parentsSizesAreKnown = false;
    }

    /**
     * Fix the height of one more row.
     * @param dim The size of the row.
     */
    public void setRow(Dim dim) {
        rowDims.add(dim);
    }
    
    /**
     * Fix the width of one more column.
     * @param dim The size of the col.
     */
    public void setCol(Dim dim) {
        colDims.add(dim);
    }
    
    /**
     * Fix the height of a sequence of rows.
     * @param nRows The number of rows with the same height.
     * @param dim The size of the rows.
     */
    public void setRows(int nRows, Dim dim) {
        setRows(nRows, dim.type, dim.input);
    }
    
    /**
     * Fix the width of a sequence of columns.
     * @param nCols The number of columns with the same width.
     * @param dim The size of the columns.
     */
    public void setCols(int nCols, Dim dim) {
        setCols(nCols, dim.type, dim.input);
    }

    /**
     * Set the vertical padding components height.
     * @param dim The height, can be relative.
     */
    public void setVertPadding(Dim dim) {
        vertPadDim = dim;
    }
    
    /**
     * Set the horizontal padding components width.
     * @param dim The width, can be relative.
     */
    public void setHorizPadding(Dim dim) {
        horizPadDim = dim;
    }

    /**
     * Fix the height of one more row.
     * @param type The kind of size of the row.
     * @param input The size of the row.
     */
    public void setRow(Dim.Type type, float input) {
        rowDims.add(new Dim(type, input));
    }
    
    /**
     * Fix the width of one more column.
     * @param type The kind of size of the col.
     * @param input The size of the col.
     */
    public void setCol(Dim.Type type, float input) {
        colDims.add(new Dim(type, input));
    }
    
    /**
     * Fix the height of a sequence of rows.
     * @param nRows The number of rows with the same height.
     * @param type The kind of size of the rows.
     * @param input The size of the rows.
     */
    public void setRows(int nRows, Dim.Type type, float input) {
        for(int nn=0; nn<nRows; ++nn) {
            rowDims.add(new Dim(type, input));
        }
    }
    
    /**
     * Fix the width of a sequence of columns.
     * @param nCols The number of columns with the same width.
     * @param type The kind of size of the columns.
     * @param input The size of the columns.
     */
    public void setCols(int nCols, Dim.Type type, float input) {
        for(int nn=0; nn<nCols; ++nn) {
            colDims.add(new Dim(type, input));
        }
    }

    /**
     * Set the vertical padding components height.
     * The height can be relative.
     */
    public void setVertPadding(Dim.Type type, float input) {
        vertPadDim = new Dim(type, input);
    }
    
    /**
     * Set the horizontal padding components width.
     * The width can be relative.
     */
    public void setHorizPadding(Dim.Type type, float input) {
        horizPadDim = new Dim(type, input);
    }

    /**
     * Specify the cells in which the corresponding components will be placed.
     * @param coords The sequence of coordinates:
     * row and col of the target cell for the 1st component,
     * row and col of the target cell for the 2nd component,
     * etc.
     */
    public void placeInCells(int... coords) {
        this.coords = coords;
    }

    /**
     * Set the "match parent" property. If it's true, the last dim will be resized
     * in order to fill possible rounding errors, so that the total matches the parent size.
     */
    public void setMatchParent(boolean matchParent) {
        this.matchParent = matchParent;
    }

    /**
     * Perform the measure operations. If the required parent sizes are not known
     * at this moment, the placement will be delayed.
     */
    public void measure() {
        // Rows wait only when a spec or the vertical padding is not in px and the parent height is
        // still unknown. All-px specs resolve now, even with a height of 0.
        if ((dimsAreRelative(rowDims) || !vertPadDim.isPx())
                && !parentsSizesAreKnown) {
            rowDimsAreUnresolved = true;
        } else {
            resolveDims(rowDims, vertPadDim, parentHeightPx);
        }
        if ((dimsAreRelative(colDims) || !horizPadDim.isPx())
                && !parentsSizesAreKnown) {
            colDimsAreUnresolved = true;
        } else {
            resolveDims(colDims, horizPadDim, parentWidthPx);
        }
        // If either axis waits, both the listener and the placement wait for onSizesReady, which
        // resolves only the pending axis.
        if (rowDimsAreUnresolved || colDimsAreUnresolved) {
            Placer.waitForSizes(parent, this);
        } else {
            if (!parentsSizesAreKnown) {
                // All specs were px, so no parent size was needed; the Placer is built with zero
                // sizes.
                placer = new Placer(parent, 0, 0);
            }
            if (measuredSizesListener != null) {
                measuredSizesListener.onMeasuredSizes();
            }
        }
    }
    
    /**
     * Set the event listener for the measured sizes events.
     * @param listener
     */
    public void setOnMeasuredSizesListener(MeasuredSizesListener listener) {
        measuredSizesListener = listener;
    }
    
    /**
     * Place the components.
     * @param buttons The components to be placed.
     * The components must be given in the same order as the corresponding coordinates.
     */
    @Override
    public void place(View[] buttons) {
        // Until sizes arrive the views are only kept, and onSizesReady places them. A later call
        // before then replaces the kept array.
        if (rowDimsAreUnresolved || colDimsAreUnresolved) {
            Log.d("placer", "Placing differito");
            views = buttons;
        } else {
            Log.d("placer", "Placing immediato");
            placeNow(buttons);
        }
    }
    
    @Override
    public int[] sizesOf(int id) {
        // Ids are row-major cell indices: with 3 columns, id 7 is row 2, column 1. Returns {width,
        // height} in px, meaningful only after the specs are resolved.
        return new int[] {
                colDims.get(colOfId(id)).sizePx,
                rowDims.get(rowOfId(id)).sizePx };
    }
    
    @Override
    public int[] sizes() {
        // The total extent is the end of the last column and of the last row, with no trailing
        // padding. Needs at least one row and one column.
        int lastRow = rowDims.size()-1;
        int lastCol = colDims.size()-1;
        return new int[] {
                colDims.get(lastCol).posPx + colDims.get(lastCol).sizePx,
                rowDims.get(lastRow).posPx + rowDims.get(lastRow).sizePx };
    }
    
    /**
     * Complete the placing operations.
     * Used internally only.
     */
    @Override
    public void onSizesReady(ViewGroup vg, int widthPx, int heightPx, String tag) {
        parentWidthPx = widthPx;
        parentHeightPx = heightPx;
        parentsSizesAreKnown = true;
        // The Placer is rebuilt on the group reported here, replacing any built earlier.
        placer = new Placer((RelativeLayout)vg, widthPx, heightPx); // => new parent
        // Only the pending axis is resolved. This happens before the listener and the placement,
        // so both see final px sizes.
        if (rowDimsAreUnresolved) {
            resolveDims(rowDims, vertPadDim, parentHeightPx);
            rowDimsAreUnresolved = false;
        }
        if (colDimsAreUnresolved) {
            resolveDims(colDims, horizPadDim, parentWidthPx);
            colDimsAreUnresolved = false;
        }
        if (measuredSizesListener != null) {
            measuredSizesListener.onMeasuredSizes();
        }
        if (views != null) {
            placeNow(views);
        }
    }
    
    
    protected void init() {
        matchParent = false;
        rowDimsAreUnresolved = false;
        colDimsAreUnresolved = false;
        rowDims = new ArrayList<Dim>();
        colDims = new ArrayList<Dim>();
        // Padding defaults to 0 px, so measure and resolveDims always have a padding spec.
        setHorizPadding(Dim.Type.PX, 0);
        setVertPadding(Dim.Type.PX, 0);
    }

    protected void fillAllCells() {
        int nrows = rowDims.size();
        int ncols = colDims.size();
        // Row-major pairs: a 2x3 grid gives (0,0),(0,1),(0,2),(1,0),(1,1),(1,2), which is 12 ints.
        coords = new int[nrows*2*ncols];
        for (int ix=0, nn=0; nn<nrows; ++nn) {
            for (int jj=0; jj<ncols; ++jj) {
                coords[ix++] = nn;
                coords[ix++] = jj;
            }
        }
    }


    /**
     * Both mappings divide by the column count, so a grid with no columns throws
     * ArithmeticException.
     */
    protected int colOfId(int id) {
        return id % colDims.size();
    }
    
    protected int rowOfId(int id) {
        return id / colDims.size();
    }
    

    /**
     * Sets sizePx and posPx of every spec along one axis. Pads sit only between items, n-1 of
     * them. Percentages are fractions of the space left after the pads; weights share what remains
     * after px and percentage specs. Example: 1000 px, pad 10 px, specs PX 100, PERCENTAGE 0.5,
     * WEIGHT 1. That leaves 980 after pads, 100 and 490 are fixed, and the weight gets 390.
     * Positions are 0, 110 and 610, for a total of 1000.
     */
    private void resolveDims(ArrayList<Dim> specs, Dim padDim, int availPx) {
        int inAvailPx = availPx;
        // An unknown size of 0 is replaced by 10000 so relative specs still get sizes. The
        // matchParent adjustment is then skipped.
        if (availPx == 0) availPx = 10000;
        int n = specs.size();
        int nPads = n - 1;
        
        // first pass:
        // - calc px size for PX and PC specs
        // - calc sum for px and pc dims
        // - count the weights' sum
        if (padDim.type == Dim.Type.PX) {
            padDim.sizePx = (int) padDim.input;
        } else /* PERCENT */ {
            padDim.sizePx = (int) (availPx * padDim.input);
        }
        availPx -= padDim.sizePx * nPads;
        int sumFixed = 0;
        float sumWeights = 0;
        for (Dim s: specs) {
            if (s.type == Dim.Type.PX) {
                s.sizePx = (int)s.input;
                sumFixed += s.sizePx;
            } else if (s.type == Dim.Type.PERCENTAGE) {
                s.sizePx = (int)(availPx * s.input);
                sumFixed += s.sizePx;
            } else { // weight, UNRESOLVED
                // Anything not PX or PERCENTAGE counts toward the weight sum here, but only WEIGHT
                // specs get a size below.
                sumWeights += s.input;
            }
        }
        availPx -= sumFixed;
        
        // 2nd pass
        for (Dim s: specs) {
            if (s.type == Dim.Type.WEIGHT) {
                // Weight shares are truncated, so their sum may fall short: weights 1 and 2 over
                // 100 px give 33 and 66.
                s.sizePx = (int)(availPx * s.input / sumWeights);
            }
        }
        sumFixed = 0;
        for (Dim s: specs) {
            // Each position adds a size plus one pad, so the running total ends with a trailing
            // pad; the matchParent check subtracts it.
            s.posPx = sumFixed;
            sumFixed += s.sizePx + padDim.sizePx;
        }
        // The last item absorbs the rounding gap, 1 px for weights 1 and 2 over 100 px, so the
        // total equals the parent size.
        if (matchParent && inAvailPx > 0) {
            sumFixed -= padDim.sizePx;
            if (sumFixed != inAvailPx) {
                // adjust the last element:
                specs.get(n-1).sizePx += inAvailPx - sumFixed;
            }
        }
    }
    
    private void placeNow(View[] buttons) {
        int n = buttons.length;
        // Without placeInCells, the views fill every cell in row-major order.
        if (coords == null) fillAllCells();
        for (int nn=0; nn<n; ++nn) {
            View view = buttons[nn];
            PlacementSpecs specs = new PlacementSpecs(view);
            // View n uses coords[2n] as its row and coords[2n+1] as its column, so there must be a
            // pair for every view.
            int row = coords[nn*2];
            int col = coords[nn*2+1];
            specs.setPosition(colDims.get(col).posPx, rowDims.get(row).posPx);
            specs.setSizes(colDims.get(col).sizePx, rowDims.get(row).sizePx);
            placer.registerPlacement(specs);
        }
    }
    
    private boolean dimsAreRelative(ArrayList<Dim> dims) {
        int n = dims.size();
        for (int nn=0; nn<n; ++nn) {
            Dim dim = dims.get(nn);
            // Any non-px spec needs a parent size; an empty list counts as all px.
            if (!dim.isPx()) return true;
        }
        return false;
    }
}
