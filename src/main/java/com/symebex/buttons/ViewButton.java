/*
 * A drawn-text view that acts as a button and reports to a client under an id. configureBtn
 * installs a touch listener that turns finger down and up into presses. The Type decides whether a
 * press may happen and whether it toggles the pressed flag, and action reports pressed or released
 * to the client. syncBackground picks one of four drawables and one of two text colors from the
 * enabled and pressed flags. configureBtn must run before configureBackground, which uses the
 * client.
 */
package com.symebex.buttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ViewButton extends ViewText {

  public enum Type {
    ALWAYS_PRESSABLE, PRESSABLE_IF_UP, PRESSABLE_AND_RELEASABLE
  }
  
  protected int id;
  protected ButtonClient client;
  protected ButtonTouchClient touchClient;
  protected Type type;
  protected boolean pressed, enabled, reactOnFingerUp;
  protected Drawable drawableUp, drawableDw, drawableTouch, drawableDis;
  /**
   * Index 0 is the released text color, index 1 the pressed one.
   */
  protected int[] txtColors; // 2

  public ViewButton(Context ctx) {
    super(ctx);
    setDefaults();
  }

  public ViewButton(Context ctx, AttributeSet attrs) {
    super(ctx, attrs);
    setDefaults();
  }

  public ViewButton(Context ctx, AttributeSet attrs, int defStyle) {
    super(ctx, attrs, defStyle);
    setDefaults();
  }

  public void configureBtn(ButtonClient client, int id, Type type) {
    this.type = type;
    this.client = client;
    this.id = id;
    // The listener always returns true, so it consumes every event even while disabled; only down
    // and up are handled.
    this.setOnTouchListener(new OnTouchListener() {
      @Override public boolean onTouch(View v, MotionEvent ev) {
        if (ViewButton.this.isEnabled()) {
          final int action = MotionEventCompat.getActionMasked(ev);
          if (action == MotionEvent.ACTION_DOWN) {
            Log.d("mybutton", "ACTION DOWN");
            if (ViewButton.this.isActionable()) {
              ViewButton.this.setBackgroundWrapper(drawableTouch);
              if (touchClient != null) touchClient.onTouch(id);
              // Without finger-up reaction the press fires on down, and the touch drawable stays
              // until the up event restores the state background.
              if (!reactOnFingerUp) ViewButton.this.fakePress(); // Notify Client
            }
          } else if (action == MotionEvent.ACTION_UP) {
            Log.d("mybutton", "ACTION UP");
            // Trace for PRESSABLE_AND_RELEASABLE with finger-up reaction: down shows the touch
            // drawable, and up toggles pressed to true, shows the down drawable and calls
            // onButtonPressed. The next tap toggles back and calls onButtonReleased.
            if (reactOnFingerUp) ViewButton.this.fakePress(); // Notify Client
            else ViewButton.this.syncBackground();
          }
        }
        return true;
      }
    });
  }

  public void configureBackground(float... allPadding_pc) {
    client.assignBackground(this, id);
    setBgPadding(allPadding_pc);
    syncBackground();
  }

  public void configureBackground(int... allPadding) {
    client.assignBackground(this, id);
    setBgPadding(allPadding);
    syncBackground();
  }

  public void configureBackground() {
    client.assignBackground(this, id);
    syncBackground();
  }

  public void setBgPadding(float... allPadding_pc) {
    // Skipped until drawables are set; once they are, all four must be DrawableBase instances or
    // the casts throw.
    if (drawableUp != null) {
      ((DrawableBase) drawableUp).setPadding(allPadding_pc);
      ((DrawableBase) drawableDw).setPadding(allPadding_pc);
      ((DrawableBase) drawableTouch).setPadding(allPadding_pc);
      ((DrawableBase) drawableDis).setPadding(allPadding_pc);
    }
  }

  public void setBgPadding(int... allPadding) {
    if (drawableUp != null) {
      ((DrawableBase) drawableUp).setPadding(allPadding);
      ((DrawableBase) drawableDw).setPadding(allPadding);
      ((DrawableBase) drawableTouch).setPadding(allPadding);
      ((DrawableBase) drawableDis).setPadding(allPadding);
    }
  }

  public void setBgDrawables(Drawable... dd) {
    drawableUp = dd[0];
    drawableDw = dd[1];
    drawableTouch = dd[2];
    drawableDis = dd[3];
  }

  public void setTxtColors(int colorUp, int colorDw) {
    txtColors = new int[]{ colorUp, colorDw };
  }

  public void fakePress() {
    if (isActionable()) {
      updateState();
      if (reactOnFingerUp) syncBackground();
      action();
    }
  }

  /**
   * Sets the state directly, ignoring the type and the actionable check, then redraws and notifies
   * the client.
   */
  public void fakePress(boolean pressed) {
    this.pressed = pressed;
    syncBackground();
    action();
  }

  public void toggle() {
    this.pressed = !this.pressed;
  }

  @Override
  public boolean isPressed() {
    // An ALWAYS_PRESSABLE button reports pressed, so action always calls onButtonPressed for it.
    // syncBackground reads the raw flag instead, so such a button keeps showing the up drawable.
    return pressed || type == Type.ALWAYS_PRESSABLE;
  }

  public void setPressedState(boolean pressed) {
    this.pressed = pressed;
    syncBackground();
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public void setEnabled(boolean enable) {
    this.enabled = enable;
    syncBackground();
  }

  public void reactOnFingerUp(boolean b) {
    reactOnFingerUp = b;
  }

  public void syncBackground() {
    if (!enabled) {
      setBackgroundWrapper(drawableDis);
    } else {
      if (pressed) setBackgroundWrapper(drawableDw);
      else setBackgroundWrapper(drawableUp);
    }
    if (txtColors != null) {
      if (pressed) setTxtColor(txtColors[1]);
      else setTxtColor(txtColors[0]);
    }
  }

  public void setTouchClient(ButtonTouchClient tClient) {
    touchClient = tClient;
  }

  /**
   * Stores only this button's callback id; View's own id is not set.
   */
  @Override public void setId(int id) { this.id = id; }

  private void setDefaults() {
    setBgPadding(new int[] { 0, 0, 0, 0 }); // overriden if set
    pressed = false;
    enabled = true;
    reactOnFingerUp = true;
    touchClient = null;
  }

  /**
   * A PRESSABLE_IF_UP button stops reacting to touches once pressed, until fakePress(boolean) or
   * setPressedState clears the flag.
   */
  private boolean isActionable() {
    return type == Type.ALWAYS_PRESSABLE || type == Type.PRESSABLE_AND_RELEASABLE ||
         (type == Type.PRESSABLE_IF_UP && !pressed);
  }

  private boolean hasTwoStates() {
    return type == Type.PRESSABLE_AND_RELEASABLE || type == Type.PRESSABLE_IF_UP;
  }

  private void updateState() {
    if (hasTwoStates()) this.toggle();
  }

  private void action() {
    if (this.isPressed()) client.onButtonPressed(id);
    else client.onButtonReleased(id);
  }

}
