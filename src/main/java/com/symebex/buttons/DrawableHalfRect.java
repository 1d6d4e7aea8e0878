/*
 * Paints a rectangle with only its right corners or only its left corners rounded, over a solid
 * background. setColors must run before paint because it creates the Paint objects. paint derives
 * the radius from the current size, builds the outline into the shared path and fills it with a
 * vertical gradient, then rebuilds the path one pixel in and strokes it as the border.
 */
package com.symebex.buttons;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

public class DrawableHalfRect extends DrawableBase {

    /**
     * Fraction of the shorter side used as the corner radius; 0.25 on a 200 by 80 area gives a
     * radius of 20.
     */
    private float cornerRadius_pc;

    private Paint paintBorder;
    private Paint paintFill;
    private Paint paintBg;

    private int borderStart;
    private int borderEnd;
    private int fillStart;
    private int fillEnd;

    /**
     * Reused by both passes of paint; each make method resets it, so it must be drawn before it is
     * rebuilt.
     */
    private Path path;

    private boolean rightRounded;

    public DrawableHalfRect(float cornerRadius_pc, boolean rightRounded) {
        this.cornerRadius_pc = cornerRadius_pc;
        path = new Path();

        this.rightRounded = rightRounded;
    }

    public DrawableHalfRect setColors(int bg, int borderStart, int borderEnd, int fillStart, int fillEnd) {

        this.borderStart = borderStart;
        this.borderEnd = borderEnd;
        this.fillStart = fillStart;
        this.fillEnd = fillEnd;

        paintBorder = new Paint();
        paintBorder.setAntiAlias(true);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(1);

        paintFill = new Paint();
        paintFill.setAntiAlias(true);

        paintBg = new Paint();
        paintBg.setAntiAlias(true);
        paintBg.setColor(bg);

        return this;
    }

    @Override
    protected void paint(Canvas canvas) {

        canvas.drawRect(leftMarg, topMarg, leftMarg + width, topMarg + height, paintBg);

        // The cast truncates, so the radius is a whole number of pixels.
        int radius = (int) (cornerRadius_pc * Math.min(width, height));

        paintFill.setShader(new LinearGradient(0, 0, 0, 0 + height, fillStart, fillEnd, Shader.TileMode.MIRROR));
        // The border is borderStart down to the last four pixels of height, then shifts to
        // borderEnd; CLAMP holds the end colors outside that band.
        paintBorder.setShader(new LinearGradient(0, height - 4, 0, height, borderStart, borderEnd, Shader.TileMode.CLAMP));

        int innerPadding = 0;
        if (rightRounded) {
            makeRightRounding(leftMarg + innerPadding, topMarg + innerPadding, leftMarg + width - innerPadding, topMarg + height, radius);
        } else {
            makeLeftRounding(leftMarg + innerPadding, topMarg + innerPadding, leftMarg + width - innerPadding, topMarg + height, radius);
        }
        canvas.drawPath(path, paintFill);

        // The border outline is inset one pixel at the top, left and right, but its bottom edge
        // stays at topMarg + height.
        innerPadding = 1;
        if (rightRounded) {
            makeRightRounding(leftMarg + innerPadding, topMarg + innerPadding, leftMarg + width - innerPadding, topMarg + height, radius);
        } else {
            makeLeftRounding(leftMarg + innerPadding, topMarg + innerPadding, leftMarg + width - innerPadding, topMarg + height, radius);
        }
        canvas.drawPath(path, paintBorder);
    }

    /**
     * Traces clockwise from the bottom-left corner: up the left edge and across the top, then a
     * quarter arc from 270 to 0 degrees, down the right edge, and a quarter arc from 0 to 90
     * degrees back onto the bottom. arcTo with false joins each arc to the previous point with a
     * line.
     */
    private void makeRightRounding(int x1, int y1, int x2, int y2, int r) {

        path.reset();
        path.moveTo(x1, y2);
        path.lineTo(x1, y1);

        path.lineTo(x2 - r, y1);
        RectF circleUR = new RectF(x2 - 2*r, y1, x2, y1 + 2*r); // oval boundary
        path.arcTo(circleUR, 270, 90, false);

        path.lineTo(x2, y2 - r);
        RectF circleDR = new RectF(x2 - 2*r, y2 - 2*r, x2, y2); // oval boundary
        path.arcTo(circleDR, 0, 90, false);

        path.lineTo(x1, y2);
    }
    /**
     * Mirror of makeRightRounding: it starts bottom-right and uses negative sweeps, so the arcs
     * run counter-clockwise around the left corners.
     */
    private void makeLeftRounding(int x1, int y1, int x2, int y2, int r) {

        path.reset();
        path.moveTo(x2, y2);
        path.lineTo(x2, y1);

        path.lineTo(x1 + r, y1);
        RectF circleUL = new RectF(x1, y1, x1 + 2*r, y1 + 2*r); // oval boundary
        path.arcTo(circleUL, 270, -90, false);

        path.lineTo(x1, y2 - r);
        RectF circleDL = new RectF(x1, y2 - 2*r, x1 + 2*r, y2); // oval boundary
        path.arcTo(circleDL, 180, -90, false);

        path.lineTo(x2, y2);
    }
}
