/*
 * Paints a rounded rectangle over a solid background, with a vertical gradient fill and a gradient
 * border inset by one pixel on every side. The corner radius is either a fixed pixel value or a
 * fraction of the shorter side recomputed on each paint. setColors must be called before paint,
 * since it creates the Paint objects.
 */
package com.symebex.buttons;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class DrawableRect extends DrawableBase {

    private int cornerRadius;
    private float cornerRadius_pc;
    /**
     * Set by whichever constructor ran; only the fraction mode overwrites cornerRadius in paint.
     */
    private boolean cornerByPc = true;

    private Paint paintBorder;
    private Paint paintFill;
    private Paint paintBg;

    private int borderStart;
    private int borderEnd;
    private int fillStart;
    private int fillEnd;

    public DrawableRect(float cornerRadius_pc) {
        super();
        cornerByPc = true;
        this.cornerRadius_pc = cornerRadius_pc;
    }

    public DrawableRect(int cornerRadius) {
        super();
        cornerByPc = false;
        this.cornerRadius = cornerRadius;
    }

    public DrawableRect setColors(int bg, int borderStart, int borderEnd, int fillStart, int fillEnd) {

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

        if (cornerByPc) {
            // For example, 0.5 on a 100 by 40 area gives 20, which turns the short ends into full
            // half circles.
            cornerRadius= (int) (this.cornerRadius_pc * Math.min(width, height));
        }

        paintFill.setShader(new LinearGradient(0, 0, 0, 0 + height, fillStart, fillEnd, Shader.TileMode.MIRROR));
        // The border gradient spans only the last four pixels of height; above that band CLAMP
        // keeps borderStart.
        paintBorder.setShader(new LinearGradient(0, height - 4, 0, height, borderStart, borderEnd, Shader.TileMode.CLAMP));

        int innerPadding = 0;
        RectF rect = new RectF(leftMarg + innerPadding, topMarg + innerPadding, leftMarg + width - innerPadding, topMarg + height - innerPadding);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paintFill);

        // The border rectangle is one pixel smaller on every side than the fill rectangle.
        innerPadding = 1;
        RectF rect2 = new RectF(leftMarg + innerPadding, topMarg + innerPadding, leftMarg + width - innerPadding, topMarg + height - innerPadding);
        canvas.drawRoundRect(rect2, cornerRadius, cornerRadius, paintBorder);
    }
}
