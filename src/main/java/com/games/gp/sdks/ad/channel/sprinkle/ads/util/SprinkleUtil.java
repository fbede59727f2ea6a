/*
 * Refreshes the ad config from the server into the preferences file that InterstitialAd reads, at
 * most once per UPDATE_DELAY hours. It posts device info and stores the returned status. When the
 * server's version string differs from the stored one, it writes the full-screen and banner types
 * with their picture and package lists, then clears the picture cache folder. The method is static
 * and synchronized, so concurrent callers run one at a time.
 */
package com.games.gp.sdks.ad.channel.sprinkle.ads.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import org.json.JSONObject;

public class SprinkleUtil {
	private final static String TAG = "Sprinkle_SprinkleUtil";

	/**
	 * Without network it returns before touching the timestamp, so the next call tries again.
	 */
	public synchronized static void updateServiceConfig(Context context) {
		if (!FrxUtil.isNetworkAvaliable(context)) {
			Log.w(TAG, "network unavaliable");
			return;
		}
		SharedPreferences mPrefs = context.getSharedPreferences(ConstUtil.PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mPrefsEdit = mPrefs.edit();
		long lastUpdateTime = mPrefs.getLong("last_update_time", 0L);
        // 2 × 60 × 60 × 1000 = 7,200,000 ms.
        long delay = ConstUtil.UPDATE_DELAY * 60 * 60 * 1000;
		// A stored time of 0, meaning never updated, always passes. The timestamp is saved before
		// the request, so a failed request still waits the full delay before the next attempt.
		if ((lastUpdateTime + delay) > System.currentTimeMillis()) {
			Log.i(TAG, "need not update");
			return;
		} else {
			mPrefsEdit.putLong("last_update_time", System.currentTimeMillis()).commit();
		}
		// Joined with "&" because getSystemInfo's output has no leading "&".
		String postInfo = "type=json&group=6&packagename=" + context.getPackageName() + "&"
				+ FrxUtil.getSystemInfo(context);
		String serviceConfig = FrxUtil.sendPost(ConstUtil.SERVICE_URL, postInfo, "UTF-8");
		if (serviceConfig != null && !"".equals(serviceConfig)) {
			String storeVersion = mPrefs.getString("version", "");
			try {
				JSONObject mainJson = new JSONObject(serviceConfig);
				// getInt throws when status is missing, and the catch only logs. Status is
				// committed before anything else, so a 0 disables ads even if the rest of the
				// parse fails.
				int status = mainJson.getInt("status");
				mPrefsEdit.putInt("status", status).commit();
				if (status != 0) {
					String version = mainJson.getString("version");
					// The lists are rewritten only when the version changes; the same version
					// leaves the stored values untouched.
					if (!version.equals(storeVersion)) {
						Log.i(TAG, "new version:" + version);
						String fulladType = mainJson.getString("fullad_type");
						String bannerType = mainJson.getString("banner_type");
						mPrefsEdit.putString("fullad_type", fulladType)
								.putString("banner_type", bannerType).commit();
						// With fulladType "fullscreen" the keys become fullscreen_landscape_pic,
						// fullscreen_landscape_packname, fullscreen_portrait_pic and
						// fullscreen_portrait_packname, the names InterstitialAd builds.
						JSONObject fulladJsonObject = mainJson.getJSONObject(fulladType);
						JSONObject landscapeJsonObject = fulladJsonObject.getJSONObject("landscape");
						mPrefsEdit.putString(fulladType + "_landscape_pic", landscapeJsonObject.getString("pic"))
								.commit();
						mPrefsEdit.putString(fulladType + "_landscape_packname",
								landscapeJsonObject.getString("packname")).commit();
						JSONObject portraitJsonObject = fulladJsonObject.getJSONObject("portrait");
						mPrefsEdit.putString(fulladType + "_portrait_pic", portraitJsonObject.getString("pic"))
								.commit();
						mPrefsEdit.putString(fulladType + "_portrait_packname",
								portraitJsonObject.getString("packname")).commit();

						// Banner values are stored as bannerType_pic and bannerType_packname.
						JSONObject bannerJsonObject = mainJson.getJSONObject(bannerType);
						mPrefsEdit.putString(bannerType + "_pic", bannerJsonObject.getString("pic")).commit();
						mPrefsEdit.putString(bannerType + "_packname", bannerJsonObject.getString("packname"))
								.commit();

						// The version is stored only once the whole config is parsed, so a partial
						// one is fetched again.
						mPrefsEdit.putString("version", version).commit();
						// New config version: drop pictures cached for the old one
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							FrxUtil.delFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
									+ ConstUtil.STORE_FOLDER);
						}
					}
				} else {
					// Status 0 also clears the cached pictures; the stored lists stay, but
					// showFullad stops at its status check.
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						FrxUtil.delFile(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
								+ ConstUtil.STORE_FOLDER);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Exception: " + e.getMessage());
			}
		} else {
			// An empty result covers network errors, timeouts and non-200 responses, all of which
			// sendPost turns into "".
			Log.w(TAG, "load service config failed");
		}
	}
}
