/*
 * Banner ad view: a transparent image button, hidden at first, that load() fills on a worker
 * thread. The worker refreshes the server config, picks the first listed package not installed on
 * the device, and gets its picture from an external-storage cache or straight from the network
 * into mBitmap. A main-thread handler then shows the picture scaled to 320x50dp, links taps to the
 * store page and reports view and click stats. Load failures reach AdListener on the worker
 * thread, while onAdLoaded arrives on the main thread.
 */
package com.games.gp.sdks.ad.channel.sprinkle.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.games.gp.sdks.ad.channel.sprinkle.ads.util.FrxUtil;
import com.games.gp.sdks.ad.channel.sprinkle.ads.util.SprinkleUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BannerView extends ImageButton {

	private static final String TAG = "Sprinkle_BannerAd";
	/**
	 * 320dp * 50dp (common)
	 */
	public final static int ADSIZE_320X50 = 1;

	private Context mAppContext;
	/**
	 * Read from the "com.sprinkle.ads.srvconf" preferences, which SprinkleUtil.updateServiceConfig
	 * refreshes at the start of each load.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Written on the worker thread by getUninstallPushInfo and read later inside the main-thread
	 * runnable that showBannerad posts.
	 */
	private Bitmap mBitmap = null;
	/**
	 * Bound to the main looper, so posted runnables may touch the view even when they are posted
	 * from the load thread.
	 */
	private Handler mHandler;
	private float mDensity;
	private AdListener mAdListener = null;

	public BannerView(Context context) {
		super(context);
		init();
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mAppContext = getContext().getApplicationContext();
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		mDensity = displayMetrics.density;
		mHandler = new Handler(Looper.getMainLooper());
		mPrefs = mAppContext.getSharedPreferences("com.sprinkle.ads.srvconf", Context.MODE_PRIVATE);
		// Stays hidden, and takes no layout space, until a picture has been found and shown.
		setVisibility(View.GONE);
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(0, 0, 0, 0);
	}

	/**
	 * Does no work and ignores adsize; it only returns this for chaining, and the ad is fetched
	 * only by load().
	 */
	public BannerView loadAd(int adsize) {
		return this;
	}

	/**
	 * The config update must finish before showBannerad reads the preferences, so both run in
	 * sequence on the same worker thread.
	 */
	public void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SprinkleUtil.updateServiceConfig(mAppContext);
				showBannerad();
			}
		}).start();
	}

	private void showBannerad() {
		// A missing key counts as enabled; only an explicit status of 0 stops the load.
		int status = mPrefs.getInt("status", 1);
		if (status == 0) {
			if (mAdListener != null) {
				mAdListener.onAdFailedToLoad("status = 0");
			}
			return;
		}
		// Runs on the worker thread, so any failure callbacks raised inside it also run off the
		// main thread.
		final String packname = getUninstallPushInfo(mAppContext);
		if (packname != null && !"".equals(packname) && mBitmap != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setVisibility(View.VISIBLE);
					// The size is fixed at 320x50dp, so at density 2.0 the bitmap is stretched to
					// 640x100 pixels whatever its own ratio.
					setImageBitmap(scaleBitmap(mBitmap, (int) (320 * mDensity + 0.5), (int) (50 * mDensity + 0.5)));
					setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
							if(mAdListener != null) {
								mAdListener.onClick();
							}
							
							Uri uri = Uri.parse("market://details?id=" + packname);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							intent.setPackage("com.android.vending");
							getContext().startActivity(intent);
							if (FrxUtil.isNetworkAvaliable(mAppContext)) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										String params = "action=click&viewType=banner&packagename=" + packname + "&" + FrxUtil.getSystemInfo(mAppContext);
										String result = FrxUtil.sendPost("http://stats.example/adsdk/sprinkle_stats", params, "UTF-8");
										Log.i(TAG, "stat result:" + result);
									}
								}).start();
							}
						}
					});
					if (FrxUtil.isNetworkAvaliable(mAppContext)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								String params = "action=view&viewType=banner&packagename=" + packname + "&" + FrxUtil.getSystemInfo(mAppContext);
								String result = FrxUtil.sendPost("http://stats.example/adsdk/sprinkle_stats", params, "UTF-8");
								Log.i(TAG, "stat result:" + result);
							}
						}).start();
					}
					
					// Called only after the view is visible and its click handler is set.
					if(mAdListener != null) {
						mAdListener.onAdLoaded();
					}
				}
			});
		}
	}

	private Bitmap scaleBitmap(Bitmap bm, int width, int height) {
		int bmWidth = bm.getWidth();
		int bmHeight = bm.getHeight();
		float scaleWidth = ((float) width) / bmWidth;
		float scaleHeight = ((float) height) / bmHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bm, 0, 0, bmWidth, bmHeight, matrix, true);
	}

	/**
	 * The "banner_type" value chooses two comma-separated lists, "<type>_packname" and
	 * "<type>_pic", matched by index. Example: type "a", packnames "p1,p2" and pics "u1,u2" with
	 * p1 installed means p1 is skipped, u2 is loaded into mBitmap and "p2" is returned.
	 */
	private String getUninstallPushInfo(Context context) {
		String rval = null;
		String bannerType = mPrefs.getString("banner_type", "");
		ArrayList<String> allInstalledPacknames = new ArrayList<String>();
		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo packageInfo : installedPackages) {
			allInstalledPacknames.add(packageInfo.packageName);
		}
		String bannerPackname = mPrefs.getString(bannerType + "_packname", "");
		String bannerPic = mPrefs.getString(bannerType + "_pic", "");
		String[] packSplit = bannerPackname.split(",");
		String[] picSplit = bannerPic.split(",");
		for (int i = 0; i < packSplit.length; i++) {
			// Skips packages already installed, and entries that have no picture at the same
			// index.
			if (allInstalledPacknames.contains(packSplit[i]) || i >= picSplit.length) {
				continue;
			} else {
				String http = picSplit[i];
				String picName = new File(http).getName();
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// sd card mounted
					String localBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.sprinkle.ads";
					File localBaseFile = new File(localBasePath);
					if (!localBaseFile.exists()) {
						localBaseFile.mkdirs();
					}
					// The banner type prefixes the cached file name, so the same picture name
					// under two banner types is cached twice.
					String localName = bannerType + "_" + picName;
					File localFile = new File(localBaseFile.getAbsolutePath() + "/" + localName);
					// Downloads only when no cached copy exists; an existing file is reused as it
					// is.
					if (!localFile.exists()) {// not exists
						if (FrxUtil.isNetworkAvaliable(context)) {// network avaliable
							loadPicFromService(http, localFile.getAbsolutePath());
						}
					}
					if(localFile.exists()) {
						mBitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
						if (mBitmap != null) {
							rval = packSplit[i];
						}else if(mAdListener != null) {
							mAdListener.onAdFailedToLoad("picture not decoded");
						}
					}else if(mAdListener != null) {
						mAdListener.onAdFailedToLoad("file not exist and network unavaliable");
					}
				} else {// sd card not mounted
					// Without mounted external storage, the picture is decoded straight from the
					// response and nothing is cached.
					if (FrxUtil.isNetworkAvaliable(context)) {
						HttpURLConnection connection = null;
						try {
							URL url = new URL(http);
							connection = (HttpURLConnection) url.openConnection();
							InputStream is = connection.getInputStream();
							connection.connect();
							if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && connection.getContentLength() > 0) {
								mBitmap = BitmapFactory.decodeStream(is);
								if (mBitmap != null) {
									rval = packSplit[i];
								}
							}
							is.close();
						} catch (Exception e) {
							Log.e(TAG, "Exception:" + e.getMessage());
						} finally {
							if (connection != null) {
								connection.disconnect();
							}
						}
						if (rval == null && mAdListener != null) {
							mAdListener.onAdFailedToLoad("picture not loaded");
						}
					}else{
						if(mAdListener != null) {
							mAdListener.onAdFailedToLoad("sd card disable and network unavaliable");
						}
					}
				}
				// Returns after the first candidate even when its picture failed, so later entries
				// in the list are not tried.
				return rval;
			}
		}
		// Reached only when every listed package is installed or has no picture.
		if(mAdListener != null) {
			mAdListener.onAdFailedToLoad("all apk installed");
		}
		return rval;
	}

	/**
	 * Writes the download to a random .tmp file in the same folder and renames it to localPath
	 * only when it is complete, so a partial download never appears under the cached name.
	 */
	private void loadPicFromService(String servicePath, String localPath) {
		Log.i(TAG, "ad loading...");
		File file = new File(localPath);
		String name = UUID.randomUUID().toString() + ".tmp";
		File localFile = new File(file.getParent() + "/" + name);
		HttpURLConnection urlConnection = null;
		BufferedOutputStream bos = null;
		try {
			URL url = new URL(servicePath);
			urlConnection = (HttpURLConnection) url.openConnection();
			InputStream is = urlConnection.getInputStream();
			urlConnection.connect();
			int length = urlConnection.getContentLength();
			// A missing or unknown Content-Length, reported as -1, means nothing is saved.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK && length > 0) {
				FileOutputStream fos = new FileOutputStream(localFile);
				bos = new BufferedOutputStream(fos);
				byte[] b = new byte[1024];
				int i = -1;
				while ((i = is.read(b)) != -1) {
					bos.write(b, 0, i);
				}
				bos.flush();
				bos.close();
				fos.close();
				// A byte count that differs from Content-Length leaves the temp file unrenamed,
				// and the finally block deletes it.
				if (localFile.exists() && localFile.length() == length) {
					localFile.renameTo(file);
				}
			}
			is.close();
		} catch (Exception e) {
			Log.e(TAG, "Exception:" + e.getMessage());
		} finally {
			// Closes what a failed download left open and drops its temp file.
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "Exception:" + e.getMessage());
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			// After a successful rename the temp path no longer exists, so this delete does
			// nothing.
			localFile.delete();
		}
	}
	
	/**
	 * Set this before load(), since the worker thread reads mAdListener while it runs.
	 */
	public BannerView setAdListener(AdListener adListener) {
		mAdListener = adListener;
		return this;
	}
	
}
