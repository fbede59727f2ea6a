/*
 * Builds the shared query-string body for the SDK's POST requests and holds the endpoints the
 * request servers post to. initRequestParams reads the device identifiers, package name and
 * default locale. It takes the channel and game ids from the Cha singleton and the version code
 * from the package manager, and joins all of these as key=value pairs separated by '&'. It then
 * appends the caller's request-specific fragment unchanged, so callers pass fragments that begin
 * with '&' to keep a single query string.
 */
package com.telrelix.PaymentSdkV2.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.telrelix.PaymentSdkV2.common.Constant;
import com.telrelix.PaymentSdkV2.util.Cha;

import java.util.Locale;

public class RequestParams {
	
	public static final String REQUEST_DIAMOND_URL = "https://ad.sdkhost.example/wall/diamond";
	
	public static final String REQUEST_COUNT_URL = "https://ad.sdkhost.example/wall/data";

	public static final String REQUEST_CDKEY_URL = "https://market-data.sdkhost.example/BundleGift/verfilyCode";
	
	public static final String REQUEST_GIFTS_URL = "https://play-data.sdkhost.example/Apps_Gifts/localGiftDetail";
	
	/** 
	 * @Method initRequestParams 
	 * <p>description:  获取通用参数 </p>
	 * @param context
	 * @param RequestData
	 * @return String
	 */
	public static String initRequestParams(Context context, String RequestData){
		StringBuilder sb=new StringBuilder();
		
		// getDeviceId and getSubscriberId need the phone-state permission; without it Android
		// throws SecurityException, which is not caught here and reaches the caller.
		String IMEI=((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		String IMSI=((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		String ANDROID_ID=Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		String PACKAGE_NAME=context.getPackageName();
		String LANGUAGE=Locale.getDefault().getLanguage();
		String COUNTRY=Locale.getDefault().getCountry();
		
		// Values are appended without URL-encoding, and string concatenation turns a null
		// identifier into the literal text "null".
		sb.append("imei="+IMEI);
		sb.append("&");
		sb.append("imsi="+IMSI);
		sb.append("&");
		sb.append("androidId="+ANDROID_ID);
		sb.append("&");
		sb.append("packageName="+PACKAGE_NAME);
		sb.append("&");
		sb.append("language="+LANGUAGE);
		sb.append("&");
		sb.append("country="+COUNTRY);
		sb.append("&");
		sb.append("channelId="+getChannelId(context));
		sb.append("&");
		sb.append("appId="+getGameId(context));
		sb.append("&");
		sb.append("version="+getVersionCode(context));
		
		if (Constant.isDebug) {
			Log.e("test", sb.toString());
		}
		
		// The fragment is only logged when it is non-blank, but it is appended below in every
		// case. For example, a count fragment "&gift_version=3" yields
		// "...&version=7&gift_version=3".
		if (RequestData != null && !RequestData.trim().equals("")) {
			if (Constant.isDebug) {
				Log.e("test", RequestData);
			}
		}
		sb.append(RequestData);
		return sb.toString();
	}	
	
	/**
	 * 
	 * @Method getChannelId 
	 * <p>description: 渠道号</p>
	 * @param context
	 * @return String
	 */
	private static String getChannelId(Context context) {
		return Cha.getInstance(context).getChannelId();
	}
	
	/**
	 * 
	 * @Method getGameId 
	 * <p>description: 游戏号</p>
	 * @param context
	 * @return String
	 */
	private static String getGameId(Context context) {
		return Cha.getInstance(context).getGameId();
	}
	
	/**
	 * 
	 * @Method getVersionCode 
	 * <p>description: 应用版本</p>
	 * @param context
	 * @return int
	 */
	private static int getVersionCode(Context context){
		// Stays 0 when the package manager cannot find this package, so the request then carries
		// version=0.
		int versioncode = 0;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versioncode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versioncode;
	}
	
}
