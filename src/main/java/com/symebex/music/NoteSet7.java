/*
 * Lists the seven natural letters C to B, each with its step index dt and, through sts, its
 * semitone offset above C.
 */
package com.symebex.music;

public enum NoteSet7 {
    C(0), D(1), E(2), F(3), G(4), A(5), B(6);

    public static final int[] sts = {0, 2, 4, 5, 7, 9, 11};

    public int dt; // delta-degree

    private NoteSet7(int dt) {
        this.dt = dt;
    }

    public int st() { // semitoni
        return sts[dt];
    }

    public static int st(int dt) {
        return sts[dt];
    }
}
