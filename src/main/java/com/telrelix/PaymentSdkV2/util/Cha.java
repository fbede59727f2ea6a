/*
 * Supplies the game and channel ids attached to every request. On first use it checks that the
 * app's manifest meta-data holds a "cgproperty" value that DesUtil can decrypt. If that check
 * fails, the constructor throws RuntimeException, so RequestParams.initRequestParams fails as
 * well. The ids returned are the static fields, not values read from the meta-data.
 */
package com.telrelix.PaymentSdkV2.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Cha {
	private static Cha ins = null;
	public static String gameId = "0001";
	public static String channelId = "0002";
	private Context ctx = null;

	public static Cha getInstance(Context ctx) {
		if (ins == null) {
			ins = new Cha(ctx);
		}
		// Keeps the first Context and replaces it only when it is null.
		if (ins.ctx == null) {
			ins.ctx = ctx;
		}
		return ins;
	}
	
	private Cha(Context ctx) {
		this.ctx = ctx;
		String cgids = findMetaData(ctx, "cgproperty", "");
		if (cgids.equals("")) {
			throw new RuntimeException("no cgids!!!");
		}
		try {
			// only checks that the configured ids decrypt; the result is not used
			DesUtil.decrypt("DES_KEY_HERE", cgids);
		} catch (Exception e) {
			throw new RuntimeException("no cgids!!!");
		}
		
	}
	public String getGameId() {
		return gameId;
	}
	public String getChannelId() {
		return channelId;
	}
	
	/**
	 * Returns def when the package lookup fails, the meta-data bundle is absent, or the key is
	 * missing. Non-string values pass through toString.
	 */
	public static String findMetaData(Context ctx, String key, String def) {
		PackageManager pm = ctx.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bd = appInfo.metaData;
			if (bd != null) {
				Object obj = bd.get(key);
				if (obj != null) {
					def = obj.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return def;
	}

}
