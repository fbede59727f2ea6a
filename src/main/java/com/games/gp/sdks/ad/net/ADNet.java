/*
 * Requests the ad configuration for the running app's package from a fixed HTTP endpoint, using
 * the context given to the constructor; SendAdResult just returns an empty string.
 */
package com.games.gp.sdks.ad.net;

import android.content.Context;

import com.games.gp.sdks.account.HttpClientUtil;

public class ADNet {
	private String adVersion = "6";//广告版本（默认）
	private Context mContext = null;
	
	public ADNet(Context context) {
		this.mContext = context;
	}
	//从服务器拉取广告数据
	public String LoadServerAdConfig() {
		String url = "http://config.example/api/Advert/ios_ad_config";
		String getUrl = url + "?packageName=" + mContext.getPackageName() + "&adversion=1.0.0";
		String retJson = "";
		
		try {
			retJson = HttpClientUtil.getString(getUrl);
		} catch (Exception ex) {
			// Any failure in the request is printed, and the caller gets the empty string set
			// above.
			ex.printStackTrace();
		}
		
		return retJson;
	}
	//发送广告结果
	public String SendAdResult(String posID, int type, String fileName) {
		String ret = "";
		return ret;
	}
}
