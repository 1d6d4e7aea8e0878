/*
 * Paints a tab over a solid background: a shape with two rounded top corners and square corners at
 * the bottom edge, drawn three times at growing insets. The first pass fills with the border
 * color, and the second fills with the fill color one pixel in, leaving a one-pixel border ring.
 * The third lays a shadow gradient two pixels in. Paddings are fixed pixels or fractions of the
 * size, chosen by constructor, and setColors must run before paint.
 */
package com.symebex.buttons;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;

public class DrawableTab extends DrawableBase {

    private float tabHPadding_pc;
    private float tabVPadding_pc;
    private int tabHPadding;
    private int tabVPadding;
    /**
     * When false, paint recomputes both paddings from the fractions each time; the corner radius
     * is always in pixels.
     */
    private boolean specsByPixels;
    private int radius;

    private Paint paintBorder;
    private Paint paintFill;
    private Paint paintShadow;
    private Paint paintBg;

    private int shadow;

    private Path path;

    public DrawableTab(float tabHPadding_pc, float tabVPadding_pc, int radius) {
        this.tabHPadding_pc = tabHPadding_pc;
        this.tabVPadding_pc = tabVPadding_pc;
        specsByPixels = false;
        this.radius = radius;
        path = new Path();
    }
    public DrawableTab(int tabHPadding, int tabVPadding, int radius) {
        this.tabHPadding = tabHPadding;
        this.tabVPadding = tabVPadding;
        specsByPixels = true;
        this.radius = radius;
        path = new Path();
    }

    public DrawableTab setColors(int bg, int border, int fill, int shadow) {

        this.shadow = shadow;

        paintBg = new Paint();
        paintBg.setAntiAlias(true);
        paintBg.setColor(bg);

        paintFill = new Paint();
        paintFill.setAntiAlias(true);
        paintFill.setColor(fill);

        paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setColor(border);

        paintShadow = new Paint();
        paintShadow.setAntiAlias(true);

        return this;
    }

    @Override
    protected void paint(Canvas canvas) {

        canvas.drawRect(leftMarg, topMarg, leftMarg + width, topMarg + height, paintBg);

        // Fades from the shadow color to color 0, which is fully transparent, over the first
        // quarter of height; past that, CLAMP keeps it transparent.
        paintShadow.setShader(new LinearGradient(0, 0, 0, (int) (0.25 * height), shadow, 0, Shader.TileMode.CLAMP));

        if (!specsByPixels) {
            // For example, 0.1 of a width of 200 gives 20 pixels on each side; the casts truncate.
            tabHPadding = (int) (tabHPadding_pc * width);
            tabVPadding = (int) (tabVPadding_pc * height);
        }

        makeTabPath(leftMarg + tabHPadding, topMarg + tabVPadding, leftMarg + width - tabHPadding, topMarg + height);
        // paintBorder keeps the default fill style, so this pass paints a solid shape that the
        // next pass mostly covers.
        canvas.drawPath(path, paintBorder);

        int hInnerPadding = tabHPadding + 1;
        int vInnerPadding = tabVPadding + 1;
        makeTabPath(leftMarg + hInnerPadding, topMarg + vInnerPadding, leftMarg + width - hInnerPadding, topMarg + height);
        canvas.drawPath(path, paintFill);

        hInnerPadding = tabHPadding + 2;
        vInnerPadding = tabVPadding + 2;
        makeTabPath(leftMarg + hInnerPadding, topMarg + vInnerPadding, leftMarg + width - hInnerPadding, topMarg + height);
        canvas.drawPath(path, paintShadow);
    }

    /**
     * Traces from the bottom-left up to the upper-left arc (180 to 270 degrees), across the top,
     * through the upper-right arc (270 to 0 degrees), then down the right side and back along the
     * bottom.
     */
    private void makeTabPath(int x1, int y1, int x2, int y2) {
        int r = radius;

        path.reset();

        path.moveTo(x1, y2);
        path.lineTo(x1, y1 + r);
        RectF circleUL = new RectF(x1, y1, x1 + 2*r, y1 + 2*r);
        path.arcTo(circleUL, 180, 90, false);

        path.lineTo(x2 - r, y1);
        RectF circleUR = new RectF(x2 - 2*r, y1, x2, y1 + 2*r); // oval boundary
        path.arcTo(circleUR, 270, 90, false);

        path.lineTo(x2, y2);
        path.lineTo(x1, y2);
    }



    /**
     * Alpha and color filter requests are ignored, and getOpacity reports PixelFormat.UNKNOWN.
     */
    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
