/*
 * Runs one in-app purchase inside its own activity. A caller first stores the billing helper, the
 * inner callback, the point label and the outer payment callback through setCallBack, then starts
 * the activity with a "point" int extra and a "productId" extra. onCreate launches the purchase
 * flow: on failure both callbacks get 2 and the activity finishes, and on success both get 1 and
 * the purchase is consumed, with the consume listener finishing the activity. onActivityResult
 * hands the billing result to the helper so that the flow's listener can fire.
 */
package com.telrelix.PaymentSdkV2.CheckOut.GpPay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.telrelix.PaymentSdkV2.Adapter.PaymentInnerCb;
import com.telrelix.PaymentSdkV2.CheckOut.GpPay.util.IabHelper;
import com.telrelix.PaymentSdkV2.CheckOut.GpPay.util.IabResult;
import com.telrelix.PaymentSdkV2.CheckOut.GpPay.util.Purchase;
import com.telrelix.PaymentSdkV2.PaymentCb;

import java.util.ArrayList;

public class GpPayActivity extends Activity {
	private static  PaymentInnerCb innerCb;
	private static  IabHelper helper;
	static String mpoint;
	static PaymentCb paymentCb;
	private int point = 0;
    private String productId="";
	private ArrayList<String> resultData;
	
	/**
	 * This must run before the activity starts, because onCreate and onActivityResult read these
	 * static fields, and a later call overwrites them for every instance.
	 */
	public static void setCallBack(IabHelper mHelper,PaymentInnerCb mInnerCb,String _point,PaymentCb _paymentCb){
		innerCb = mInnerCb;
		helper = mHelper;
		mpoint = _point;
		paymentCb = _paymentCb;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("PaymentGpPay", "onCreate");
       Intent intent = getIntent();
       if(intent!=null){
    	   // Without the extra, point falls back to -1; with a null intent it stays 0 and
    	   // productId stays empty.
    	   point = intent.getIntExtra("point", -1);
    	   productId = intent.getStringExtra("productId");
       }
       
       resultData = new ArrayList<String>();
       // resultData holds the point as its only element and is passed to every InnerResult call
       // below.
       resultData.add(String.valueOf(point));
       
       try {
    	   // The helper is given this activity, so the purchase outcome comes back through
    	   // onActivityResult below before this listener runs.
    	   helper.launchPurchaseFlow(this, productId, point, new IabHelper.OnIabPurchaseFinishedListener(){
			@Override
			public void onIabPurchaseFinished(IabResult result, Purchase info) {  
				if(result.isFailure()){
					Log.i("PaymentGpPay", " onCreate pay fail ");
					if(paymentCb!=null){
						paymentCb.PaymentResult(2, new String[] { mpoint });
					}
					innerCb.InnerResult(2, 16, resultData);  
					finish();
					
				}
				else {
					try {
						Log.i("PaymentGpPay", " onCreate pay success ");
						if(paymentCb!=null){
							paymentCb.PaymentResult(1, new String[] { mpoint });
						}
						innerCb.InnerResult(1, 16, resultData); 
						// The activity is not finished here; mConsumeFinishedListener finishes it
						// whether consumption succeeds or not.
						helper.consumeAsync(info, mConsumeFinishedListener); 
						
					}catch(Exception e){
						// A throw while handling success reports 2 to both callbacks, and this
						// path does not call finish().
						if(paymentCb!=null){
							paymentCb.PaymentResult(2, new String[] { mpoint });
						}
						innerCb.InnerResult(2, 16, resultData); 
						e.printStackTrace();
					}
					
				}
			}				
    	   	}, ""); 
       } catch (Exception e) {
    	   	// If launching throws, only the inner callback hears of the failure, and the activity
    	   	// stays open.
    	   	innerCb.InnerResult(2, 16, resultData); 
			e.printStackTrace();
		} 
	}
	
	
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	if(result.isSuccess()){
        		Log.i("PaymentGpPay", " consumeAsync pay success ");
        	}else{
        		Log.i("PaymentGpPay", " consumeAsync pay faild ");
        	}
			finish();
        }
    };
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("PaymentGpPay", " onActivityResult");
        // Without a stored helper the result is dropped entirely, including the super call.
        if (helper == null) 
        	return;

        // Pass on the activity result to the helper for handling
        if (!helper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper, so pass it to the default handling
        	Log.i("PaymentGpPay", " onActivityResult helper!=null");
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.i("GpPayActivity", "onActivityResult handled by IABUtil.");
        }
	}
}
