package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner view: a view that turns a solid colour once loaded;
 * a load is answered on the main looper with loaded then impression.
 */
public class AdView extends View {
	private String adUnitId;
	private AdListener listener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Ignored here; the real banner needs a size before loading.
	 */
	public void setAdSize(AdSize adSize) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					setBackgroundColor(Color.BLUE);
					listener.onAdLoaded();
					listener.onAdImpression();
				}
			}
		});
	}

	/** A destroyed banner shows and reports nothing more. */
	public void destroy() {
		listener = null;
		setBackgroundColor(Color.TRANSPARENT);
	}
}
