/*
 * Places a self-drawn line of text into a RelativeLayout and sizes the text by one of three
 * AutoFitMethod modes. The box and the padding can each be given in pixels or as fractions. Each
 * constructor stores the text, geometry, alignment, padding and optional size parameters. When the
 * box is in pixels it calls place() at once; otherwise it waits for the container's first pre-draw
 * pass, turns fractions of the container size into pixels and then calls place(). place() adds the
 * view, fills in the padding unit that was not given, and sets the text so onDraw computes the
 * size and baseline; showMore() is an empty hook run just before the text is drawn.
 */
package com.symebex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Text view that can place itself into a relative layout container
 * at a location specified either in pixels or as a fraction of the container's width and height
 * Text, Text size and Alignment of text can be specified
 * Padding could be specified either in pixels or as a fraction of the textview's width and height
 * Text size could be set to auto-fit within the bounds specified by the padding parameters
 * Or the text size could be specified to fit within the range with minimum and maximum sizes specified in dps
 * Or the text size could be set explicitly by specifying a text size value in pixels
 */

public class MyTextView3 extends TextView
{
    /**
     * Text measured in AUTOFIT mode; setText_s and changeText reset it to the shown text, so
     * setTextRef must come after them to keep a different reference.
     */
    protected String ref;
    protected String txt;
    protected Paint paint;
    protected Context context;
    protected RelativeLayout container;
    /**
     * Container size in pixels, read once in the pre-draw listener.
     */
    protected int contWidth;
    protected int contHeight;

    /**
     * Box size and position as fractions of the container; only the fractional-box constructors
     * set them.
     */
    protected float tvWidth_pc;
    protected float tvHeight_pc;
    protected float tvLeft_pc;
    protected float tvTop_pc;

    /**
     * Box size and position in pixels, either given directly or derived from the fractions.
     */
    protected int tvWidth;
    protected int tvHeight;
    protected int tvLeft;
    protected int tvTop;

    protected float padLeft_pc;
    protected float padRight_pc;
    protected float padTop_pc;
    protected float padBottom_pc;
    /**
     * Tells place() which padding unit was supplied, so it computes the other one from the box
     * size.
     */
    protected boolean padsSpecifiedAsPercentages;

    protected int padLeft;
    protected int padRight;
    protected int padTop;
    protected int padBottom;

    protected Align align;
    protected AutoFitMethod autoFitMethod;
    protected Paint paintBorder;
    protected boolean drawBorder;

    /**
     * Text size in pixels; given explicitly in GIVEN_TS_PX and recomputed on each draw in the
     * autofit modes.
     */
    protected float tspx;
    protected float ts_min_dp;
    protected float ts_max_dp;

    public enum AutoFitMethod
    {
        AUTOFIT, AUTOFIT_MINMAX_DP, GIVEN_TS_PX
    }


    /**
     * textSizeParams: one value is a pixel size, two are min and max dp, and none keeps AUTOFIT.
     */
    public MyTextView3(String txt, RelativeLayout container, int tvWidth, int tvHeight, int tvLeft, int tvTop,
               Align align, int padLeft, int padTop, int padRight, int padBottom, float... textSizeParams
    )
    {
        super (container.getContext());
        this.txt = txt;
        this.container = container;
        this.context = container.getContext();
        init();

        padsSpecifiedAsPercentages = false;

        // setDefaults runs before setAlign and setTS, so the defaults do not overwrite the
        // alignment or the size mode.
        setDefaults();
        setTV(tvWidth, tvHeight, tvLeft, tvTop);
        setAlign(align);
        setPadding(padLeft, padTop, padRight, padBottom);

        // by default, the text-size will be auto-fitted -- (is scaled to occupy the entire size of the box specified)
        setTS(textSizeParams);

        // The pixel box is already known, so the view is placed immediately.
        place();        

    }


    public MyTextView3(String txt, RelativeLayout container,
                       int tvWidth, int tvHeight, int tvLeft, int tvTop,
                       Align align,
                       float padLeft_pc, float padTop_pc, float padRight_pc, float padBottom_pc,
                       float... textSizeParams)
    {
        super (container.getContext());
        this.txt = txt;
        this.container = container;
        this.context = container.getContext();
        init();

        padsSpecifiedAsPercentages = true;

        setDefaults();

        setTV(tvWidth, tvHeight, tvLeft, tvTop);
        setAlign(align);
        setPadding(padLeft_pc, padTop_pc, padRight_pc, padBottom_pc);
        setTS (textSizeParams);
        place();
    }

    public MyTextView3(String txt, RelativeLayout container, float tvWidth_pc, float tvHeight_pc, float tvLeft_pc, float tvTop_pc,
                       Align align, int padLeft, int padTop, int padRight, int padBottom, float... textSizeParams)
    {
        super (container.getContext());
        this.txt = txt;
        this.container = container;
        this.context = container.getContext();
        init();

        padsSpecifiedAsPercentages = false;
        setDefaults();

        setTV(tvWidth_pc, tvHeight_pc, tvLeft_pc, tvTop_pc);
        setAlign(align);
        setPadding(padLeft, padTop, padRight, padBottom);
        setTS (textSizeParams);
        // Placement waits until the container has a size to take fractions of.
        listenToSizeChanges();
    }

    public MyTextView3 (String txt, RelativeLayout container, float tvWidth_pc, float tvHeight_pc, float tvLeft_pc, float tvTop_pc,
                        Align align,
                        float padLeft_pc, float padTop_pc, float padRight_pc, float padBottom_pc,
                        float... textSizeParams)
    {
        super (container.getContext());
        this.txt = txt;
        this.container = container;
        this.context = container.getContext();
        init();

        padsSpecifiedAsPercentages = true;
        setDefaults();

        setTV(tvWidth_pc, tvHeight_pc, tvLeft_pc, tvTop_pc);
        setAlign(align);
        setPadding(padLeft_pc, padTop_pc, padRight_pc, padBottom_pc);
        setTS (textSizeParams);
        listenToSizeChanges();
    }



    public MyTextView3(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    public MyTextView3(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    /**
     * setWillNotDraw(false) clears the will-not-draw flag so that the framework calls onDraw.
     */
    private void init()
    {
        this.paint = getPaint();
        setWillNotDraw(false);
    }

    private void setDefaults()
    {
        align = Align.CENTER_CENTER;
        autoFitMethod = AutoFitMethod.AUTOFIT;
        drawBorder = false;
    }

    /**
     * Any other count, none included, leaves the AUTOFIT mode from setDefaults; (12f) selects
     * GIVEN_TS_PX at 12 px, and (10f, 40f) selects a 10 to 40 dp range.
     */
    private void setTS (float... textSizeParams)
    {
        int N = textSizeParams.length;
        if (N==1)
            setTextSize_px (textSizeParams[0]);
        else if (N==2)
            setTextSize_min_max_dp(textSizeParams[0], textSizeParams[1]);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (txt == null || txt.isEmpty())
            return;

        paint = getPaint();

        if (AutoFitMethod.AUTOFIT == autoFitMethod) {
            // Fits ref, not txt, into the box minus the pixel padding: a 300 px wide box with 30
            // px on each side passes 240.
            tspx = UtilsMeasures.autoFitTextSize_px (
                    (tvWidth-padLeft-padRight), (tvHeight-padTop-padBottom),
                    paint, ref);
        }
        else if (AutoFitMethod.AUTOFIT_MINMAX_DP == autoFitMethod)
        {
            // The pad fractions are passed here. In the constructors that take pixel pads, place()
            // derives these fractions from the pixel pads.
            float[] sp = UtilsMeasures.autoFitTextSize_px_minmax_dp (
                    tvWidth, tvHeight,
                    padLeft_pc, padTop_pc, padRight_pc, padBottom_pc,
                    ts_min_dp, ts_max_dp, txt, context);
            tspx = sp[0];

            // sp[1] to sp[4] are left, top, right and bottom fractions, turned into pixels through
            // the overriding setPadding; 0.1 of a 300 px width gives 30.
            setPadding(
                    (int)(sp[1]*tvWidth), (int)(sp[2]*tvHeight),
                    (int)(sp[3]*tvWidth), (int)(sp[4]*tvHeight));
        }

        paint.setTextSize(tspx);

        float w = UtilsMeasures.getTextWidth (txt,paint);
        float h = UtilsMeasures.getTextHeight (txt,paint);

        // Returns the left x and the baseline y for drawText from the box, the measured text, the
        // alignment and the pixel padding.
        int p[] = UtilsMeasures.calcTxtLeftBottom(tvWidth, tvHeight, w, h, align,
                padLeft, padTop, padRight, padBottom);
        int x = p[0];
        int y = p[1];

        showMore();
        // DRAW THE TEXT
        canvas.drawText(txt, x, y, paint);
        // Resets the shared text paint to fill style for later draws.
        paint.setStyle (Paint.Style.FILL);

        // The border is drawn only after setBorderColor, with its own 1 px stroke paint, so the
        // text paint is not changed.
        if (drawBorder)
            canvas.drawRect(0, 0, tvWidth, tvHeight, paintBorder);
    }

    /**
     * Empty here; subclasses can override it, and onDraw calls it after the size and position are
     * computed but before the text is drawn.
     */
    protected void showMore() {}

    private void listenToSizeChanges()
    {
        ViewTreeObserver vto = container.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw()
                {
                    contWidth = container.getWidth();
                    contHeight = container.getHeight();

                    // Fractions become pixels: a 0.5 width fraction of a 720 px container gives
                    // tvWidth 360.
                    MyTextView3.this.tvWidth = (int)(tvWidth_pc*contWidth);
                    MyTextView3.this.tvHeight = (int)(tvHeight_pc*contHeight);
                    MyTextView3.this.tvLeft = (int)(tvLeft_pc*contWidth);
                    MyTextView3.this.tvTop = (int)(tvTop_pc*contHeight);

                    // Removed after its first run, so place() and addView happen once; returning
                    // true lets this pass draw.
                    container.getViewTreeObserver().removeOnPreDrawListener(this);

                    place();
                    return true;
                }
            });
        }
    }

    private void setTV (float tvWidth_pc, float tvHeight_pc, float tvLeft_pc, float tvTop_pc)
    {
        this.tvWidth_pc = tvWidth_pc;
        this.tvHeight_pc = tvHeight_pc;
        this.tvLeft_pc = tvLeft_pc;
        this.tvTop_pc = tvTop_pc;
    }

    private void setTV (int tvWidth, int tvHeight, int tvLeft, int tvTop)
    {
        this.tvWidth = tvWidth;
        this.tvHeight = tvHeight;
        this.tvLeft = tvLeft;
        this.tvTop = tvTop;
    }

    /**
     * Stores pixel padding for onDraw only; it does not call the TextView setPadding, so the base
     * view's padding is unchanged.
     */
    @Override
    public void setPadding(int padLeft, int padTop, int padRight, int padBottom)
    {
        this.padLeft = padLeft;
        this.padTop = padTop;

        this.padRight = padRight;
        this.padBottom = padBottom;
    }

    private void setPadding(float padLeft_pc, float padTop_pc, float padRight_pc, float padBottom_pc)
    {
        this.padLeft_pc = padLeft_pc;
        this.padTop_pc = padTop_pc;
        this.padRight_pc = padRight_pc;
        this.padBottom_pc = padBottom_pc;
    }

    private void place()
    {
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(tvWidth, tvHeight);
        layoutParams.leftMargin = tvLeft;
        layoutParams.topMargin = tvTop;

        // Fractional boxes reach this point only from the pre-draw listener, after tvWidth and
        // tvHeight are set.
        container.addView(this, layoutParams);

        // if the padding was specified as a percentage of the textview dimensions,
        // convert it to pixel values using the textview size
        if (padsSpecifiedAsPercentages)
        {
            // Fraction to pixels: 0.1 of a 300 px width gives padLeft 30.
            padLeft = (int)(padLeft_pc*tvWidth);
            padRight = (int)(padRight_pc*tvWidth);
            padTop = (int)(padTop_pc*tvHeight);
            padBottom = (int)(padBottom_pc*tvHeight);
        }
        else
        {
            // Pixels to fraction: 15 px of a 300 px width gives 0.05, which is what
            // AUTOFIT_MINMAX_DP reads.
            padLeft_pc = padLeft/(float)tvWidth;
            padRight_pc = padRight/(float)tvWidth;
            padTop_pc = padTop/(float)tvHeight;
            padBottom_pc = padBottom/(float)tvHeight;
        }

        // Also sets ref to the text and invalidates, which triggers the first onDraw.
        setText_s(txt);
    }

    private void setAlign(Align a)
    {
        align = a;
    }

    public void setText_s(String s)
    {
        txt = s;
        ref = s;
        invalidate();
    }

    @Override
    public String getText(){
        return txt;
    }

    /**
     * Has the same effect as setText_s: the text and reference both change and the view is
     * invalidated.
     */
    public void changeText(String s)
    {
        txt = s;
        ref = s;
        invalidate();
    }

    /**
     * Does not invalidate, so the new reference takes effect on the next draw.
     */
    public void setTextRef(String ref)
    {
        this.ref = ref;
    }

    /**
     * Sets the colour on the shared text paint without an invalidate, so it appears on the next
     * draw.
     */
    public void setTextColor(int c)
    {
        paint = getPaint();
        paint.setColor (c);
    }

    /**
     * Does not invalidate; when called from setTS it runs before place(), so the first draw
     * already uses it.
     */
    public void setTextSize_px (float tspx)
    {
        this.tspx = tspx;
        this.autoFitMethod = AutoFitMethod.GIVEN_TS_PX;
    }

    /**
     * Only stores the bounds and the mode; onDraw passes them to the size search on each draw.
     */
    public void setTextSize_min_max_dp (float ts_min_dp, float ts_max_dp)
    {
        this.autoFitMethod = AutoFitMethod.AUTOFIT_MINMAX_DP;
        this.ts_min_dp = ts_min_dp;
        this.ts_max_dp = ts_max_dp;
    }

    /**
     * Each call builds a new 1 px stroke paint and turns the border on; there is no call that
     * turns it off.
     */
    public void setBorderColor(int colorR)
    {
        paintBorder = new Paint();
        paintBorder.setColor(colorR);
        paintBorder.setAntiAlias(true);
        paintBorder.setStyle(Paint.Style.STROKE);
        paintBorder.setStrokeWidth(1.0f);
        drawBorder = true;
    }
}
