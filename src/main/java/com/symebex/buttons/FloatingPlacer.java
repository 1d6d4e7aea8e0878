/*
 * Flows views left to right in a RelativeLayout and wraps to a new row when the next view would
 * pass the parent width. The text widths from measure must be set before placing. If the parent
 * width is given, placing happens at once; otherwise place only stores the views, and onSizesReady
 * places them once the measured width arrives.
 */
package com.symebex.buttons;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.symebex.utils.Crono;

public class FloatingPlacer implements SizesClient, GroupPlacer {

    protected int[] viewWidthsPx;
    protected float tspx;
    protected int hMarginPx;
    protected int vMarginPx;
    protected int viewHeightPx;
    protected int parentWidthPx;
    protected boolean parentsSizesAreKnown;
    protected MeasuredSizesListener resolvedSizesListener;
    protected Placer placer;
    protected View [] views;
    protected int totalHeightPx;


    public FloatingPlacer(RelativeLayout parent, int parentWidthPx, int tspx){
        this.parentWidthPx = parentWidthPx;
        this.tspx = tspx;
        parentsSizesAreKnown = true;
        setDefaults();
        placer = new Placer(parent, parentWidthPx, 0);
    }

    public FloatingPlacer(RelativeLayout parent, float tspx){
        this.tspx = tspx;
        parentsSizesAreKnown = false;
        setDefaults();
        // Registers this object to be called back with the parent's sizes.
        Placer.waitForSizes(parent, this, "");
    }

    public void setViewHeightPx(int viewHeightPx){
        this.viewHeightPx = viewHeightPx;
    }

    public void setHMarginPx(int hMarginPx){
        this.hMarginPx = hMarginPx;
    }

    public void setVMarginPx(int vMarginPx){
        this.vMarginPx = vMarginPx;
    }

    public void measure(String [] txt, float padLeftPc, float padRightPc){
        int N = txt.length;
        viewWidthsPx = new int[N];
        for(int nn=0; nn<N; nn++){
            // Four extra characters are added to each text before measuring.
            viewWidthsPx[nn] = (int) WidthSolver.tspx_2_px(txt[nn] + "AAAA", tspx, padLeftPc, padRightPc);
        }
    }

    protected void setDefaults(){
        hMarginPx = 0;
        vMarginPx = 0;
    }

    private void placeNow(View [] buttons){
        Crono.tic("placeNow");
        int N = buttons.length;
        int left = 0;
        int top = 0;
        totalHeightPx = 0;
        for(int nn=0; nn<N; nn++){
            View view = buttons[nn];
            PlacementSpecs specs = new PlacementSpecs(view);
            // Wrap check example: parent 300, widths 120 each, margin 10; the third view would end
            // at 380, so it moves to a new row.
            if(viewWidthsPx[nn]+left>parentWidthPx){
                left = 0;
                top += viewHeightPx+vMarginPx;
            }
            // Height runs to the bottom of the current row.
            totalHeightPx = top+viewHeightPx;
            specs.setPosition(left, top);
            specs.setSizes(viewWidthsPx[nn], viewHeightPx);
            placer.registerPlacement(specs);
            left +=viewWidthsPx[nn]+hMarginPx;
        }
        Crono.toc("placeNow");
    }

    public void place(View[] views) {
        if(parentsSizesAreKnown) {
            Log.d("placer", "Placing immediato");
            placeNow(views);
        } else {
            Log.d("placer", "Placing differito");
            this.views = views;
        }
    }

    public int[] sizesOf(int id) {
        return new int[]{viewWidthsPx[id], viewHeightPx};
    }

    public int[] sizes() {
        return new int[]{parentWidthPx, totalHeightPx};
    }

    public void onSizesReady(ViewGroup vg, int widthPx, int heightPx, String tag) {
        parentWidthPx = widthPx;
        parentsSizesAreKnown = true;
        // A Placer can only be built here, once the width is known.
        placer = new Placer((RelativeLayout) vg, widthPx, 0);
        if(views!=null){
            placeNow(views);
        }
    }

}
