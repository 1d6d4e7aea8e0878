/*
 * Models spelled pitch classes as a letter step dt from 0 to 6 (C to B) plus an accidental acc
 * from -2 to +2, with st the resulting semitone count above C. The 35 shared constants are laid
 * out letter by letter, so order(dt, acc) indexes NOTE_SET_35 directly. The at methods return
 * these shared instances, while the constructors build new objects. addInterval transposes by
 * letter and by semitone separately and then derives the accidental again.
 */
package com.symebex.music;

public class NoteSet35 {
    public int dt; // delta-degree (nota7)
    public int acc; // accident
    /**
     * st is not wrapped into 0 to 11: C_b has st -1 and B_d has st 12.
     */
    public int st; // semitono (nota12)

    public static final NoteSet35 C_2b = new NoteSet35(0, -2);
    public static final NoteSet35 C_b = new NoteSet35(0, -1);
    public static final NoteSet35 C = new NoteSet35(0, 0);
    public static final NoteSet35 C_d = new NoteSet35(0, 1);
    public static final NoteSet35 C_2d = new NoteSet35(0, 2);

    public static final NoteSet35 D_2b = new NoteSet35(1, -2);
    public static final NoteSet35 D_b = new NoteSet35(1, -1);
    public static final NoteSet35 D = new NoteSet35(1, 0);
    public static final NoteSet35 D_d = new NoteSet35(1, 1);
    public static final NoteSet35 D_2d = new NoteSet35(1, 2);

    public static final NoteSet35 E_2b = new NoteSet35(2, -2);
    public static final NoteSet35 E_b = new NoteSet35(2, -1);
    public static final NoteSet35 E = new NoteSet35(2, 0);
    public static final NoteSet35 E_d = new NoteSet35(2, 1);
    public static final NoteSet35 E_2d = new NoteSet35(2, 2);

    public static final NoteSet35 F_2b = new NoteSet35(3, -2);
    public static final NoteSet35 F_b = new NoteSet35(3, -1);
    public static final NoteSet35 F = new NoteSet35(3, 0);
    public static final NoteSet35 F_d = new NoteSet35(3, 1);
    public static final NoteSet35 F_2d = new NoteSet35(3, 2);

    public static final NoteSet35 G_2b = new NoteSet35(4, -2);
    public static final NoteSet35 G_b = new NoteSet35(4, -1);
    public static final NoteSet35 G = new NoteSet35(4, 0);
    public static final NoteSet35 G_d = new NoteSet35(4, 1);
    public static final NoteSet35 G_2d = new NoteSet35(4, 2);

    public static final NoteSet35 A_2b = new NoteSet35(5, -2);
    public static final NoteSet35 A_b = new NoteSet35(5, -1);
    public static final NoteSet35 A = new NoteSet35(5, 0);
    public static final NoteSet35 A_d = new NoteSet35(5, 1);
    public static final NoteSet35 A_2d = new NoteSet35(5, 2);

    public static final NoteSet35 B_2b = new NoteSet35(6, -2);
    public static final NoteSet35 B_b = new NoteSet35(6, -1);
    public static final NoteSet35 B = new NoteSet35(6, 0);
    public static final NoteSet35 B_d = new NoteSet35(6, 1);
    public static final NoteSet35 B_2d = new NoteSet35(6, 2);

    /**
     * The order must match order(), which counts five accidentals per letter, so D_b sits at 1 * 5
     * - 1 + 2 = 6.
     */
    public static final NoteSet35[] NOTE_SET_35 = {C_2b, C_b, C, C_d, C_2d,
            D_2b, D_b, D, D_d, D_2d, E_2b, E_b, E, E_d, E_2d, F_2b, F_b, F,
            F_d, F_2d, G_2b, G_b, G, G_d, G_2d, A_2b, A_b, A, A_d, A_2d, B_2b,
            B_b, B, B_d, B_2d};

    /**
     * Spellings for st 0 to 11 used by noteSet35BySt: sharps here and flats in SEMITONES_BEMOLLE.
     */
    private static final NoteSet35[] SEMITONES_DIESIS = {C, C_d, D, D_d, E, F,
            F_d, G, G_d, A, A_d, B};
    private static final NoteSet35[] SEMITONES_BEMOLLE = {C, D_b, D, E_b, E, F,
            G_b, G, A_b, A, B_b, B};

    public NoteSet35(int dt, int acc) {
        this.dt = dt;
        this.acc = acc;
        st = NoteSet7.st(dt) + acc;
    }

    public NoteSet35(NoteSet7 dt7, int acc) {
        this.dt = dt7.dt;
        this.acc = acc;
        st = dt7.st() + acc;
    }

    /**
     * acc must lie in -2 to 2; outside that range the index lands on a neighbouring letter's entry
     * or outside the array.
     */
    public static NoteSet35 at(int dt, int acc) {
        return NOTE_SET_35[order(dt, acc)];
    }

    /**
     * Uses the Accident's st field as the accidental offset.
     */
    public static NoteSet35 at(NoteSet7 note7, Accident acc) {
        return NOTE_SET_35[order(note7.dt, acc.st)];
    }

    public static NoteSet35 at(NoteSet7 dt7, int acc) {
        return NOTE_SET_35[order(dt7.dt, acc)];
    }

    private static int order(int dt, int acc) {
        return dt * 5 + acc + 2;
    }

    /**
     * Only Language.EN adds a letter name; for any other language the result is the accidental
     * text alone.
     */
    public String toString(MusicConstants.Language lang) {
        String out = "";
        if (MusicConstants.Language.EN == lang) {
            out = MusicConstants.DT_NAMES_EN[dt];
        }

        return out + Accident.value_2_unicode(acc);
    }

    public String baseNameString(MusicConstants.Language lang) {
        return (MusicConstants.Language.EN == lang ? MusicConstants.DT_NAMES_EN[dt] : "");
    }

    public String accString() {
        return Accident.value_2_unicode(acc);
    }

    @Override
    public String toString() {
        String out = MusicConstants.DT_NAMES_EN[dt];
        return out + Accident.value_2_unicode(acc);
    }

    public FullNote toFullNote() {
        return new FullNote(this, 0);
    }

    public int order() {
        return order(dt, acc);
    }

    public NoteSet35 addInterval(Interval interval) {
        int dt = this.dt;
        int st = this.st;
        int dtInt = interval.dt;
        int stInt = interval.st;

        // Letters and semitones are summed separately so the result keeps the interval's letter
        // distance: E (dt 2, st 4) plus dt 2, st 4 gives dt 4, st 8 and acc = 8 - 7 = 1, which is
        // G sharp.
        dt = (dt + dtInt) % 7;
        st = (st + stInt) % 12;
        int acc = st - NoteSet7.st(dt);

        // When st wraps but dt does not, the raw difference is off by 12: B_b (dt 6, st 10) plus
        // dt 0, st 3 gives st 1 and acc 1 - 11 = -10, corrected to 2, which is B double sharp.
        if (acc < -2)
            acc += 12;
        else if (acc > 2)
            acc -= 12;

        if (acc < -2 || acc > 2)
            acc = st - dt;

        return new NoteSet35(dt, acc);
    }

    /**
     * st must be 0 to 11: st 6 gives F_d when diesis is true and G_b when it is false.
     */
    public static NoteSet35 noteSet35BySt(int st, boolean diesis) { // solo per
                                                                    // interi
                                                                    // "semitoni"
        return diesis ? SEMITONES_DIESIS[st] : SEMITONES_BEMOLLE[st];
    }
}
