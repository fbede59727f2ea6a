/*
 * Shows one interstitial ad whose picture is handed in beforehand through the static setBitmap, as
 * either a full-screen or a half-screen layout chosen by the "adType" intent extra. onCreate first
 * runs init to read the display metrics and intent extras, then builds the chosen layout and posts
 * a "view" stat on a background thread. Tapping the picture notifies InterstitialAd's static click
 * listener, opens the store page for the ad's package and posts a "click" stat. Either layout's
 * close button finishes the activity. onDestroy recycles and clears the shared bitmap.
 */
package com.games.gp.sdks.ad.channel.sprinkle.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.games.gp.sdks.ad.channel.sprinkle.ads.util.FrxUtil;
import com.games.gp.sdks.ad.channel.sprinkle.ads.util.ResourceUtil;

public class AdActivity extends Activity {
	
	protected static final String TAG = "Sprinkle_AdActivity";

	private int mWidthPixels;
	private int mHeightPixels;
	private float mDensity;
	
	/**
	 * Static so the caller can pass the picture in before starting the activity; it must be
	 * non-null by onCreate, because both layout builders read its size without a null check.
	 */
	private static Bitmap mBitmap;
	private Context mAppContext;

	/**
	 * Comes from the "adPackname" extra and is used both in the store URI and in every stats
	 * request.
	 */
	private String mAdPackname;
	/**
	 * 0: full screen ad
	 * other: half screen ad
	 */
	private int mAdType;
	
	private RelativeLayout mainLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init();
		
		mainLayout = new RelativeLayout(this);
		addContentView(mainLayout, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		
		RelativeLayout screen = null;
		// Only ADTYPE_FULLSCREEN gets the full layout; any other value, including unknown ones,
		// falls through to the half-screen layout.
		switch (mAdType) {
		case InterstitialAd.ADTYPE_FULLSCREEN:
			mainLayout.setBackgroundColor(Color.BLACK);
			screen = getFullScreen();
			if(FrxUtil.isNetworkAvaliable(mAppContext)) {
				// The stats post runs on its own thread because Android forbids network I/O on the
				// main thread; the result is only logged and never affects the UI.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String params="action=view&viewType=fullscreen&packagename="+mAdPackname+"&"+FrxUtil.getSystemInfo(mAppContext);
						String result=FrxUtil.sendPost("http://stats.example/adsdk/sprinkle_stats", params, "UTF-8");
						Log.i(TAG, "stat result:"+result);
					}
				}).start();
			}
			break;
		default:
			// Alpha 130 of 255 gives a roughly half-transparent black dim behind the centred
			// half-screen card.
			mainLayout.setBackgroundColor(Color.argb(130, 0, 0, 0));
			screen = getHalfScreen();
			if(FrxUtil.isNetworkAvaliable(mAppContext)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						String params="action=view&viewType=halfscreen&packagename="+mAdPackname+"&"+FrxUtil.getSystemInfo(mAppContext);
						String result=FrxUtil.sendPost("http://stats.example/adsdk/sprinkle_stats", params, "UTF-8");
						Log.i(TAG, "stat result:"+result);
					}
				}).start();
			}
			break;
		}
		mainLayout.addView(screen, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Fits the bitmap inside the screen, less a 50dp strip along the longer side, while keeping
	 * its aspect ratio, and centres it with a close button in the corner.
	 */
	private RelativeLayout getFullScreen() {
		
		RelativeLayout fullLayout = new RelativeLayout(getApplicationContext());
		fullLayout.setBackgroundColor(Color.BLACK);
		// A square screen, where width equals height, is treated as portrait.
		String orientation = (mWidthPixels > mHeightPixels) ? "landscape" : "portrait";
		int maxHeight;
		int maxWidth;
		if ("landscape".equals(orientation)) {
			maxHeight = mHeightPixels;
			// The 50dp strip is turned into pixels with density, so at density 3.0 a 1920-pixel
			// landscape width leaves 1920 - 150 = 1770 pixels.
			maxWidth = (int) (mWidthPixels - 50.0f * mDensity + 0.5);
		} else {
			maxWidth = mWidthPixels;
			maxHeight = (int) (mHeightPixels - 50.0f * mDensity + 0.5);
		}
		int bmWidth = mBitmap.getWidth();
		int bmHeight = mBitmap.getHeight();
		int targetWidth;
		int targetHeight;
		// Whichever axis needs the larger shrink ratio is pinned to its bound, and the other is
		// scaled to match. Example: a 640x960 bitmap with bounds 1080x1770 gives ratios 0.593 and
		// 0.542, so width becomes 1080 and height 960*1080/640 = 1620.
		if (((float) bmWidth / maxWidth) > ((float) bmHeight / maxHeight)) {
			targetWidth = maxWidth;
			targetHeight = (int) ((float) bmHeight * maxWidth / bmWidth + 0.5);
		} else {
			targetHeight = maxHeight;
			targetWidth = (int) ((float) bmWidth * maxHeight / bmHeight + 0.5);
		}
		ImageButton imgBtn = new ImageButton(getApplicationContext());
		imgBtn.setBackgroundColor(Color.BLACK);
		imgBtn.setImageBitmap(scaleBitmap(mBitmap, targetWidth, targetHeight));
		// Order on tap: the listener callback first, then the store intent, then the click stat on
		// a worker thread, so the stat does not delay the navigation.
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(InterstitialAd.clickListener != null) {
					InterstitialAd.clickListener.onClick();
				}
				
				Uri uri = Uri.parse("market://details?id="+mAdPackname);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				// Pins the intent to the com.android.vending package so only that app handles the
				// market URI instead of showing a chooser.
				intent.setPackage("com.android.vending");
				startActivity(intent);
				if(FrxUtil.isNetworkAvaliable(mAppContext)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String params="action=click&viewType=fullscreen&packagename="+mAdPackname+"&"+FrxUtil.getSystemInfo(getApplicationContext());
							String result=FrxUtil.sendPost("http://stats.example/adsdk/sprinkle_stats", params, "UTF-8");
							Log.i(TAG, "stat result:"+result);
						}
					}).start();
				}
			}
		});
		RelativeLayout.LayoutParams imgBtnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		imgBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		fullLayout.addView(imgBtn, imgBtnParams);
		
		ImageButton closeButton = new ImageButton(getApplicationContext());
		closeButton.setBackgroundDrawable(ResourceUtil.getResourceDrawable(getApplicationContext(), "fullad_close_btn_2"));
		// A 25dp square with no layout rules, so RelativeLayout places it at the top-left corner
		// over the picture.
		RelativeLayout.LayoutParams closebtnParams = new RelativeLayout.LayoutParams((int) (25 * mDensity), (int) (25 * mDensity));
		fullLayout.addView(closeButton, closebtnParams);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		return fullLayout;
	}

	/**
	 * Builds a centred card: the image is 0.7 of the shorter screen side by 16/9 of that along the
	 * other side. Example: a portrait 1080x1920 screen gives width 756 and height 756*16/9 = 1344;
	 * a landscape 1920x1080 screen gives height 756 and width 1344.
	 */
	private RelativeLayout getHalfScreen() {
		float scale = 0.7f;
		String orientation = (mWidthPixels > mHeightPixels) ? "landscape" : "portrait";
		int imgHeight;
		int imgWidth;
		if ("landscape".equals(orientation)) {
			imgHeight = (int) (mHeightPixels * scale + 0.5);
			imgWidth = (int) (imgHeight * 16.0 / 9 + 0.5);
		} else {
			imgWidth = (int) (mWidthPixels * scale + 0.5);
			imgHeight = (int) (imgWidth * 16.0 / 9 + 0.5);
		}
		RelativeLayout halfLayout = new RelativeLayout(getApplicationContext());
		int padding = (int) (5 * mDensity + 0.5);
		// The fixed id lets the close button's RIGHT_OF and ABOVE rules point at this wrapper.
		int imgBtnWrapId = 65537;
		RelativeLayout imgWrap = new RelativeLayout(getApplicationContext());
		imgWrap.setId(imgBtnWrapId);
		imgWrap.setBackgroundDrawable(ResourceUtil.getResourceDrawable(getApplicationContext(), "fullad_halfscreen_bg_1"));
		imgWrap.setPadding(padding, padding, padding, padding);
		RelativeLayout.LayoutParams imgWrapParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);	
		imgWrapParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		halfLayout.addView(imgWrap, imgWrapParams);
		
		// Two nested backgrounds, each padded 5dp, frame the image with a double border about 10dp
		// thick.
		RelativeLayout imgWrap2 = new RelativeLayout(getApplicationContext());
		imgWrap2.setBackgroundDrawable(ResourceUtil.getResourceDrawable(getApplicationContext(), "fullad_halfscreen_bg_2"));
		RelativeLayout.LayoutParams imgWrapParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);	
		imgWrap2.setPadding(padding, padding, padding, padding);
		imgWrap.addView(imgWrap2, imgWrapParams2);
		
		ImageButton imgBtn = new ImageButton(getApplicationContext());
		imgBtn.setImageBitmap(scaleBitmap(mBitmap, imgWidth, imgHeight));
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(InterstitialAd.clickListener != null) {
					InterstitialAd.clickListener.onClick();
				}
				
				Uri uri = Uri.parse("market://details?id="+mAdPackname);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setPackage("com.android.vending");
				startActivity(intent);
				if(FrxUtil.isNetworkAvaliable(mAppContext)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							String params="action=click&viewType=halfscreen&packagename="+mAdPackname+"&"+FrxUtil.getSystemInfo(getApplicationContext());
							String result=FrxUtil.sendPost("http://stats.example/adsdk/sprinkle_stats", params, "UTF-8");
							Log.i(TAG, "stat result:"+result);
						}
					}).start();
				}
			}
		});
		// Sized explicitly to the scaled bitmap, so the card's size follows the 0.7 and 16:9
		// arithmetic rather than the bitmap's own size.
		RelativeLayout.LayoutParams imgBtnParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
		imgBtnParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imgWrap2.addView(imgBtn, imgBtnParams);
		
		ImageButton closeButton = new ImageButton(getApplicationContext());
		closeButton.setBackgroundDrawable(ResourceUtil.getResourceDrawable(getApplicationContext(), "fullad_close_btn_1"));
		RelativeLayout.LayoutParams closebtnParams = new RelativeLayout.LayoutParams((int) (20 * mDensity), (int) (20 * mDensity));
		// Together with the margins, this places the close button just outside the wrapper's
		// top-right corner, 5dp to the right and 5dp up.
		closebtnParams.addRule(RelativeLayout.RIGHT_OF,imgBtnWrapId);
		closebtnParams.addRule(RelativeLayout.ABOVE, imgBtnWrapId);
		int gap =(int) (5 * mDensity + 0.5);
		closebtnParams.setMargins(gap, 0, 0, gap);
		halfLayout.addView(closeButton, closebtnParams);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Grows the card from zero to full size around its centre over 400 ms.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(400);
		halfLayout.startAnimation(scaleAnimation);
		
		return halfLayout;
	}
	
	/**
	 * Must run before either layout builder, because they read the width, height, density and ad
	 * package set here.
	 */
	private void init() {
		
		mAppContext = getApplicationContext();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		mDensity = displayMetrics.density;
		mWidthPixels = displayMetrics.widthPixels;
		mHeightPixels = displayMetrics.heightPixels;
		Intent intent = getIntent();
		// Defaults to full screen when the caller passes no "adType" extra.
		mAdType = intent.getIntExtra("adType", InterstitialAd.ADTYPE_FULLSCREEN);
		mAdPackname = intent.getStringExtra("adPackname");
	}
	
	/**
	 * Scales each axis on its own, so the result is exactly width x height and is stretched unless
	 * the caller keeps the ratio, as getFullScreen does; the final true turns on bilinear
	 * filtering.
	 */
	private Bitmap scaleBitmap(Bitmap bm, int width, int height) {
		int bmWidth = bm.getWidth();
		int bmHeight = bm.getHeight();
		float scaleWidth = ((float) width) / bmWidth;
		float scaleHeight = ((float) height) / bmHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight,
	            matrix, true);
	}
	
	/**
	 * Stores the picture for the next AdActivity to be created; it must be called before every
	 * launch, because onDestroy clears it.
	 */
	public static void setBitmap(Bitmap bitmap) {
		mBitmap=bitmap;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mainLayout.removeAllViews();
		// Because the bitmap is static and shared, recycling it here also invalidates any
		// reference the caller kept to it.
		if(mBitmap!=null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap=null;
		}
	}
}
