/*
 * Converts between the pitch numberings used in the app. spn is octave*12 + pitch class, with A4 =
 * 57; noteix is spn - 24, counted from the C of octave OTTAVA_BASE; noteid is noteix - 4, so spn
 * 28 (E2) is 0. A nota17 is a letter from NOTE_7 plus an optional "d" for sharp or "b" for flat,
 * and its full form puts a one-digit octave after the letter, as in "c4d". The class also converts
 * frequencies to and from spn, maps scale degrees to notes and builds printable names in Italian,
 * German or English.
 */
package com.symebex.audio;

import com.symebex.utils.Numpi;

import java.util.HashMap;

public class MusicTypes {
    public static final int OTTAVA_BASE = 2;

    /**
     * Keys are nota17 names, and enharmonic spellings share a pitch class: "cd" and "db" both give
     * 1. "b" alone is 11, while "bb" is 10.
     */
    public final static HashMap<String,Integer> nota17_2_grado12_map =  new HashMap<>();
    static {
        nota17_2_grado12_map.put("c",0);
        nota17_2_grado12_map.put("cd",1);
        nota17_2_grado12_map.put("db",1);
        nota17_2_grado12_map.put("d",2);
        nota17_2_grado12_map.put("dd",3);
        nota17_2_grado12_map.put("eb",3);
        nota17_2_grado12_map.put("e",4);
        nota17_2_grado12_map.put("f",5);
        nota17_2_grado12_map.put("fd",6);
        nota17_2_grado12_map.put("gb",6);
        nota17_2_grado12_map.put("g",7);
        nota17_2_grado12_map.put("gd",8);
        nota17_2_grado12_map.put("ab",8);
        nota17_2_grado12_map.put("a",9);
        nota17_2_grado12_map.put("ad",10);
        nota17_2_grado12_map.put("bb",10);
        nota17_2_grado12_map.put("b",11);
    }

    /**
     * Only the first two characters are used: ("cd", 4) gives "c4d" and ("c", 4) gives "c4".
     */
    public static String makeNota17Full(String nota17, int ottava) {
        return nota17.length() > 1 ? nota17.substring(0,1) + ottava + nota17.substring(1,2) :
                nota17.substring(0,1) + ottava;
    }

    /**
     * If Accidenti.homophones holds more than one spelling for the pitch class, index 0 is taken
     * when useDiesis is true and index 1 otherwise; a single spelling always uses index 0. For
     * example noteix 13 is pitch class 1 in octave 3.
     */
    public static String noteix_2_nota17full(int noteix, boolean useDiesis) { // noteix full, così p.e. si gestisce pure il do#
        int grado12 = noteix % 12;
        int evitaBemolleDiesis = useDiesis ? 0 : 1;

        int ottava = ottava_of_noteix(noteix);

        String nota17f = Accidenti.homophones[grado12].length > 1 ? Accidenti.homophones[grado12][evitaBemolleDiesis] :
                Accidenti.homophones[grado12][0];
        return makeNota17Full(nota17f, ottava);
    }

    final public static String [] NOTE_7 = new String []{"c", "d", "e", "f", "g", "a", "b"};

    /**
     * One name per pitch class, with sharps or flats; German uses H for pitch class 11.
     */
    final public static String [] NOTE_12_DIESIS_EN = new String[]{"C", "C\u266f", "D", "D\u266f", "E", "F",
            "F\u266f", "G", "G\u266f", "A", "A\u266f", "B"};
    final public static String [] NOTE_12_BEMOLLE_EN = new String[]{"C", "D\u266d", "D", "E\u266d", "E", "F",
            "G\u266d", "G", "A\u266d", "A", "B\u266d", "B"};

    final public static String [] NOTE_12_DIESIS_DE = new String[]{"C", "C\u266f", "D", "D\u266f", "E", "F",
            "F\u266f", "G", "G\u266f", "A", "A\u266f", "H"};
    final public static String [] NOTE_12_BEMOLLE_DE = new String[]{"C", "D\u266d", "D", "E\u266d", "E", "F",
            "G\u266d", "G", "A\u266d", "A", "B\u266d", "H"};

    final public static String [] NOTE_12_DIESIS_IT = new String[]{"Do", "Do\u266f", "Re", "Re\u266f", "Mi", "Fa",
            "Fa\u266f", "Sol", "Sol\u266f", "La", "La\u266f", "Si"};
    final public static String [] NOTE_12_BEMOLLE_IT = new String[]{"Do", "Re\u266d", "Re", "Mi\u266d", "Mi", "Fa",
            "Sol\u266d", "Sol", "La\u266d", "La", "Si\u266d", "Si"};

    final public static int [] GRADI_12_MAJOR = new int[]{0, 2, 4, 5, 7, 9, 11};
    final public static int [] GRADI_12_MINOR = new int[]{0, 2, 3, 5, 7, 8, 10};
        /**
         * Index into NOTE_7 for each pitch class, where an altered class shares the index of the
         * letter below it: 1 maps to 0 (c).
         */
        final static public int [] GRADI_7 = new int []{0, 0, 1, 1, 2, 3, 3, 4, 4, 5, 5, 6};
    final static public String [] KEY_COLORS = new String []{"w", "b", "w", "b", "w", "w", "b", "w", "b", "w",
            "b", "w"};

    /**
     * Expects the octave as the single digit at index 1 of a full name.
     */
    public static int getOttava(String name) {
        return Integer.parseInt(name.substring(1, 2));
    }

    public static String getNota7(String name) {
        return name.substring(0, 0 + 1);
    }

    /**
     * A two-character full name has no accidental; otherwise the accidental is the third
     * character.
     */
    public static String getAccidente(String nota17Full) {
        return nota17Full.length() == 2 ? "" : nota17Full.substring(2, 2+1);
    }

    public static String getNota17(String nota17Full)
    {
        return getNota7(nota17Full) + getAccidente(nota17Full);
    }


    public static int getGrado7(String name) {
        return Numpi.findFirstEqualTo(NOTE_7,name.substring(0, 1));
    }

    public static int nota17_2_grado12(String nota17) {
        return nota17_2_grado12_map.get(nota17); // sarebbe bene testare se è presente
    }

    public static int nota17Full_2_grado12(String nota17Full) {
        return nota17_2_grado12_map.get(getNota17(nota17Full)); // sarebbe bene testare se è presente
    }

    public static int noteid_2_grado12(int noteid) {
        return (noteid + 4) % 12;
    }

    public static int noteix_2_noteid(int noteix) { // noteix 0 == noteid -4
        return noteix - 4;
    }

    /**
     * "e2" gives pitch class 4, octave offset 0, noteix 4 and noteid 0.
     */
    public static int nota17Full_2_noteid(String nota17Full) {
        int grado = nota17Full_2_grado12(nota17Full);
        int ottava = getOttava(nota17Full) - OTTAVA_BASE;

        int noteix = ottava * 12 + grado;
        return noteix_2_noteid(noteix);
    }

    /**
     * Java's % keeps the sign of the dividend, so pitch classes below 4 give negative results: 0
     * gives -4, which is the noteid of C2 (spn 24).
     */
    public static int grado12_2_noteid(int grado12) {
        return (grado12 - 4) % 12;
    }

    public static int spn_2_noteix(int spn) { // altra id, calcolata sull'ottava 2
        return (spn - 24);
    }

    public static int spn_2_noteid(int spn) { // questa dà valori negativi per spn < 28
        return (spn - 28);
    }

    public static int noteid_2_spn(int noteid) {
        return noteid_2_noteix(noteid) + 24; // noteix è relativo all'ottava 2
    }

    public static int grado12_2_spn(int grado12, int ottava) {
        return ottava * 12 + grado12;
    }

    /**
     * "a4" gives 4*12 + 9 = 57, the same spn that hz_2_spn gives for 440 Hz.
     */
    public static int nota17Full_2_spn(String nota17Full)
    {
        int grado = nota17Full_2_grado12(nota17Full);
        int ottava = getOttava(nota17Full);
        return ottava * 12 + grado;
    }

    public static float hz_2_spn(float f) { // A4 440Hz -> spn 57
        // Frequency 0 maps to -1, and spn_2_hz maps -1 back to 0. 880 Hz is one octave up: 12*1 +
        // 57 = 69.
        return (f == 0.) ? -1 : (12 * Numpi.log2(f / 440) + 57);
    }

    public static float hz_2_spn(float f, float refA4Hz) {
        return (f == 0.) ? -1 : (12 * Numpi.log2(f / refA4Hz) + 57);
    }

    public static float spn_2_hz(float spn) {
        return (spn == -1) ? 0 : (float)(440 * Math.pow(2, (spn - 57) / 12.0));
    }

    public static float spn_2_hz(float spn, float refA4Hz) {
        return (spn == -1) ? 0 : (float)(refA4Hz * Math.pow(2, (spn - 57) / 12.0));
    }

    public static int noteid_2_noteix(int noteid) {
        return noteid+4;
    }

    public static int grado12_2_noteix(int grado12, int ottava) {
        return (ottava - OTTAVA_BASE) * 12 + grado12;
    }

    public static int ottava_of_noteix(int noteix) {
        // Floor division keeps negative noteix in the right octave: -1 gives floor(-0.083) = -1,
        // so octave 1.
        return (int)(OTTAVA_BASE+Math.floor(noteix / 12.f));
    }

    public static int ottava_of_spn(int spn) {
        // For example spn 57 gives octave 4.
        return (int)Math.floor(spn / 12.f);
    }

    public static int getAccidenteChange(String nota17Full) {
        String acc = getAccidente(nota17Full);
        return acc.equals("")? 0 : (acc.equals("d")? 1 : -1); // + diesis, - bemolle
    }

    /**
     * grado7 counts scale degrees upward from refNoteix, seven per octave; modo 0 selects major
     * and any other value minor. Degree 9 in major from ref 0 is octave 1, degree 2: 4 + 0 + 12 =
     * 16.
     */
    public static int grado7_2_noteix(int grado7, int refNoteix, int modo) {
        int ottava = grado7 / 7;
        int grado = grado7 % 7;
        return modo == 0 ? GRADI_12_MAJOR[grado] + refNoteix + ottava * 12
                : GRADI_12_MINOR[grado] + refNoteix + ottava * 12;
    }

    public static int noteix_2_tone24(int noteix, int modo) {
        // Major keys take 0 to 11 and all other modes 12 to 23, indexed by pitch class.
        return modo == 0 ? noteix % 12 : noteix % 12 + 12;
    }

    public static int spn_2_grado7(int spn) {
        return GRADI_7[spn % 12];
    }

    public static int noteid_2_grado7(int noteid) {
        // Adding 28 turns noteid into spn before the pitch class is taken.
        return GRADI_7[(noteid + 28) % 12];
    }

    public static String spn_2_keyColor(int spn) {
        return KEY_COLORS[spn % 12];
    }

    public static String noteid_2_keyColor(int noteid) {
        return KEY_COLORS[(noteid+28)%12];
    }

    public static String noteix_2_notaFull17Print(int noteix, boolean useDiesis, String lang) {
        int grado12 = noteix % 12;
        int ottava = ottava_of_noteix(noteix);
        // Lets negative noteix index the arrays: -1 becomes pitch class 11 in octave 1, printed
        // "B1" in English.
        if (grado12 < 0) grado12 += 12;
        String nota = "";
        // Any lang other than "it" or "de" falls back to the English names.
        if (lang.equals("it"))
            nota = useDiesis ? NOTE_12_DIESIS_IT[grado12] : NOTE_12_BEMOLLE_IT[grado12];
        else if (lang.equals("de"))
            nota = useDiesis ? NOTE_12_DIESIS_DE[grado12] : NOTE_12_BEMOLLE_DE[grado12];
        else
            nota = useDiesis ? NOTE_12_DIESIS_EN[grado12] : NOTE_12_BEMOLLE_EN[grado12];

        return nota + ottava;
    }

    /**
     * Same as the noteix version, but the octave comes straight from spn: 57 prints "A4", or "La4"
     * in Italian.
     */
    public static String spn_2_notaFull17Print(int spn, boolean useDiesis, String lang) {
        int grado12 = spn % 12;
        int ottava = ottava_of_spn(spn);
        if (grado12 < 0) grado12 += 12;
        String nota = "";
        if (lang.equals("it"))
            nota = useDiesis? NOTE_12_DIESIS_IT[grado12] : NOTE_12_BEMOLLE_IT[grado12];
        else if (lang.equals("de"))
            nota = useDiesis? NOTE_12_DIESIS_DE[grado12] : NOTE_12_BEMOLLE_DE[grado12];
        else
            nota = useDiesis? NOTE_12_DIESIS_EN[grado12] : NOTE_12_BEMOLLE_EN[grado12];

        return nota + ottava;
    }
}
