/*
 * A view that paints either one string or an array of lines through a Printer. Each configureTxt
 * overload stores the text and builds a new Printer from alignment, fractional or pixel padding,
 * one or two colors, a multiline flag and text sizes. onDraw hands the printer the view's current
 * width and height. The color, padding, alignment and size accessors all go through the printer,
 * so a configureTxt call must come first.
 */
package com.symebex.buttons;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.symebex.utils.Align;
import com.symebex.utils.Printer;

public class ViewText extends View {

  protected String txt;
  protected String[] lines;
  protected Printer printer;
  protected Context ctx;

  public ViewText(Context ctx) {
    super(ctx);
    this.ctx = ctx;
  }

  public ViewText(Context ctx, AttributeSet attrs) {
    super(ctx, attrs);
    this.ctx = ctx;
  }

  public ViewText(Context ctx, AttributeSet attrs, int defStyle) {
    super(ctx, attrs, defStyle);
    this.ctx = ctx;
  }

  // Setters

  public void configureTxt(String txt,
      Align align, 
      float padLeft_pc, float padTop_pc, float padRight_pc, float padBottom_pc, // padding
      int color,
      boolean allowMultiline,
      float... ts) {
    // Only txt is replaced here; lines stored earlier stay, though onDraw ignores them while txt
    // is non-empty.
    this.txt = txt;
    printer = new Printer(ctx,
        align,
        padLeft_pc, padTop_pc, padRight_pc, padBottom_pc, // padding
        color,
        allowMultiline,
        ts);
  }

  public void configureTxt(String[] lines,
      Align align, 
      float padLeft_pc, float padTop_pc, float padRight_pc, float padBottom_pc, // padding
      int color,
      boolean allowMultiline,
      float... ts) {
    // The lines are drawn only when txt is null or empty, since onDraw checks txt first.
    this.lines = lines;
    printer = new Printer(ctx,
        align,
        padLeft_pc, padTop_pc, padRight_pc, padBottom_pc, // padding
        color,
        allowMultiline,
        ts);
  }

  public void configureTxt(String[] lines,
      Align align, 
      float padLeft_pc, float padTop_pc, float padRight_pc, float padBottom_pc, // padding
      int colorDw, int colorUp,
      boolean allowMultiline,
      float... ts) {
    this.lines = lines;
    printer = new Printer(ctx,
        align,
        padLeft_pc, padTop_pc, padRight_pc, padBottom_pc, // padding
        colorDw, colorUp,
        allowMultiline,
        ts);
  }

  public void configureTxt(String[] lines,
      Align align, 
      int padLeft, int padTop, int padRight, int padBottom, // padding
      int color,
      boolean allowMultiline,
      float... ts) {
    this.lines = lines;
    printer = new Printer(ctx,
        align,
        padLeft, padTop, padRight, padBottom, // padding
        color,
        allowMultiline,
        ts);
  }

  public void setText(String txt) {
    this.txt = txt;
    // invalidate schedules onDraw, so the new text appears on the next draw.
    invalidate();
  }

  public void setText(String[] lines) {
    this.lines = lines;
    invalidate();
  }

  public void setTxtColor(int c) {
    printer.setTextColor(c);
  }

  // Setters & getters

  public float getTextSize() {
    return printer.tspx;
  }

  /**
   * setBackground exists from API 16; older versions need setBackgroundDrawable, and the
   * annotation tells lint the newer call is guarded.
   */
  @TargetApi(Build.VERSION_CODES.JELLY_BEAN) public void setBackgroundWrapper(Drawable dd) {
    if (Build.VERSION.SDK_INT < 16) setBackgroundDrawable(dd);
    else setBackground(dd);
  }

  public void setPadding(float padLeft_pc, float padTop_pc, float padRight_pc, float padBottom_pc) {
    printer.setPadding(padLeft_pc, padTop_pc, padRight_pc, padBottom_pc);
  }

  public void setAlign(Align a) {
    printer.setAlign(a);
  }

  public void setTextColor(int c) {
    printer.setTextColor(c);
  }

  // Callbacks

  @Override
  protected void onDraw(Canvas canvas) {
    int tvWidth, tvHeight;
    // An empty string falls through to the lines branch.
    if (txt != null && !txt.isEmpty()) {
      tvWidth  = getWidth();
      tvHeight = getHeight();
      printer.print(canvas, txt, tvWidth, tvHeight);
    } else if (lines != null) {
      tvWidth  = getWidth();
      tvHeight = getHeight();
      printer.print(canvas, lines, tvWidth, tvHeight);
    }
    // Runs after the text on every draw, so subclasses can paint over it; the base version draws
    // nothing.
    showMore();
  }

  protected void showMore() { }

}
