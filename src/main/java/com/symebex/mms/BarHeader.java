/*
 * Draws a centred grey caption that gives the bar length from the time signature held by
 * JSONGateway, with two arrow shapes pointing to the view's left and right edges. The Paint is
 * static and built by init(), so the text size from the latest setTspx call or size constructor
 * applies to every instance.
 */
package com.symebex.mms;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.symebex.utils.UtilsMeasures;

public class BarHeader extends View {

    private static final float PAD_V = 0.20f;
    private static final float LINE_HEIGHT = 0.15f;
    private static final float PADDING_H = 0.25f;

    private static final float INV_PADDING = 2.0f;

    private static Paint paint;

    // =========================================================== CONSTRUCTORS
    public BarHeader(Context context, float tspx) {
        super(context);
        init(tspx);
    }
    public BarHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BarHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // ============================================================== INTERFACE
    public static void setTspx(float tspx) {
        init(tspx);
    }

    // =========================================================== ENCAPSULATION
    private static void init(float tspx) {
        paint = new Paint();
        paint.setColor(Color.parseColor("#888888"));
        // customizable
        paint.setTextSize(tspx); // text size in pixels
    }

    // ========================================================== INHERITED FROM
    @Override
    public void onDraw(Canvas canvas)
    {
        int w = this.getWidth();
        int h = this.getHeight();

        String txt = "1 bar = " + JSONGateway.get_timesig_num() + "/" + JSONGateway.get_timesig_den();
        Rect rect = UtilsMeasures.getTextBounds(txt, paint);
        int tw = rect.width();
        int th = rect.height();

        // Putting the baseline at (h+th)/2 centres the text bounds vertically, and the x value
        // centres the text width.
        canvas.drawText(txt, (w-tw)/2, (h+th)/2, paint);

        //drawing stacked triangles for the left padding
        int x0 = (int) ( (w - tw * 2f ) / 2f );
        // Each arrow's shaft starts one text width from the centre, its head is h/2 long, and the
        // shaft is 2t thick. With w=400, h=40 and tw=100, the left shaft runs from x=100 to x=20
        // between y=14 and y=26, and the head spans y=8 to y=32 with its tip at x=0.
        int y0 = (int) (h / 2f); // y_centre
        int x1 = y0;
        int x2 = 0;

        Path path = new Path();
        int t = (int) (h * LINE_HEIGHT);

        path.moveTo(x0, y0-t);
        path.lineTo(x1, y0-t);
        path.lineTo(x1, h * PAD_V );
        path.lineTo(x2, y0);
        path.lineTo(x1, h * (1f-PAD_V) );
        path.lineTo(x1, y0+t);
        path.lineTo(x0, y0+t);
        path.close();
        canvas.drawPath(path, paint);

        x0 = (int) ( (w + tw * 2f ) / 2f );
        x1 =  (w - y0);
        x2 = w;
        // The path is not reset, so this drawPath draws both arrows again.
        path.moveTo(x0, y0-t);
        path.lineTo(x1, y0-t);
        path.lineTo(x1, h * PAD_V );
        path.lineTo(x2, y0);
        path.lineTo(x1, h * (1f-PAD_V) );
        path.lineTo(x1, y0+t);
        path.lineTo(x0, y0+t);
        path.close();
        canvas.drawPath(path, paint);
    }
}
