/*
 * Static bridge between a Unity game and PaymentJoy. Each entry point logs and forwards to the
 * PaymentJoy instance obtained with unitycb, and unitycb turns payment, goods and query results
 * into UnitySendMessage calls. The three handler names pick the receiving Unity GameObjects and
 * must be set before results arrive; until then they are empty strings.
 */
package com.telrelix.PaymentSdkV2;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PaymentJoyUnity {
	private static String PAYMENTRESULT_HANDLE_NAME = "";
	private static String GOODSDATARESULT_HANDLE_NAME = "";
	private static String QUERYPAYMENT_HANDLE_NAME = "";
		
	public PaymentJoyUnity(){}
	
	/**
	 * A null or empty name throws NullPointerException, as it does in the other two setters.
	 */
	public static void setPaymentresultHandleName(String gameobj){		
		Log.i("PaymentJoyUnity", "setPaymentresultHandleName");
		if (gameobj==null || gameobj.equals("")){
			throw new NullPointerException("handle is null");
		}
		PAYMENTRESULT_HANDLE_NAME = gameobj;
	}
	
	public static void setGoodsDataResultHandleName(String gameobj){
		Log.i("PaymentJoyUnity", "setGoodsDataResultHandleName");
		if (gameobj==null || gameobj.equals("")){
			throw new NullPointerException("handle is null");
		}
		
		GOODSDATARESULT_HANDLE_NAME = gameobj;
	}
	
	public static void setQueryPaymentHandleName(String gameObj){
		Log.i("PaymentJoyUnity", "setQueryPaymentHandleName");
		if (gameObj==null || gameObj.equals("")){
			throw new NullPointerException("handle is null");
		}
		QUERYPAYMENT_HANDLE_NAME = gameObj;
	}
	
	/**
	 * Unlike the other entry points, this calls a static PaymentJoy method and does not pass
	 * unitycb.
	 */
	public static void onCreate(Activity act){
		Log.i("PaymentJoyUnity", "onCreate");
		PaymentJoy.onCreate(act);
	}
	
	public static void getGoods(Activity act){
		Log.i("PaymentJoyUnity", "getGoods");
		PaymentJoy.getInstance(unitycb).getGoods(act);
	}
	
	public static void queryPay(Activity act){
		Log.i("PaymentJoyUnity", "queryPay");
		PaymentJoy.getInstance(unitycb).queryPay(act);
	}
	
	public static String getSingleGoods(Activity act,int point){
		Log.i("PaymentJoyUnity", "getSingleGoods");
		// The int point is wrapped in a PaymentParam before it is forwarded, as in doCharge.
		return PaymentJoy.getInstance(unitycb).getSingleGoods(act, new PaymentParam(point));
	}
	
	public static void preExitGame(Activity act){
		Log.i("PaymentJoyUnity", "preExitGame");
		PaymentJoy.getInstance(unitycb).preExitGame(act);
	}
	
	public static void doCharge(Activity act,int point){
		Log.i("PaymentJoyUnity", "startCharge");
		PaymentJoy.getInstance(unitycb).startCharge(act, new PaymentParam(point));
	}
	
	public static void login(Activity act){
		Log.i("PaymentJoyUnity", "login");
		PaymentJoy.getInstance(unitycb).Login(act);
	}
	
	public static void logout(int type,Activity act){
		Log.i("PaymentJoyUnity", "logout");
		PaymentJoy.getInstance(unitycb).Logout(type,act);
	}
		
	/**
	 * Messages are "result:value" strings, e.g. result 1 for point 4 sends "1:4" to handleResult.
	 * PaymentResult reads only the first element of param.
	 */
	private static PaymentCb unitycb = new PaymentCb() {
		public void PaymentResult(int result,String[] param){
			String str = result+":"+param[0];
			Log.i("PaymentJoyUnity_Payment", str);
			UnityPlayer.UnitySendMessage(PAYMENTRESULT_HANDLE_NAME, "handleResult", str);
		}
		
		public void GoodsDataResult(String content){
			Log.i("PaymentJoyUnity_Goods", content);
			UnityPlayer.UnitySendMessage(GOODSDATARESULT_HANDLE_NAME, "handleGoodsResult", content);
		}
		
		public void QueryPayment(int result,int point){
			String str = result+":"+point;
			Log.i("PaymentJoyUnity_Query", str);
			UnityPlayer.UnitySendMessage(QUERYPAYMENT_HANDLE_NAME, "handleQueryResult", str);
		}
	};
}
