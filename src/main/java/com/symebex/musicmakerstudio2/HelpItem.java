/*
 * Builds one collapsible section of a help screen: a pressable header button with a vertical
 * content container directly beneath it, both appended to a shared parent layout. setStatics must
 * run before any item is constructed, because the constructor and every add method read the static
 * context, parent, sizes, colors and paddings it stores. The add methods append headings, warnings
 * and images to the item's container. Pressing the header hands this item's id to
 * FragmentHelp.showDrawerContent, and releasing it removes every view from the container.
 */
package com.symebex.musicmakerstudio2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.symebex.buttons.ButtonClient;
import com.symebex.buttons.ViewButton;
import com.symebex.utils.Align;
import com.symebex.utils.MyImageView;

public class HelpItem implements ButtonClient{

    /**
     * Caller-supplied id that is forwarded to FragmentHelp when the header is pressed; it is
     * separate from the button id taken from staticId.
     */
    private int id;
    private ViewButton header;
    /**
     * Receives every view created by the add methods and is emptied whenever the header is
     * released.
     */
    LinearLayout contents;

    private static Context ctx;
    private static LinearLayout parent;
    private static int widthPx;
    private static int drawerHeightPx;
    private static int h1TextSizePx;
    private static int h2TextSizePx;
    private static int h3TextSizePx;
    private static int h1TextColor;
    private static int h2TextColor;
    private static int h3TextColor;
    private static int paddingLeftPx;
    private static int paddingRightPx;
    private static int h1PaddingTopPx;
    private static int h1PaddingBottomPx;
    private static int h2PaddingTopPx;
    private static int h2PaddingBottomPx;
    private static int h3PaddingTopPx;
    private static int h3PaddingBottomPx;
    private static Align drawerAlign;
    private static float drawerPaddingLeftPc;
    private static float drawerPaddingTopPc;
    private static float drawerPaddingRightPc;
    private static float drawerPaddingBottomPc;
    private static int drawerColor;
    private static int drawerTextSize;
    private static int imgPaddingVertPx;

    /**
     * Running button id for headers: the first item built after setStatics gets 0, the next 1, and
     * so on.
     */
    private static int staticId;
    private static final int DANGER_COL = 0xffff0000;
    private static final String DANGER_TXT = "Attention! ";

    /**
     * Adds the header to the parent before the container, so the content sits right under its own
     * header and ahead of the next item's header.
     */
    HelpItem(String drawerTxt, int id) {
        this.id = id;

        header = new ViewButton(ctx);
        header.configureTxt(drawerTxt, drawerAlign, drawerPaddingLeftPc, drawerPaddingTopPc,
                drawerPaddingRightPc, drawerPaddingBottomPc, drawerColor, false, drawerTextSize);
        header.configureBtn(this, staticId, ViewButton.Type.PRESSABLE_AND_RELEASABLE);
        header.configureBackground();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,drawerHeightPx);
        parent.addView(header,params);

        contents = new LinearLayout(ctx);
        contents.setOrientation(LinearLayout.VERTICAL);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        parent.addView(contents, params);

        // Incremented only after configureBtn has used the current value, so each header keeps a
        // distinct id.
        staticId++;
    }

    /**
     * Picks padding, text size and color by tag. DANGER reuses the H3 padding and size but uses
     * the fixed red color.
     */
    private static void addH(String txt, LinearLayout contents, Tag tag) {
        TextView tv = new TextView(ctx);

        int top = 0, bottom = 0, ts = 20, color = 0;
        switch(tag){
            case H1:
                top = h1PaddingTopPx; bottom = h1PaddingBottomPx; ts = h1TextSizePx; color = h1TextColor;
                break;
            case H2:
                top = h2PaddingTopPx; bottom = h2PaddingBottomPx; ts = h2TextSizePx; color = h2TextColor;
                break;
            case H3:
                top = h3PaddingTopPx; bottom = h3PaddingBottomPx; ts = h3TextSizePx; color = h3TextColor;
                break;
            case DANGER:
                top = h3PaddingTopPx; bottom = h3PaddingBottomPx; ts = h3TextSizePx; color = DANGER_COL;
                break;
        }
        // The size is given in raw pixels, so the stored sizes are applied without any
        // scaled-pixel conversion.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
        tv.setTextColor(color);
        tv.setPadding(paddingLeftPx,top, paddingRightPx, bottom);
        tv.setText(txt);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        contents.addView(tv, params);

        // H1 gets a 1px rule in the heading color, inset to match the text. For example, with
        // widthPx 1080 and paddings of 40 each, the rule is 1000px wide with a 40px left margin.
        if(tag == Tag.H1) {//add divider
            View line = new View(ctx);
            params = new LinearLayout.LayoutParams(widthPx - paddingLeftPx - paddingRightPx,1);
            params.leftMargin = paddingLeftPx;
            line.setBackgroundColor(h1TextColor);
            contents.addView(line, params);
        }
    }

    private enum Tag { H1, H2, H3, DANGER};

    /**
     * Stores the shared layout settings for all later items and resets staticId, so a rebuilt help
     * screen numbers its headers from 0 again.
     */
    public static void setStatics(Context ctx, LinearLayout parent,
                                  int widthPx, int drawerHeightPx,
                                  int h1TextSizePx, int h2TextSizePx, int h3TextSizePx,
                                  int h1TextColor, int h2TextColor, int h3TextColor,
                                  int paddingLeftPx, int paddingRightPx,
                                  int h1PaddingTopPx, int h1PaddingBottomPx,
                                  int h2PaddingTopPx, int h2PaddingBottomPx,
                                  int h3PaddingTopPx, int h3PaddingBottomPx,
                                  Align drawerAlign,
                                  float drawerPaddingLeftPc, float drawerPaddingTopPc,
                                  float drawerPaddingRightPc, float drawerPaddingBottomPc,
                                  int drawerColor, int drawerTextSize, int imgPaddingVertPx)
    {
        HelpItem.ctx = ctx;
        HelpItem.parent = parent;
        HelpItem.widthPx = widthPx;
        HelpItem.drawerHeightPx = drawerHeightPx;
        HelpItem.h1TextSizePx = h1TextSizePx;
        HelpItem.h2TextSizePx = h2TextSizePx;
        HelpItem.h3TextSizePx = h3TextSizePx;
        HelpItem.h1TextColor = h1TextColor;
        HelpItem.h2TextColor = h2TextColor;
        HelpItem.h3TextColor = h3TextColor;
        HelpItem.paddingLeftPx = paddingLeftPx;
        HelpItem.paddingRightPx = paddingRightPx;
        HelpItem.h1PaddingTopPx = h1PaddingTopPx;
        HelpItem.h1PaddingBottomPx = h1PaddingBottomPx;
        HelpItem.h2PaddingTopPx = h2PaddingTopPx;
        HelpItem.h2PaddingBottomPx = h2PaddingBottomPx;
        HelpItem.h3PaddingTopPx = h3PaddingTopPx;
        HelpItem.h3PaddingBottomPx = h3PaddingBottomPx;
        HelpItem.drawerAlign = drawerAlign;
        HelpItem.drawerPaddingLeftPc = drawerPaddingLeftPc;
        HelpItem.drawerPaddingTopPc = drawerPaddingTopPc;
        HelpItem.drawerPaddingRightPc = drawerPaddingRightPc;
        HelpItem.drawerPaddingBottomPc = drawerPaddingBottomPc;
        HelpItem.drawerColor = drawerColor;
        HelpItem.drawerTextSize = drawerTextSize;
        HelpItem.imgPaddingVertPx = imgPaddingVertPx;

        staticId = 0;
    }

    /**
     * Adds an H3-sized line with no vertical padding, then replaces its text with a spanned copy.
     * The copy is prefixed with DANGER_TXT, and only that prefix is red and bold; the remaining
     * text keeps h3TextColor.
     */
    public void addDanger(String txt){
        TextView tv = new TextView(ctx);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, h3TextSizePx);
        tv.setTextColor(h3TextColor);
        tv.setPadding(paddingLeftPx,0, paddingRightPx, 0);
        tv.setText(txt);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        contents.addView(tv, params);

        SpannableStringBuilder sb = new SpannableStringBuilder(DANGER_TXT+txt);
        ForegroundColorSpan fcs = new ForegroundColorSpan(DANGER_COL); // set color
        StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD); // Span to make text bold
        // The span covers indices 0 up to the prefix length, so the text passed in stays unstyled.
        // INCLUSIVE_INCLUSIVE would extend the style to text later inserted at either edge.
        sb.setSpan(fcs, 0, DANGER_TXT.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        sb.setSpan(bss, 0, DANGER_TXT.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(sb);
    }

    public void addH1(String txt){
        addH(txt, contents, Tag.H1);
    }

    public void addH2(String txt){
        addH(txt, contents, Tag.H2);
    }

    public void addH3(String txt){
        addH(txt, contents, Tag.H3);
    }

    /**
     * Wraps the image in its own RelativeLayout inside the container and sizes that layout from
     * the image's scaled height.
     */
    public void addImage(int imgRes, int imgWidth, int imgHeight, Align align){
        RelativeLayout rl = new RelativeLayout(ctx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contents.addView(rl, params);
        int ivHeight = imgHeight;
        //if the image is wider than the available space, scale its height accordingly
        int avWidth = widthPx-paddingLeftPx-paddingRightPx;
        // The height is scaled only when the image is wider than the width left after padding. For
        // example, with widthPx 1000 and paddings of 50, avWidth is 900; a 1200x600 image gives sx
        // = 1000/1200 ≈ 0.833, so ivHeight is 500.
        if(imgWidth > avWidth) {
            float sx = ((float) widthPx) / imgWidth;
            ivHeight = (int)(imgHeight * sx);
        }
        // Adds the vertical image padding above and below, so a 500px image with 20px padding gets
        // a 540px target height.
        int tgtHeight = ivHeight + imgPaddingVertPx*2;
        // Passes the wrapper, the image's source size, a target box of widthPx by tgtHeight, and
        // the side and vertical paddings to MyImageView.
        new MyImageView(rl,imgRes, imgWidth, imgHeight, align, MyImageView.Scaling.ALL_VISIBLE_KEEP_RATIO, widthPx, tgtHeight, 0,0, paddingLeftPx, imgPaddingVertPx, paddingRightPx, imgPaddingVertPx);
        // Adds an extra gap of imgPaddingVertPx after the image, below its own padded box.
        View spacer = new View(ctx);
        params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgPaddingVertPx);
        contents.addView(spacer,params);
    }

    public void setHeaderToPressedState(){
        header.setPressedState(true);
    }

    /**
     * Closes the section before disabling the header, so a locked item never stays open.
     */
    public void lock(){
        close();
        header.setEnabled(false);
    }

    public void unlock(){
        header.setEnabled(true);
    }

    /**
     * Drives the header through fakePress(false) rather than touching the container directly.
     */
    public void close(){ header.fakePress(false); }

    //implement ButtonClient interface
    public void onButtonPressed(int id){
        // Ignores the button id argument and sends this item's own id.
        FragmentHelp.showDrawerContent(this.id);
    }
    public void onButtonReleased(int id){
        // Discards all added content, so nothing remains in the container once the header is
        // released.
        contents.removeAllViews();
        //Nothing else to do when button released
    }

    /**
     * Casts the view to ViewButton, so any other view type passed here throws a
     * ClassCastException.
     */
    public void assignBackground(View view, int id) {
        ((ViewButton)view).setBgDrawables(Globals.drawables_centralBtns());
    }

}
