/*
 * Shows a full- or half-screen interstitial ad for the first configured app that is not yet
 * installed on the device. show() does all the work on a new background thread. It first refreshes
 * the server config held in shared preferences, then reads the status, the ad type and the
 * per-orientation package and picture lists from there. The picture comes from a cache on external
 * storage, downloaded on first use, or without storage is decoded straight from the network. It is
 * handed to AdActivity before that activity is started, and every listener callback fires on the
 * background thread.
 */
package com.games.gp.sdks.ad.channel.sprinkle.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.games.gp.sdks.ad.channel.sprinkle.ads.util.ConstUtil;
import com.games.gp.sdks.ad.channel.sprinkle.ads.util.FrxUtil;
import com.games.gp.sdks.ad.channel.sprinkle.ads.util.SprinkleUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class InterstitialAd {
    private static final String TAG = "Sprinkle_InterstitialAd";
    public static final int ADTYPE_FULLSCREEN = 0;
    public static final int ADTYPE_HALFSCREEN = 1;
    public static final int ADTYPE_VIDEO = 2;
    /**
     * Static and shared by every instance: each setAdListener call overwrites it, so it holds the
     * listener set last in the process.
     */
    public static AdListener clickListener;

    /**
     * The activity can be reclaimed while the ad loads in the background, which showFullad checks
     * before starting AdActivity; prefs and lookups go through the application context instead.
     */
    private SoftReference<Activity> mActivityRef = null;
    private Context mAppContext = null;
    private SharedPreferences mPrefs = null;
    private AdListener mAdListener = null;

    public InterstitialAd(Activity uiContext) {
        this.mActivityRef = new SoftReference<Activity>(uiContext);
        this.mAppContext = uiContext.getApplicationContext();
        // Same preferences file that SprinkleUtil.updateServiceConfig writes, so the values read
        // here are those of the last successful update.
        this.mPrefs = mAppContext.getSharedPreferences(ConstUtil.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public InterstitialAd setAdListener(AdListener listener){
        this.mAdListener = listener ;
        clickListener = listener ;
        return this ;
    }

    /**
     * Returns at once; each call starts its own thread, so two quick calls can run concurrently,
     * with only the config refresh serialized by its synchronized method.
     */
    public void show() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                realShow();
            }
        }).start();
    }

    private void realShow() {
        // The refresh runs first so the keys read afterwards reflect the newest config; it returns
        // early without network or within the update interval, and the stored values are used as
        // they are.
        SprinkleUtil.updateServiceConfig(mAppContext);
        showFullad();
    }

    private void showFullad() {
        // Stays half-screen unless fullad_type is "fullscreen", which is also the default when the
        // key was never stored.
        int adType = InterstitialAd.ADTYPE_HALFSCREEN;
        // Defaults to 1, so ads are not blocked before any config has been fetched; only a server
        // status of 0 stops them here.
        int status = mPrefs.getInt("status", 1);
        if (status == 0) {
            if (this.mAdListener != null)
                this.mAdListener.onAdFailedToLoad("status=0");
            return;
        }
        // Null means no ad can be shown, and getUninstallPushInfo has already sent the failure
        // reason to the listener, so nothing more is reported here.
        String adPackname = getUninstallPushInfo(this.mAppContext);
        if (adPackname != null) {
            String fulladType = mPrefs.getString("fullad_type", "fullscreen");
            if ("fullscreen".equals(fulladType)) {
                adType = InterstitialAd.ADTYPE_FULLSCREEN;
            }
            // The activity may be gone by now (destroyed, or its soft reference cleared).
            Activity activity = mActivityRef.get();
            if (activity == null) {
                if (this.mAdListener != null)
                    this.mAdListener.onAdFailedToLoad("activity gone");
                return;
            }
            // AdActivity gets the bitmap through the static setter called inside
            // getUninstallPushInfo, so that call must come before this start.
            Intent intent = new Intent(activity, AdActivity.class);
            intent.putExtra("adType", adType);
            intent.putExtra("adPackname", adPackname);
            activity.startActivity(intent);
            Log.i(TAG, "show ad packname:" + adPackname);
            if (this.mAdListener != null)
                this.mAdListener.onAdLoaded();
        }
    }

    // Picks the first configured package that is not installed yet and loads its picture.
    private String getUninstallPushInfo(Context context) {
        // Package and picture settings are comma-separated lists paired by index: with packname
        // "a.b, c.d" and pic "u1,u2", if a.b is installed and c.d is not, i ends at 1 and picture
        // u2 is used.
        String rvalPackname = null;
        String orientationString = "";
        // Any orientation other than portrait, including undefined, selects the landscape lists.
        int orientationValue = mAppContext.getResources().getConfiguration().orientation;
        if (orientationValue == Configuration.ORIENTATION_PORTRAIT)
            orientationString = "portrait";
        else
            orientationString = "landscape";
        // Keys are built as type_orientation_suffix, for example fullscreen_portrait_packname, the
        // same names SprinkleUtil stores.
        String fulladType = mPrefs.getString("fullad_type", "");
        String fulladPackname = mPrefs.getString(fulladType + "_" + orientationString + "_packname",
                "");
        String fulladPic = mPrefs.getString(fulladType + "_" + orientationString + "_pic", "");
        String packnameArray[] = fulladPackname.split(",");
        int i = 0;
        // i lives outside the loop so the check after it can tell whether the break was reached.
        for (; i < packnameArray.length; i++) {
            String packnameItem = packnameArray[i].trim();
            if (!FrxUtil.isInstalledPackage(context, packnameItem)) {
                String picArray[] = fulladPic.split(",");
                String picFullPath = picArray[i].trim();

                // Only the last path segment of the picture URL is kept; the type and orientation
                // prefix added below keeps equal file names from different lists apart in the
                // cache folder.
                String picFileName = new File(picFullPath).getName();
                // With storage mounted the picture is cached on disk; otherwise it is decoded
                // straight from the network and not saved.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    String rvalStoreBasePath = Environment
                            .getExternalStorageDirectory().getAbsolutePath() + "/"
                            + ConstUtil.STORE_FOLDER;
                    File localBaseFile = new File(rvalStoreBasePath);
                    if (!localBaseFile.exists())
                        localBaseFile.mkdirs();
                    String localFileName = fulladType + "_" + orientationString
                            + "_" + picFileName;
                    String localFullPath = localBaseFile.getAbsolutePath() + "/"
                            + localFileName;
                    File myCaptureFile = new File(localFullPath);
                    // Download and decode happen only when the target's canonical path lies under
                    // the store folder.
                    boolean insideStore = isInsideFolder(localBaseFile, myCaptureFile);
                    // An existing cached file is reused without network; it stays until
                    // SprinkleUtil deletes the folder for a new config version or a status of 0.
                    if (insideStore && !myCaptureFile.exists()
                            && FrxUtil.isNetworkAvaliable(context)) {
                        loadPicFromService(picFullPath, localFullPath);
                    }
                    // Existence is checked again because loadPicFromService renames its temp file
                    // into place only after a complete download; otherwise the file is still
                    // missing.
                    if (insideStore && myCaptureFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(myCaptureFile
                                .getAbsolutePath());
                        if (bitmap != null) {
                            AdActivity.setBitmap(bitmap);
                            rvalPackname = packnameArray[i].trim();
                        } else if (this.mAdListener != null) {
                            this.mAdListener.onAdFailedToLoad("picture not decoded");
                        }
                    } else {
                        // Reached for any missing file, including a download that failed while the
                        // network was up.
                        if (this.mAdListener != null)
                            this.mAdListener
                                    .onAdFailedToLoad("file not exist and network unavaliable");
                    }
                } else {
                    if (FrxUtil.isNetworkAvaliable(context)) {
                        HttpURLConnection connection = null;
                        try {
                            URL url = new URL(picFullPath);
                            connection = (HttpURLConnection) url
                                    .openConnection();
                            InputStream is = connection.getInputStream();
                            connection.connect();
                            // A response without a length header reports -1 and is treated as a
                            // failure like a non-200 code.
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
                                    && connection.getContentLength() > 0) {
                                Bitmap bitmap = BitmapFactory.decodeStream(is);
                                if (bitmap != null) {
                                    AdActivity.setBitmap(bitmap);
                                    rvalPackname = packnameArray[i].trim();
                                }
                            }
                            is.close();
                        } catch (Exception e) {
                            Log.e(TAG, "Exception:" + e.getMessage());
                        } finally {
                            if (connection != null)
                                connection.disconnect();
                        }
                        // Still null after a connection error, a non-200 code, a missing length or
                        // an image that cannot be decoded.
                        if (rvalPackname == null && this.mAdListener != null)
                            this.mAdListener.onAdFailedToLoad("picture not loaded");
                    } else {
                        if (this.mAdListener != null)
                            this.mAdListener
                                    .onAdFailedToLoad("sd card disable and network unavaliable");
                    }
                }
                // Stops at the first uninstalled package whether or not its picture loaded; later
                // packages are not tried.
                break;
            }
        }
        // i reaches the list length only when the loop never broke, meaning every listed package
        // is installed.
        if (i >= packnameArray.length && this.mAdListener != null)
            this.mAdListener.onAdFailedToLoad("all apk installed");
        return rvalPackname;
    }

    /**
     * The separator is appended so a sibling folder sharing the prefix, such as base "a/b" against
     * "a/bc/x", does not count as inside; canonical paths also resolve ".." and symbolic links.
     * Returns false if resolving a path fails.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String basePath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            Log.e(TAG, "Exception:" + e.getMessage());
            return false;
        }
    }

    // Downloads to a temp file first and only renames it once the full length has arrived; a temp
    // file left over (failed or short download) is deleted.
    private void loadPicFromService(String fullServicePath, String fullLocalPath) {
        Log.i(TAG, "ad loading...");
        File myCaptureFile = new File(fullLocalPath);
        // A random temp name in the same folder keeps concurrent downloads apart and lets the
        // final rename stay within one directory.
        String tmpFileName = UUID.randomUUID().toString() + ".tmp";
        File myCaptureTmpFile = new File(myCaptureFile.getParent() + "/" + tmpFileName);
        HttpURLConnection connection = null;
        BufferedOutputStream bos = null;
        try {
            URL url = new URL(fullServicePath);
            connection = (HttpURLConnection) url
                    .openConnection();
            InputStream is = connection.getInputStream();
            connection.connect();
            // -1 when the server sends no length, and then nothing is written.
            int fileLength = connection.getContentLength();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK && fileLength > 0) {
                FileOutputStream fos = new FileOutputStream(myCaptureTmpFile);
                bos = new BufferedOutputStream(fos);
                byte[] buffer = new byte[1024];
                int bytes;
                while ((bytes = is.read(buffer)) != -1) {
                    bos.write(buffer, 0, bytes);
                }
                bos.flush();
                bos.close();
                fos.close();
                // A body shorter than the announced length leaves the temp file unrenamed, and the
                // finally block removes it.
                if (myCaptureTmpFile.exists()
                        && myCaptureTmpFile.length() == fileLength) {
                    // If the rename fails the target is still absent, and the caller's existence
                    // check reports the failure.
                    myCaptureTmpFile.renameTo(myCaptureFile);
                }
            }
            is.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception:" + e.getMessage());
        } finally {
            try {
                if (bos != null)
                    bos.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception:" + e.getMessage());
            }
            if (connection != null)
                connection.disconnect();
            // After a successful rename nothing exists at the temp path, so this only removes
            // leftovers.
            myCaptureTmpFile.delete();
        }
    }
}
