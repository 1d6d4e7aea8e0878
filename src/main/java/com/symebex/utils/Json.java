/*
 * Static helpers over org.json arrays and objects that catch JSONException and fall back to a
 * default instead: null, -1, 0 in comparisons, or a partly built list. Sorting copies the elements
 * into an ArrayList, orders them by an integer key and returns the list or a new array; deep
 * copies go through toString and reparsing.
 */
package com.symebex.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json
{
	public static JSONArray sort(JSONArray jarray, final String key)
	{
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		final int N = jarray.length();
		try
		{
			// If an element is not an object, getJSONObject throws, the outer catch skips sorting,
			// and the objects gathered before it are returned unsorted.
			for (int i=0;i<N;i++) list.add(jarray.getJSONObject(i));
			Collections.sort(list, new Comparator<JSONObject>()
			{
				@Override
				public int compare(JSONObject lhs, JSONObject rhs)
				{
					try
					{
						// Objects whose key is missing or not an integer compare as equal to every
						// other object.
						int lvalue = lhs.getInt(key);
						int rvalue = rhs.getInt(key);
						return lvalue < rvalue ? -1 : (lvalue == rvalue ? 0 : 1);
					}
					catch (JSONException e) {return 0;}
				}
			});
		}
		catch (JSONException e) {}
		// The result is a new array; the order of jarray itself is left unchanged.
		return new JSONArray(list);
	}

	public static ArrayList<JSONObject> toSortedList(JSONArray jarray, final String key)
	{
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		final int N = jarray.length();
		try
		{
			for (int i=0;i<N;i++) list.add(jarray.getJSONObject(i));
			Collections.sort(list, new Comparator<JSONObject>()
			{
				@Override
				public int compare(JSONObject lhs, JSONObject rhs)
				{
					try
					{
						int lvalue = lhs.getInt(key);
						int rvalue = rhs.getInt(key);
						return lvalue < rvalue ? -1 : (lvalue == rvalue ? 0 : 1);
					}
					catch (JSONException e) {}
					return 0;
				}
			});
		}
		catch (JSONException e) {}
		return list;
	}

	public static ArrayList<JSONObject> toList(JSONArray jarray)
	{
		ArrayList<JSONObject> list = new ArrayList<JSONObject>();
		final int N = jarray.length();
		try
		{
			for (int i=0;i<N;i++) list.add(jarray.getJSONObject(i));
		}
		catch (JSONException e) {}
		return list;
	}

	public static JSONObject deepCopy(JSONObject jobj)
	{
		JSONObject out = null;
		// Serializing and reparsing gives nested objects and arrays that share no instances with
		// jobj.
		try {out = new JSONObject(jobj.toString());} catch (JSONException e) {}
		return out;
	}

	public static JSONArray deepCopy(JSONArray jobj)
	{
		JSONArray out = null;
		try {out = new JSONArray(jobj.toString());} catch (JSONException e) {}
		return out;
	}

	public static void addAll(JSONArray a, JSONArray b)
	{
		// Each element of b that is not a JSONObject is skipped; the objects that are added go
		// into a as the same instances, not copies.
		for (int nn=0;nn<b.length();nn++) try {a.put(b.getJSONObject(nn));}catch (JSONException e) {}
	}

	public static JSONArray concat(JSONArray a, JSONArray b)
	{
		JSONArray out = new JSONArray();
		addAll(out, a);
		addAll(out, b);
		return out;
	}

	public static JSONObject findByPos(JSONArray jarray, int pos)
	{
		JSONObject out = null;
		try {out = jarray.getJSONObject(pos);} catch (JSONException e) {}
		return out;
	}

	public static String findStringByPos(JSONArray jarray, int pos)
	{
		String out = null;
		try {out = jarray.getString(pos);} catch (JSONException e) {}
		return out;
	}

	public static JSONObject findByKey(JSONObject jobj, String key)
	{
		JSONObject out = null;
		try {out = jobj.getJSONObject(key);} catch (JSONException e) {}
		return out;
	}

	public static JSONArray findArrayByKey(JSONObject jobj, String key)
	{
		JSONArray out = null;
		try {out = jobj.getJSONArray(key);} catch (JSONException e) {}
		return out;
	}

	public static int findIntByKey(JSONObject jobj, String key)
	{
		// -1 is also returned when the key is missing or not an int, so callers cannot tell it
		// from a stored -1.
		int out = -1;
		try {out = jobj.getInt(key);} catch (JSONException e) {}
		return out;
	}

	public static String findStringByKey(JSONObject jobj, String key)
	{
		String out = null;
		try {out = jobj.getString(key);} catch (JSONException e) {}
		return out;
	}

	public static void insert(JSONArray jarray, JSONObject jobj)
	{
		jarray.put(jobj);
	}
}
