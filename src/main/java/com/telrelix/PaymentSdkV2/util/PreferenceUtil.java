package com.telrelix.PaymentSdkV2.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

/**
 * The offer wall's stored data: the diamond tag lists (comma-separated, keys ADD_TAG and MIN_TAG)
 * and the diamond increment (DIAMOND_INCREMENT) in this app's "joy_sdk" preferences; the values
 * per tag and per gift in the properties files under .joysdk/data on the external storage.
 */
public class PreferenceUtil {
	private static PreferenceUtil ins = null;
	private SharedPreferences prefs;

	private PreferenceUtil(Context context) {
		prefs = context.getSharedPreferences("joy_sdk", Context.MODE_PRIVATE);
	}

	public static PreferenceUtil getInstance(Context context) {
		// The first context is kept; contexts passed later are ignored.
		if (ins == null) {
			ins = new PreferenceUtil(context);
		}
		return ins;
	}

	public ArrayList<String> getAddTagList() {
		return getTagList("ADD_TAG");
	}

	public ArrayList<String> getMinTagList() {
		return getTagList("MIN_TAG");
	}

	private ArrayList<String> getTagList(String key) {
		String tags = prefs.getString(key, "");
		// An empty value gives an empty list; split drops trailing empty items, so "a,b," gives
		// [a, b], while "a,,b" keeps an empty tag.
		return tags.equals("") ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(tags.split(",")));
	}

	public int getDiamondIncrement() {
		return prefs.getInt("DIAMOND_INCREMENT", 0);
	}

	public String getStringPrefValue(String key, String path) {
		// The file is read again on each call; a missing file or key gives "".
		return PropertyUtil.getPropertiesFromFile(path).getProperty(key, "");
	}

	public int getIntPrefValue(String key, String path) {
		// A missing file or key gives 0; a non-numeric value throws NumberFormatException.
		return Integer.parseInt(PropertyUtil.getPropertiesFromFile(path).getProperty(key, "0").trim());
	}

	/** The stored form of these counts is not known here: they are read as plain numbers. */
	public int getEncryptPrefValue(String key, String path) {
		return getIntPrefValue(key, path);
	}

	/** The ids of the gifts with a SHOW&lt;id&gt; or CLICK&lt;id&gt; count in the file at path. */
	public ArrayList<String> getListCountViews(String path) {
		// TreeSet: an id with both counts appears once, and ids sort as strings, so "10" comes
		// before "9".
		TreeSet<String> ids = new TreeSet<String>();
		for (String key : PropertyUtil.getPropertiesFromFile(path).stringPropertyNames()) {
			// 4 and 5 are the lengths of "SHOW" and "CLICK".
			if (key.startsWith("SHOW")) {
				ids.add(key.substring(4));
			} else if (key.startsWith("CLICK")) {
				ids.add(key.substring(5));
			}
		}
		return new ArrayList<String>(ids);
	}
}
