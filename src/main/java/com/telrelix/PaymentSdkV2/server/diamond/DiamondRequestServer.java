/*
 * Reports diamond balance changes as a POST to the diamond endpoint, built on the common device
 * parameters. getRequestDiamondData reads the add and subtract tag lists from PreferenceUtil. It
 * looks up each tag's amount and type/time string in user.properties and emits one diamond_data[]
 * entry per tag after a single val field. Like the count server, it caches one instance bound to
 * the first Context.
 */
package com.telrelix.PaymentSdkV2.server.diamond;

import android.content.Context;

import com.telrelix.PaymentSdkV2.server.BaseRequestServer;
import com.telrelix.PaymentSdkV2.server.RequestParams;
import com.telrelix.PaymentSdkV2.util.FileUtil;
import com.telrelix.PaymentSdkV2.util.HttpUtil;
import com.telrelix.PaymentSdkV2.util.PreferenceUtil;

import java.util.ArrayList;

public class DiamondRequestServer extends BaseRequestServer {

	private static DiamondRequestServer mInstance=null;
	private Context mContext;
	
	public DiamondRequestServer(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public static DiamondRequestServer getInstance(Context mContext) {
		if (mInstance==null) {
			mInstance= new DiamondRequestServer(mContext);
		}
		return mInstance;
	}
	
	
	
	@Override
	public String sendGetToServer() {
		return null;
	}

	@Override
	public String sendPostToServer() {
		return new String(HttpUtil.sendPost(getRequestUrl(), getRequestData()));
	}

	@Override
	protected String getRequestUrl() {
		return RequestParams.REQUEST_DIAMOND_URL;
	}

	@Override
	protected String getRequestData() {
		return RequestParams.initRequestParams(mContext,getRequestDiamondData());
	}
	
	private String getRequestDiamondData(){
		ArrayList<String> add_list = PreferenceUtil.getInstance(mContext).getAddTagList();
		ArrayList<String> min_list = PreferenceUtil.getInstance(mContext).getMinTagList();
		String filePath = FileUtil.getExternalStorageDirectory()+"/.joysdk/data/user.properties";
		//http待拼接钻石参数
		StringBuilder requestData = new StringBuilder();
		// val is always written first, so the fragment is never empty even with no tags.
		requestData.append("&val="+PreferenceUtil.getInstance(mContext).getDiamondIncrement());
		//遍历增加钻石标签  diamond_data[]=数量,类型时间
		if (add_list!=null&&!add_list.isEmpty()) {
			for (int i = 0; i < add_list.size(); i++) {
				requestData.append("&diamond_data[]=");
				// The amount goes through getEncryptPrefValue, while the type/time value is read
				// as a plain string.
				int total = PreferenceUtil.getInstance(mContext).getEncryptPrefValue("ADD_NUM"+add_list.get(i), filePath);
				String json = PreferenceUtil.getInstance(mContext).getStringPrefValue("ADD_TYPE_TIME"+add_list.get(i), filePath);
				requestData.append(total+","+json);
			}
		}
		//遍历减少钻石标签  diamond_data[]=-数量,类型时间
		if (min_list!=null&&!min_list.isEmpty()) {
			for (int i = 0; i < min_list.size(); i++) {
				requestData.append("&diamond_data[]=");
				int total = PreferenceUtil.getInstance(mContext).getEncryptPrefValue("MIN_NUM"+min_list.get(i), filePath);
				String json = PreferenceUtil.getInstance(mContext).getStringPrefValue("MIN_TYPE_TIME"+min_list.get(i), filePath);
				// Subtractions are sent negated because multiplication binds before concatenation.
				// For example, a MIN_NUM of 30 with type/time T becomes "&diamond_data[]=-30,T".
				requestData.append(total*-1+","+json);
			}
		}
		
		
		
		return requestData.toString();
	}
	
}
