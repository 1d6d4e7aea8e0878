/*
 * Swaps each adjacent pair of characters or bytes and replaces every element by its complement.
 * Doing it twice restores the input, so each descramble calls scramble.
 */
package com.symebex.utils;

import java.io.IOException;
import java.io.StringWriter;

public class Scrambler {
    public static String scramble(String text) throws IOException {
        final int N = text.length();
        StringWriter writer = new StringWriter(N);
        int ix = 0;
        while (ix < N) {
            // With odd length the last element has no partner and is only complemented.
            if (ix < N - 1) {
                writer.append(complement(text.charAt(ix+1)));
                writer.append(complement(text.charAt(ix)));
                ix += 2;
            } else {
                writer.append(complement(text.charAt(ix)));
                ix += 1;
            }
        }
        return writer.toString();
    }

    public static String descramble(String text) throws IOException {
        return scramble(text);
    }

    public static byte[] scramble(byte[] bytes) throws IOException {
        final int N = bytes.length;
        byte[] out = new byte[N];
        int ix = 0;
        while (ix < N) {
            if (ix < N - 1) {
                out[ix+0] = complement(bytes[ix+1]);
                out[ix+1] = complement(bytes[ix+0]);
                ix += 2;
            } else {
                out[ix+0] = complement(bytes[ix+0]);
                ix += 1;
            }
        }
        return out;
    }

    public static byte[] descramble(byte[] bytes) throws IOException {
        return scramble(bytes);
    }


    private static byte complement(byte x) {
        // For a byte this equals bitwise NOT: 5 becomes 250, cast to -6, and -6 becomes 5.
        return (byte) (x < 0 ? -x - 1 : 255 - x);
    }

    private static char complement(char x) {
        // The char cast wraps modulo 65536, so applying it twice gives back x; e.g. 65 becomes
        // 190.
        return (char) (255 - x);
    }
}
