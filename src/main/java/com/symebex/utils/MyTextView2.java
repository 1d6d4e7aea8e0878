/*
 * Draws a single line of text itself inside a box that a static addTo call sizes and positions
 * within a RelativeLayout, choosing the text size by one of four AutoFitMethod modes. Each addTo
 * overload creates the view and applies padding and a sizing mode. It then calls inflate, which
 * stores the alignment, adds the view with pixel width, height and left and top margins, and
 * assigns the text, which invalidates the view. A pre-draw listener on the container copies the
 * view's own width and height into cw and ch. onDraw uses those with the padding fractions to
 * compute the text size and the baseline position. The mode, padding and text fields are shared
 * state that is read on every draw.
 */
package com.symebex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

/*
 * UITLITY CLASS AS AN EASY TO USE REPLACEMENT FOR THE CONVENTIONAL ANDROID TEXTVIEW.
 * PRIMED FOR "PERCENT LAYOUT DEVELPMENT"
 * USE THE GIVEN STATIC addTo METHODS.
 */


/*
IT TAKES A RELATIVELAYOUT INTO WHICH TO EMBED THE TEXTVIEW AND ALLOWS SETTING ALIGNEMENT AND PADDING ACCORDING TO THE SIZE OF THE TEXTVIEW
*/

public class MyTextView2 extends TextView{

private Context context;
/**
 * Padding fractions of the view's width or height, so 0.1 is ten percent; padding is the single
 * fraction that AUTOFIT_MINMAX_DP passes for all sides, and only the one-argument setPadding_pc
 * updates it.
 */
private float padding_l = 0.1f, padding_r = 0.1f , padding_t = 0.1f, padding_b = 0.1f, padding = 0.1f;
protected String txt_s;
/**
 * Text size in pixels, applied to the paint on every draw; onDraw computes it in the autofit
 * modes, otherwise it keeps the value setTextSize_px stored.
 */
private float ts;
private float ts_min_dp, ts_max_dp;
private int txt_i;
/**
 * View width and height in pixels, written by the pre-draw listener; both stay 0 until the first
 * pre-draw pass.
 */
private int cw, ch;
private Paint paint;
private Align align;
private AutoFitMethod autoFitMethod;
/**
 * Reference string measured instead of the displayed text in AUTOFIT_BASED_ON_REF mode, so views
 * given the same reference get the same size.
 */
private String ref;
private ViewGroup container;

public enum AutoFitMethod
{
/**
 * AUTOFIT fits txt_s in the padded box, AUTOFIT_BASED_ON_REF fits ref instead, AUTOFIT_MINMAX_DP
 * uses a dp-bounded search that also returns a padding, and GIVEN_TS_PX keeps the stored size.
 */
AUTOFIT, AUTOFIT_MINMAX_DP, AUTOFIT_BASED_ON_REF, GIVEN_TS_PX;
}


/**
 * Overloads differ by their trailing arguments: four floats are side paddings, three floats are
 * one padding plus min and max dp, a fifth float is a pixel size, and a second String is the
 * reference text.
 */
static public MyTextView2 addTo(RelativeLayout rl, Context context, int w, int h, int x, int y, Align a, float padding_l, float padding_t, float padding_r, float padding_b, String txt_s)
    {
    MyTextView2 mtv2 = new MyTextView2(context, rl);
    mtv2.setPadding_pc(padding_l, padding_t, padding_r, padding_b);
    inflate (mtv2, rl, w, h, x, y, a, txt_s);
    return mtv2;
    }

static public MyTextView2 addTo(RelativeLayout rl, int w, int h, int x, int y, Align a, float padding_l, float padding_t, float padding_r, float padding_b, String txt_s)
    {
    MyTextView2 mtv2 = new MyTextView2(rl.getContext(), rl);
    mtv2.setPadding_pc(padding_l, padding_t, padding_r, padding_b);
    inflate (mtv2, rl, w, h, x, y, a, txt_s);
    return mtv2;
    }
    
static public MyTextView2 addTo(RelativeLayout rl, Context context, int w, int h, int x, int y, Align a, float padding, float ts_min_dp, float ts_max_dp, String txt_s)
    {
    MyTextView2 mtv2 = new MyTextView2(context, rl);
    mtv2.config_autoFit_minmax_dp(ts_min_dp, ts_max_dp, padding);
    inflate (mtv2, rl, w, h, x, y, a, txt_s);
    return mtv2;
    }
    
static public MyTextView2 addTo(RelativeLayout rl, int w, int h, int x, int y, Align a, float padding, float ts_min_dp, float ts_max_dp, String txt_s)
    {
    MyTextView2 mtv2 = new MyTextView2(rl.getContext(), rl);
    mtv2.config_autoFit_minmax_dp(ts_min_dp, ts_max_dp, padding);
    inflate (mtv2, rl, w, h, x, y, a, txt_s);
    return mtv2;
    }

/**
 * setTextSize_px runs after the padding, so the mode ends as GIVEN_TS_PX.
 */
static public MyTextView2 addTo(RelativeLayout rl, int w, int h, int x, int y, Align a, float padding_l, float padding_t, float padding_r, float padding_b, float txt_s_ps_px, String txt_s)
    {
    MyTextView2 mtv2 = new MyTextView2(rl.getContext(), rl);
    mtv2.setPadding_pc(padding_l, padding_t, padding_r, padding_b);
    mtv2.setTextSize_px(txt_s_ps_px);
    inflate (mtv2, rl, w, h, x, y, a, txt_s);
    return mtv2;
    }

    
static public MyTextView2 addTo(RelativeLayout rl, int w, int h, int x, int y, Align a, float padding_l, float padding_t, float padding_r, float padding_b, String txt_s, String ref_s)
    {
    MyTextView2 mtv2 = new MyTextView2(rl.getContext(), rl);
    mtv2.setPadding_pc(padding_l, padding_t, padding_r, padding_b);
    inflate(mtv2, rl, w, h, x, y, a, txt_s, ref_s);
    return mtv2;
    }
    
/**
 * config_autoFit_minmax_dp sets AUTOFIT_MINMAX_DP, but inflate then calls the two-string
 * setText_s, which sets AUTOFIT_BASED_ON_REF; onDraw therefore uses the reference mode, and the dp
 * bounds stay stored.
 */
static public MyTextView2 addTo(RelativeLayout rl, int w, int h, int x, int y, Align a, float padding, float ts_min_dp, float ts_max_dp, String txt_s, String ref_s)
    {
    MyTextView2 mtv2 = new MyTextView2(rl.getContext(), rl);
    mtv2.config_autoFit_minmax_dp(ts_min_dp, ts_max_dp, padding);
    inflate (mtv2, rl, w, h, x, y, a, txt_s, ref_s);
    return mtv2;
    }

    
/**
 * Alignment is stored before the view is added, and the text is set last, so its invalidate
 * requests the first draw of an attached view.
 */
static private void inflate(MyTextView2 mtv2, RelativeLayout rl, int w, int h, int x, int y, Align a, String txt_s)
    {
    mtv2.align(a);
    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
    layoutParams.leftMargin = x;
    layoutParams.topMargin = y;
    rl.addView(mtv2, layoutParams);
    mtv2.setText_s(txt_s);
    }

static private void inflate(MyTextView2 mtv2, RelativeLayout rl, int w, int h, int x, int y, Align a, String txt_s, String ref_s)
    {
    mtv2.align(a);
    final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, h);
    layoutParams.leftMargin = x;
    layoutParams.topMargin = y;
    rl.addView(mtv2, layoutParams);
    mtv2.setText_s(txt_s, ref_s);
    }

public MyTextView2 (Context context, AttributeSet attrs) {
    super(context,attrs);
    }
public MyTextView2 (Context context, AttributeSet attrs, int defStyle) {
    super(context,attrs,defStyle);
    }

/**
 * Only this constructor stores the container, paint, default alignment and mode and registers the
 * size listener; the AttributeSet constructors leave these fields at their Java defaults.
 */
public MyTextView2 (Context context, ViewGroup container)
    {
    super (context);
    this.context = context;
    this.container = container;
    this.paint = getPaint();
    this.txt_s = null;
    align = Align.CENTER_CENTER;
    autoFitMethod = AutoFitMethod.AUTOFIT;
    listenToSizeChanges();
    }


/*
 * LISTEN FOR THE RENDERING EVENT --> THEN START DRAWING THE CONTENTS OF THE VIEW [EG: THE TEXT]
 * AND USE THE SIZE PARAMS OF MYTEXTVIEW TO SPECIFY HOW WE WANT THE TEXT DRAWN, EG:
 * - THE PADDING (AND THE SIZE OF THE PADDING)
 * - THE SIZE/WIDTH OF THE TEXT 
 * - THE LOCATION (ALIGNEMENT) OF THE TEXT WITHIN THE DEFINED BOX.
*/

public void onDraw(Canvas canvas)
    {
    // For null or empty text nothing is drawn, not even the border.
    if (txt_s == null || txt_s.isEmpty())
        return;
        
   this.paint = getPaint();
   
   if (AutoFitMethod.AUTOFIT == autoFitMethod)
       {
        // Width and height left for the text after padding: with cw 200 and left and right padding
        // of 0.1 each, the width passed is (int)(200*0.8) = 160.
        ts = UtilsMeasures.autoFitTextSize_px (
            (int)(cw*(1-padding_l-padding_r)),
            (int)(ch*(1-padding_t-padding_b)), paint, txt_s);
       }
   else if (AutoFitMethod.AUTOFIT_BASED_ON_REF == autoFitMethod)
       {
        ts = UtilsMeasures.autoFitTextSize_px (
            (int)(cw*(1-padding_l-padding_r)),
            (int)(ch*(1-padding_t-padding_b)), paint, ref);
       }
   else if (AutoFitMethod.AUTOFIT_MINMAX_DP == autoFitMethod)
       {
        // The same padding fraction goes to all four sides; sp[0] becomes the size and sp[1]
        // becomes the new padding for every side and for padding, so the next draw starts from
        // that returned value.
        float[] sp = UtilsMeasures.autoFitTextSize_px_minmax_dp (
            cw, ch, padding, padding, padding, padding, 
            ts_min_dp, ts_max_dp, txt_s, context);
        ts = sp[0];
        setPadding_pc(sp[1]);
       }
    // else: SIMPLY USE WHAT THE USER SET VIA THE METHOD setTextSize_px (float ts_px_)


   paint.setTextSize(ts);
    
    
   // Measured after setTextSize, so the width and height reflect the chosen size.
   float w = UtilsMeasures.getTextWidth (txt_s,paint);
   float h = UtilsMeasures.getTextHeight (txt_s,paint);
    
   // Returns the left x and the baseline y that drawText needs, derived from the box size, the
   // measured text, the alignment and the padding fractions.
   int p[] = UtilsMeasures.calcTxtLeftBottom(cw,ch,w,h,0,ch,align,padding_l,padding_t,padding_r,padding_b);
   int x = p[0];
   int y = p[1];


    // DRAW THE TEXT
   canvas.drawText(txt_s, x, y, paint);
   // The border uses the same paint, so it takes the text colour; switching back to FILL keeps the
   // next drawText filled.
   paint.setStyle (Paint.Style.STROKE);  // THIS IS HOW YOU CHANGE TO: NON-FILL/FILL STYLE
   canvas.drawRect(0, 0, cw, ch, paint);
   paint.setStyle (Paint.Style.FILL);
    
   }


private void listenToSizeChanges () {

    // The listener is never removed, so it runs before every draw pass while the tree is alive and
    // refreshes cw and ch each time; returning true lets the pass draw.
    ViewTreeObserver vto = this.container.getViewTreeObserver();
    if (vto.isAlive()) {
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
            {
                @Override
                public boolean onPreDraw()
                    {
    ch = getHeight();
    cw = getWidth();

    container.getWidth();
    container.getHeight();

    return true;
    }
    });
    }
    
    }




public void setText_s(String txt_s_)
    {
    this.txt_s = txt_s_;
    invalidate();// TRIGGER: onDraw() METHOD...
    }

/**
 * This overrides any earlier mode, including GIVEN_TS_PX and AUTOFIT_MINMAX_DP.
 */
public void setText_s(String txt_s_, String ref_s)
{
    autoFitMethod = AutoFitMethod.AUTOFIT_BASED_ON_REF;
    this.txt_s = txt_s_;
    this.ref = ref_s;
    invalidate();
}

/**
 * The int is stored and displayed as its decimal string, so -42 draws "-42".
 */
public void setText_i(int txt_i_)
{
    this.txt_i = txt_i_;
    txt_s = Integer.toString(txt_i);
    invalidate();
}

public void setText_i(int txt_i_, String ref_s)
    {
    autoFitMethod = AutoFitMethod.AUTOFIT_BASED_ON_REF;
    this.txt_i = txt_i_;
    txt_s = Integer.toString(txt_i);
    this.ref = ref_s;
    invalidate();
    }
    
    
/**
 * The colour goes on the shared paint without an invalidate, so it appears on the next draw, and
 * the border takes it too.
 */
public void setTextColor(int color)
    {
    this.paint = getPaint();
    this.paint.setColor (color);
    }

/**
 * Returns the custom text field rather than the TextView's own text; it is null until a setText_s
 * or setText_i call.
 */
public String getText(){
    
    return this.txt_s;
    
}

/**
 * The four-side form leaves padding unchanged, so it has no effect on what AUTOFIT_MINMAX_DP
 * receives.
 */
public void setPadding_pc (float padding_l_, float padding_t_, float padding_r_, float padding_b_)
    {
    this.padding_l = padding_l_;
    this.padding_t = padding_t_;
    this.padding_r = padding_r_;
    this.padding_b = padding_b_;
    }
public void setPadding_pc (float padding_)
    {
    this.padding_l = padding_;
    this.padding_t = padding_;
    this.padding_r = padding_;
    this.padding_b = padding_;
    this.padding = padding_;
    }

    
public void align(Align a)
    {
    this.align = a;
    }
    
/**
 * The one-argument setPadding_pc is used so that padding, the value AUTOFIT_MINMAX_DP reads, is
 * set too.
 */
public void config_autoFit_minmax_dp(float ts_min_dp_, float ts_max_dp_, float padding_pc_)
    {
    setPadding_pc (padding_pc_);
    autoFitMethod = AutoFitMethod.AUTOFIT_MINMAX_DP;
    this.ts_min_dp = ts_min_dp_;
    this.ts_max_dp = ts_max_dp_;
    }

/**
 * The min and max dp are stored, but the reference branch in onDraw does not read them.
 */
public void config_autoFit_basedOnRef(String ref1_s, 
    float ts_min_dp, float ts_max_dp, float pad_left, float pad_top, float pad_right, float pad_bottom)
    {
    this.ref = ref1_s;
    autoFitMethod = AutoFitMethod.AUTOFIT_BASED_ON_REF;
    setPadding_pc (pad_left, pad_top, pad_right, pad_bottom);
    this.ts_min_dp = ts_min_dp;
    this.ts_max_dp = ts_max_dp;
    }

/**
 * Last size applied in onDraw; in the autofit modes it is 0 before the first draw.
 */
public float textSize ()
    {
    return this.ts;
    }

public void setAutoFitMethod (AutoFitMethod autoFitMethod_)
    {
    this.autoFitMethod = autoFitMethod_;
    }

public void setAlign(Align align_)
    {
    align = align_;
    
    }
/**
 * Only stored; there is no invalidate, so it applies on the next draw.
 */
public void setTextSize_px (float ts_px_)
    {
    this.ts = ts_px_;
    this.autoFitMethod = AutoFitMethod.GIVEN_TS_PX;
    }


}
