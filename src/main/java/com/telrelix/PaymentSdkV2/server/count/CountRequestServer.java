/*
 * Collects per-gift show and click counters from property files in the SDK data directory on
 * external storage and posts them to the count endpoint. getRequestData wraps getRequestCountData
 * in RequestParams.initRequestParams. getRequestCountData lists candidate files through
 * getCountProperties, reads each file's gift id list and SHOW/CLICK counters through
 * PreferenceUtil, and flattens them into data_packages and values[] fields. The instance is cached
 * in a static field, so every later getInstance call reuses the first Context.
 */
package com.telrelix.PaymentSdkV2.server.count;

import android.content.Context;

import com.telrelix.PaymentSdkV2.server.BaseRequestServer;
import com.telrelix.PaymentSdkV2.server.RequestParams;
import com.telrelix.PaymentSdkV2.util.FileUtil;
import com.telrelix.PaymentSdkV2.util.HttpUtil;
import com.telrelix.PaymentSdkV2.util.JoyMarket;
import com.telrelix.PaymentSdkV2.util.PreferenceUtil;
import com.telrelix.PaymentSdkV2.util.PropertyUtil;

import java.util.ArrayList;

public class CountRequestServer extends BaseRequestServer {

	private static CountRequestServer mInstance=null;
	private Context mContext;
	
	public CountRequestServer(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public static CountRequestServer getInstance(Context mContext) {
		if (mInstance==null) {
			mInstance= new CountRequestServer(mContext);
		}
		return mInstance;
	}

	@Override
	public String sendGetToServer() {
		// GET is not implemented for this request and always yields null; sendPostToServer is the
		// working path.
		return null;
	}

	@Override
	public String sendPostToServer() {
		return new String(HttpUtil.sendPost(getRequestUrl(), getRequestData()));
	}

	@Override
	protected String getRequestUrl() {
		return RequestParams.REQUEST_COUNT_URL;
	}

	@Override
	protected String getRequestData() {
		return RequestParams.initRequestParams(mContext,getRequestCountData());
	}
	
	private String getRequestCountData() {
		StringBuilder builder = new StringBuilder();
		String count_data = "";
		// gift_version is written first, so the fragment is non-empty even when no files qualify.
		builder.append("&gift_version="+JoyMarket.getJoyMarketVersion(mContext));
		ArrayList<String> list = getCountProperties();
		if (list==null||list.isEmpty()) {
			count_data = builder.toString();
		} else {
			StringBuilder sb = new StringBuilder("&data_packages=");
			for (int i = 0; i < list.size(); i++) {
				String fileName = list.get(i);
				String properties_path = FileUtil.getExternalStorageDirectory()+"/.joysdk/data/"+fileName;
				// The file name without its extension goes into data_packages even if that file
				// has no gift ids. For example, "com.a.b.properties" becomes "com.a.b".
				String key = fileName.substring(0, fileName.lastIndexOf("."));//包名 key
				sb.append(key+",");
				ArrayList<String> countList = PreferenceUtil.getInstance(mContext).getListCountViews(properties_path);
				
				if (countList==null||countList.isEmpty()) {
					continue;
				}
				
				for (int j = 0; j < countList.size(); j++) {
					String gift_id = countList.get(j);//礼包id
					int show = PreferenceUtil.getInstance(mContext).getIntPrefValue("SHOW"+gift_id, properties_path);
					int click = PreferenceUtil.getInstance(mContext).getIntPrefValue("CLICK"+gift_id, properties_path);
					
					// Each entry is "giftId,show,click,fileIndex", where the index ties it back to
					// data_packages. For example, gift 12 with 5 shows and 2 clicks in the first
					// file gives "&values[]=12,5,2,0".
					builder.append("&values[]="+gift_id+","+show+","+click+","+i);
					
				}
				
			}
			// The list is non-empty here, so sb holds at least one trailing comma to cut. The
			// result looks like "&data_packages=a,b&gift_version=3&values[]=...".
			count_data = sb.substring(0, sb.lastIndexOf(","))+builder.toString();
			
		}
		
		return count_data;
	}

	private ArrayList<String> getCountProperties(){
		ArrayList<String> list = new ArrayList<String>();
		String dir = "/.joysdk/data";
		String[] fileNames = FileUtil.getDirectoryFiles(dir);
		if (fileNames==null||fileNames.length<=0) {
			return list;
		}
		for (int i = 0; i < fileNames.length; i++) {
			String fileName = fileNames[i];
			String properties_path = FileUtil.getExternalStorageDirectory()+"/.joysdk/data/"+fileName;
			// user.properties is read by DiamondRequestServer instead, and empty property files
			// are dropped, so neither is reported here.
			if (fileName.equals("user.properties")||PropertyUtil.isEmptyProperty(properties_path)) {
				continue;
			}
			list.add(fileName);
		}
		return list;
		
	}
	
}
