/*
 * Converts between primitive arrays, boxed ArrayLists, comma-separated strings and org.json
 * arrays. Shorts and bytes use little-endian order with two bytes per value, and float arrays
 * reach bytes by rounding to shorts first. The comma strings from ints2string(int[]) and
 * bools2string are read back by string2ints and string2bools; the ArrayList variants add
 * parentheses that those parsers do not accept. The JSON helpers catch JSONException, print it and
 * return whatever they built before the failure.
 */
package com.symebex.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class is programmed for converting PRIMARY, SERIALIZABLE data arrays
 * from/to json arrays (or generally strings) and other kind of data arrays
 * such as short[], float[], byte[], int[], ...
 */
public class UtilsConversions {

    /**
     * Writes each short low byte first, so 0x1234 becomes 0x34 then 0x12. Each input element is
     * set to 0 after it is copied, so the caller's array comes back cleared.
     */
    public static byte[] shorts2bytes(short[] sData) {
        int shortArrsize = sData.length;
        byte[] bytes = new byte[shortArrsize * 2];
        for (int i = 0; i < shortArrsize; ++i) {
            bytes[i * 2] = (byte) (sData[i] & 0x00FF);
            bytes[(i * 2) + 1] = (byte) (sData[i] >> 8);
            sData[i] = 0;
        }
        return bytes;
    }

    public static short[] bytes2shorts(byte[] bytes) {
        short[] shorts = new short[bytes.length/2];
        for (int i = 0; i < shorts.length; ++i) {
            int n2 = i*2;
            // Masking the low byte with 0xff stops sign extension from overwriting the high bits.
            // The high byte keeps its sign, so 0xFF, 0xFF decodes to -1. An odd trailing byte is
            // ignored.
            shorts[i] = (short)((bytes[n2 + 1] << 8) | (bytes[n2] & 0xff));
        }
        return shorts;
    }

    public static short[] bytes2Shorts(byte[] bytes) {
        short[] out = new short[bytes.length / 2];
        // Same little-endian decoding as bytes2shorts, done through a ShortBuffer view; an odd
        // trailing byte is likewise dropped.
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        return out;
    }

    public static float[] shorts2floats(short[] s) {
        float[] out = new float[s.length];
        for (int kk = 0; kk < s.length; ++kk) {
            out[kk] = s[kk];
        }
        return out;
    }

    /**
     * Fills a caller-supplied array, which must be at least as long as s or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public static void shorts2floats(short[] s, float[] f) {
        for (int kk = 0; kk < s.length; ++kk) {
            f[kk] = s[kk];
        }
    }

    public static short[] floats2shorts(float[] s) {
        short[] out = new short[s.length];
        for (int kk = 0; kk < s.length; ++kk) {
            // Math.round gives an int that the cast cuts to 16 bits, so values outside the short
            // range wrap: 40000 becomes -25536.
            out[kk] = (short)Math.round(s[kk]);
        }
        return out;
    }

    public static short[] floats2shorts_noRound(float[] s) {
        short[] out = new short[s.length];
        for (int kk = 0; kk < s.length; ++kk) {
            // The cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2.
            out[kk] = (short)s[kk];
        }
        return out;
    }

    public static byte[] floats2bytes(float[] s) {
        // Rounds and then packs little-endian; the intermediate short array is the one that
        // shorts2bytes clears.
        return shorts2bytes(floats2shorts(s));
    }

    public static int[] floats2ints(float[] a) {
        int out[] = new int[a.length];
        for (int nn = 0; nn < a.length; ++nn) {
            out[nn] = Math.round(a[nn]);
        }
        return out;
    }

    public static float[] ints2floats(int[] a) {
        float out[] = new float[a.length];
        for (int nn = 0; nn < a.length; ++nn) {
            out[nn] = a[nn];
        }
        return out;
    }

    public static long[] floats2longs(float[] a) {
        long out[] = new long[a.length];
        int nn = 0;
        for (float e : a) {
            // The cast truncates toward zero instead of rounding.
            out[nn++] = (long)e;
        }
        return out;
    }

    public static String[] strings2strings(ArrayList<String> l) {
        String[] a = new String[l.size()];
        for (int nn = 0; nn < l.size(); ++nn) {
            a[nn] = l.get(nn);
        }
        return a;
    }

    public static int[] ints2ints(ArrayList<Integer> l) {
        int[] x = new int[l.size()];
        for (int nn = 0; nn < l.size(); ++nn) {
            // Auto-unboxing throws NullPointerException on a null element.
            x[nn] = l.get(nn);
        }
        return x;
    }

    public static short[] shorts2shorts(ArrayList<Short> l) {
        short[] x = new short[l.size()];
        for (int nn = 0; nn < l.size(); ++nn) {
            x[nn] = l.get(nn);
        }
        return x;
    }

    public static byte[] bytes2bytes(ArrayList<Byte> l) {
        byte[] x = new byte[l.size()];
        int N = l.size();
        for (int nn = 0; nn < N; ++nn) {
            x[nn] = l.get(nn);
        }
        return x;
    }

    public static float[] floats2floats(ArrayList<Float> l) {
        float[] x = new float[l.size()];
        for (int nn = 0; nn < l.size(); ++nn) {
            x[nn] = l.get(nn);
        }
        return x;
    }

    public static ArrayList<Float> ints2floats(ArrayList<Integer> a) {
        ArrayList<Float> out = new ArrayList<Float>(a.size());
        for (int nn = 0; nn < a.size(); ++nn) {
            out.add((float)a.get(nn));
        }
        return out;
    }

    public static String ints2string(int[] a) {
        String out = "";
        int nn = 0;
        // Needs at least one element: for an empty array the loop is skipped and a[0] below throws
        // ArrayIndexOutOfBoundsException. {1, -2} gives "1,-2".
        for (; nn < a.length - 1; ++nn) {
            out += Integer.toString(a[nn]) + ",";
        }
        out += Integer.toString(a[nn]);
        return out;
    }

    public static String strings2string(String[] a) {
        String out = "";
        int nn = 0;
        for (; nn < a.length - 1; ++nn) {
            out += a[nn] + ",";
        }
        out += a[nn];
        return out;
    }

    public static String ints2string(ArrayList<Integer> a) {
        // Wraps the list in parentheses and returns "()" for an empty list.
        String str = "(";
        for (int nn = 0; nn < a.size(); ++nn) {
            str += Integer.toString(a.get(nn));
            if (nn < a.size() - 1) {
                str += ",";
            }
        }
        return str + ")";
    }

    public static String floats2string(ArrayList<Float> a) {
        String str = "(";
        for (int nn = 0; nn < a.size(); ++nn) {
            str += Float.toString(a.get(nn));
            if (nn < a.size() - 1) {
                str += ",";
            }
        }
        return str + ")";
    }

    public static String bools2string(boolean[] a) {
        String out = "";
        int nn = 0;
        for (; nn < a.length - 1; ++nn) {
            // Each flag is one letter, t or f, matching what string2bools reads.
            out += (a[nn]) ? "t," : "f,";
        }
        out += (a[nn]) ? "t" : "f";
        return out;
    }

    // parses a string like "-34,56,32" and returns an array of ints
    public static int[] string2ints(String s) {
        // String.split drops trailing empty parts. Any blank or spaced element makes parseInt
        // throw NumberFormatException.
        String[] a = s.split(",");
        int N = a.length;
        int[] out = new int[N];
        for (int nn = 0; nn < N; ++nn) {
            out[nn] = Integer.parseInt(a[nn]);
        }
        return out;
    }

    public static boolean[] string2bools(String s) {
        String[] a = s.split(",");
        int N = a.length;
        boolean[] out = new boolean[N];
        for (int nn = 0; nn < N; ++nn) {
            // Only an exact "t" is true; any other text reads as false.
            out[nn] = a[nn].equals("t");
        }
        return out;
    }

    public static ArrayList<JSONObject> jarray_2_arraylist(JSONArray jarray) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        try
        {
            for (int nn=0; nn < jarray.length(); ++nn) {
                // getJSONObject throws when an element is not an object; the loop then stops and
                // the list holds only the elements before it.
                list.add(jarray.getJSONObject(nn));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ArrayList<String> jarray_2_arraylist_s(JSONArray jarray) {
        ArrayList<String> list = new ArrayList<String>();
        try
        {
            for (int nn=0; nn < jarray.length(); ++nn) {
                // On a JSONException the loop stops and the list built so far is returned.
                list.add(jarray.getString(nn));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static JSONArray arraylist_2_jarray(ArrayList<JSONObject> list) {
        JSONArray jarray = new JSONArray();
        try {
            for (int nn = 0; nn < list.size(); ++nn) {
                // Putting at index nn keeps the list order. On failure the array is returned with
                // the entries put so far.
                jarray.put(nn, list.get(nn));
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return jarray;
    }

}
