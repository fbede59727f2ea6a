package com.games.gp.sdks.ad.util;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;

import java.io.InputStream;
import java.util.Properties;

public class DataCenter {

	/** True while the loading dialog shows: no other ad starts meanwhile. */
	public static boolean isPlaying = false;

	private static Properties mConfig = null;

	/** The value of key in the shipped assets/cha.chg (Java properties), or def. */
	public static String GetStringFromConfig(String key, String def) {
		if (mConfig == null) {
			Properties config = new Properties();
			try {
				InputStream in = AdSDKApi.GetContext().getAssets().open("cha.chg");
				config.load(in);
				in.close();
			} catch (Exception ex) {
				Logger.e("cha.chg not read: " + ex);
			}
			// Kept even when empty, so a missing file is tried once and every key then gives def.
			mConfig = config;
		}
		return mConfig.getProperty(key, def);
	}
}
