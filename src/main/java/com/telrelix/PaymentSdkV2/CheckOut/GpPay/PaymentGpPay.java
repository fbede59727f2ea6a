/*
 * Adapts a billing helper to the payment implementation interface. initPay builds the helper with
 * the key from its first argument and starts setup asynchronously, recording the outcome in
 * initStatus. Pay gives the helper and callbacks to GpPayActivity and starts it, or reports
 * failure if setup has not succeeded. queryPay looks up owned items, consumes them and reports
 * each result by parsing its SKU as a number, and re-queues itself on a worker thread while setup
 * is still pending. Goods data comes from the gpGoodsData property of the joy_sdk.chg asset.
 */
package com.telrelix.PaymentSdkV2.CheckOut.GpPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.telrelix.PaymentSdkV2.Adapter.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.Adapter.PaymentPayImp;
import com.telrelix.PaymentSdkV2.CheckOut.GpPay.util.IabHelper;
import com.telrelix.PaymentSdkV2.CheckOut.GpPay.util.IabResult;
import com.telrelix.PaymentSdkV2.CheckOut.GpPay.util.Inventory;
import com.telrelix.PaymentSdkV2.CheckOut.GpPay.util.Purchase;
import com.telrelix.PaymentSdkV2.Logic.PaymentCfgData;
import com.telrelix.PaymentSdkV2.Logic.PaymentConfig;
import com.telrelix.PaymentSdkV2.Logic.PaymentLogic;
import com.telrelix.PaymentSdkV2.PaymentCb;
import com.telrelix.PaymentSdkV2.util.PropertyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentGpPay extends PaymentPayImp{

	private int point=0;
    private String productId="";
	private IabHelper mHelper;  
	/**
	 * The value is 0 while setup is pending, 1 after it failed and 2 after it succeeded; Pay and
	 * queryPay branch on it.
	 */
	private int initStatus = 0;
	private Activity 		activity1;
	private Purchase 		pchase;
	private Handler 		mSubHandler;
	private int 			chargepoint;
	private String 			queryPoint="";
	private HandlerThread 	workHandle;
	private PaymentInnerCb 	mInnerCb;
	private String 			base64EncodedPublicKey;
	private ArrayList<String> resultDatas;
	
	@Override
	public boolean initPay(Activity act, PaymentInnerCb result, Object... objField) {
		
		Log.i("PaymentGpPay", "initPay ");
		
		if(objField!=null){
			// Only the first extra argument is used, and an empty array would throw here.
			base64EncodedPublicKey = String.valueOf(objField[0]);
		}
		
		workHandle = new HandlerThread("workHandleThread");
		workHandle.start();
		// mSubCallback runs on this worker thread, so queryPay retries while setup is pending
		// happen off the caller's thread.
		mSubHandler = new Handler(workHandle.getLooper(),mSubCallback);
		
		mInnerCb = result;
		activity1 = act;
		mHelper = new IabHelper(act, base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		    public void onIabSetupFinished(IabResult result) {
		        if (!result.isSuccess()) {
		        	initStatus = 1;
		        	Log.i("PaymentGpPay", "Problem setting up In-app Billing: " + result);
		        }else{
		        	initStatus = 2;
		        	Log.i("PaymentGpPay", "init success");
		        }
		    }
		});
		// Returns false in every case; whether setup worked is known only later, through
		// initStatus.
		return false;
	}

	@Override
	public void Pay(Activity act, Object... objField) {
		Log.i("PaymentGpPay", "Pay");
		if(objField!=null){
			// The caller's point is shifted down by one, e.g. 5 becomes 4, and both GpPayActivity
			// and the failure callbacks receive that value.
			point = Integer.parseInt(String.valueOf(objField[0]))-1;
			productId = String.valueOf(objField[1]);
		}
		
		resultDatas = new ArrayList<String>();
		resultDatas.add(String.valueOf(point));
		
		// A purchase starts only after setup has finished with success; before the setup listener
		// fires, initStatus is 0 and this takes the failure branch.
		if(mHelper != null&&mInnerCb!=null&&initStatus == 2){	
			GpPayActivity.setCallBack(mHelper,mInnerCb,""+point,PaymentLogic.getPaymentCb());
	        Intent localIntent = new Intent(act, GpPayActivity.class);
	        localIntent.putExtra("point", point);
	        localIntent.putExtra("productId", productId);
	        act.startActivity(localIntent);
		}else{
			PaymentCb _paymentCb = PaymentLogic.getPaymentCb();
			if(_paymentCb!=null){
				_paymentCb.PaymentResult(2, new String[] { point+"" });
			}
			Toast.makeText(act, "Payment is not supported", Toast.LENGTH_SHORT).show();
			// Failure goes to the outer callback as 2 with the point, and to the inner callback as
			// 2 with code 16.
			mInnerCb.InnerResult(2, 16, resultDatas);  
		}	
	}

	@Override
	public void Final() {
		
	}

	@Override
	public void doStart() {
		
	}

	@Override
	public void doStop() {
		
	}

	@Override
	public void doDestroy() {
		
	}

	@Override
	public void getGoods(Activity act) {
		Log.i("PaymentGpPay", "getGoods");
		// A missing or empty property sends nothing to the inner callback.
		String str = PropertyUtil.getPropertyFromAssets(act, "gpGoodsData", "", "joy_sdk.chg");
		Log.i("PaymentGpPay", "...getGoods"+str);
		if(str!=null&&!str.equals("")){
			mInnerCb.InnerGoods(str);
		}
	}

	/**
	 * Message 0 is the only one handled. It re-runs queryPay for the stored activity, which posts
	 * 0 again while initStatus is 0, so the query retries at once until setup settles.
	 */
	private Handler.Callback mSubCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if (activity1 != null) {
					queryPay(activity1);
				}
				break;
			default:
				break;
			}

			return false;
		}
	};
	
	@Override
	public void queryPay(Activity act) {
		if(initStatus == 0){
			Log.i("PaymentGpPay", "initStatus==0 ");
			// The retry uses activity1, not the act passed here.
			mSubHandler.sendEmptyMessage(0);
		}else if(initStatus == 1){
			Log.i("PaymentGpPay", "initStatus==1 ");
			// Setup failure is reported as status 2 with point 1.
			mInnerCb.InnerQueryResult(2, 1);
		}else{
			if(mHelper!=null){
				// The worker thread stops once setup has settled, so later posts to mSubHandler
				// are not delivered.
				if(workHandle!=null)
					workHandle.quit();
				Log.i("PaymentGpPay", "queryPay mHelper != null");
					try{
						mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
						    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						    	// A failed inventory query produces no callback at all.
						    	if (!result.isFailure()) {
						    		ArrayList<String> data = new ArrayList<String>();
						    		List<Purchase> mpurchases = new ArrayList<Purchase>();
						    		data.addAll(inv.getAllOwnedSkus());
						    		Log.d("PaymentGpPay", "queryPay data" + data.toString());
						    		for(int i=0; i<data.size(); i++){
						    			queryPoint = data.get(i);
						    			Log.i("PaymentGpPay", "queryPay datasingle" + queryPoint);
						    			// Each owned SKU's purchase is kept if
						    			// verifyDeveloperPayload accepts it, which it does for
						    			// every purchase.
						    			pchase = inv.getPurchase(data.get(i));
										if (verifyDeveloperPayload(pchase))
											mpurchases.add(pchase);
						    		}
						    		if(mHelper!=null){
						    			try
						    			{
							    			Log.d("PaymentGpPay", "mpurchases: " + mpurchases.toString());
											// The collected purchases are consumed together, and
											// results are matched to purchases by index. Each SKU
											// is parsed as an integer, e.g. SKU "7" reports
											// InnerQueryResult(1, 7) on success or (2, 7) on
											// failure.
											mHelper.consumeAsync(mpurchases, new IabHelper.OnConsumeMultiFinishedListener(){
												@Override
												public void onConsumeMultiFinished(
														List<Purchase> purchases,
														List<IabResult> results) {
													Log.i("PaymentGpPay", "purchases: "+purchases.toString());
													Log.i("PaymentGpPay", "results: "+results.toString());
													for(int a=0;a<results.size();a++){
														if (results.get(a).isSuccess()) {
															mInnerCb.InnerQueryResult(1, Integer.parseInt(purchases.get(a).getSku()));
														} else { 
															mInnerCb.InnerQueryResult(2, Integer.parseInt(purchases.get(a).getSku()));
														}
														
													}
											}
											});
							    			}catch(Exception e){
												e.printStackTrace();
											}
						    		}
						    	}
						  }
					 });
					}catch(Exception e){
						e.printStackTrace();
					}
			}
			else{
				Log.i("PaymentGpPay", "queryPay mHelper = null");
				// With the helper released, the query reports status 2 with point 1, the same as a
				// setup failure.
				mInnerCb.InnerQueryResult(2, 1);
			}
		}
	}

	@Override
	public void Login(Activity act) {
		
	}

	@Override
	public void Logout(int type, Activity act) {
		
	}
	
	@Override
	public String getSingleGoods(Activity activity, Object... objField) {
		if(objField!=null){
			// The charge point is used as given, unlike Pay, which subtracts one.
			chargepoint = Integer.parseInt(String.valueOf(objField[0]));	
		}
		Log.i("PaymentGpPay", ""+chargepoint);
		// The configured productId for this charge point is matched against each entry of the
		// gpGoodsData JSON array, and the first match is returned as JSON text.
		PaymentCfgData.ChargePoint cPoint = PaymentConfig.getInstance().getChargePoint(chargepoint);
		String goodsData = PropertyUtil.getPropertyFromAssets(activity, "gpGoodsData", "", "joy_sdk.chg");
		
		try {
			JSONArray goodsArray = new JSONArray(goodsData);
			for (int i = 0; i < goodsArray.length(); i++) {
				JSONObject jObject = (JSONObject) goodsArray.get(i);
				if(jObject.get("productId").equals(cPoint.productId)){
					Log.i("PaymentGpPay",jObject.toString());
					return jObject.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null when nothing matches or when parsing throws.
		return null;
	}
	
	/** Accepts every purchase; the developer payload is read but not checked. */
	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		return true;
	}
	
    /**
     * Releases and clears the helper, so later Pay and queryPay calls take their branches for a
     * missing helper.
     */
    public void destroyData(Activity act) {
    	if(mHelper != null)
    	{
			try{
				mHelper.dispose();
				mHelper = null;
			}catch(Exception e){
				e.printStackTrace();
			}
    	}
    }
	
}
