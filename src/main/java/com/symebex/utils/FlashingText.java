/*
 * Start methods choose which color comes first and hand a list of alarm times to a WakeupCaller;
 * each wakeup then applies one of the two current colors, chosen by the alarm's index.
 */
package com.symebex.utils;

import android.content.Context;

import com.symebex.interfaces.Awakable;

/** Text view that flashes between two colors, driven by a WakeupCaller alarm clock. */
public class FlashingText extends MyTextView implements Awakable {
    private int fgColor;
    private int bgColor;
    private int curFg;
    private int curBg;

    private WakeupCaller alarmClock;

    /** Creates and initializes the <type>MyTextView</type> object. */
    public FlashingText(Context context, int fgColor, int bgColor) {
        super(context);
        this.fgColor = fgColor;
        this.bgColor = bgColor;
        this.curFg = fgColor;
        this.curBg = bgColor;
        this.alarmClock = new WakeupCaller(this);
    }

    @Override
    public void wakeup(int alarmIx) {
        // Even alarm indices apply curFg and odd ones curBg, so the current pair, not the
        // configured colors, decides what shows.
        if (alarmIx%2==0) setTextColor(curFg);
        else setTextColor(curBg);
        invalidate();
    }

    public void startFlashing() {
        curFg = fgColor;
        curBg = bgColor;
        alarmClock.set(new long[]{0, 400, 800, 1200, 1600});
    }

    /**
     * Leaves curFg and curBg as the last start method set them, so after
     * startFlashingAfter_startInvisible the swapped order stays in effect.
     */
    public void startFlashingAfter(long msec) {
        alarmClock.set(new long[]{0, msec, msec+400, msec+800, msec+1200});
    }

    /**
     * Swapping the pair makes even alarm indices apply bgColor and odd ones fgColor.
     */
    public void startFlashingAfter_startInvisible(long msec) {
        curFg = bgColor;
        curBg = fgColor;
        alarmClock.set(new long[]{0, msec, msec+400, msec+800, msec+1200, msec+1600});
    }
}
