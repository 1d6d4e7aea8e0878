package com.symebex.utils;

/**
 * The Retta objects allow to perform simple computations of lines.
 */
public class Retta {
    private float x0, y0, x1, y1, m, q;
    public Retta() {
    }
    public Retta(float x0, float y0, float x1, float y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        sync_mq();
    }
    /**
     * Leaves x0..y1 at 0, so the halfway methods then evaluate at x = 0 or y = 0.
     */
    public Retta(float slope, float intercept) {
        this.m = slope; // as in: Y = m * X + q
        this.q = intercept; // as in: Y = m * X + q
    }
    private void sync_mq() {
        // When x1 == x0 the slope becomes infinite or NaN; float division does not throw.
        m = (y1-y0)/(x1-x0);
        q = y0 - m*x0;
    }
    public void set(float m, float q) {
        this.m = m;
        this.q = q;
    }
    public void set(float x0, float y0, float x1, float y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
        sync_mq();
    }
    public float calcYOfX(float x) {
        return m*x + q;
    }
    public float calcXOfY(float y) {
        return (y-q)/m;
    }
    /**
     * For (0,0)–(2,4), m = 2 and q = 0, so x = 1 gives 2.
     */
    public float calcYHalfway() {
        return calcYOfX((x0+x1)*0.5f);
    }
    public float calcXHalfway() {
        return calcXOfY((y0+y1)*0.5f);
    }
}
