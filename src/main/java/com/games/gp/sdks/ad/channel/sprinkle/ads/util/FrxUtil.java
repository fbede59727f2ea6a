/*
 * Stateless static helpers for the ad code: connectivity and installed-package checks, GET and
 * POST requests that return the response body as trimmed text, recursive file deletion, and a
 * query string describing the device and app. The network helpers catch every exception and return
 * an empty string on any failure or non-200 response, so callers only test for emptiness.
 */
package com.games.gp.sdks.ad.channel.sprinkle.ads.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class FrxUtil {
    /**
     * True only when an active network exists and reports itself connected; a missing service or
     * no active network gives false.
     */
    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (con != null) {
            NetworkInfo info = con.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected()) {
                    if (NetworkInfo.State.CONNECTED == info.getState()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Scans the full installed list on each call, matching the name exactly and case-sensitively.
     */
    public static boolean isInstalledPackage(Context context, String packageName) {
        boolean rval = false;
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfoList = packageManager.getInstalledPackages(0);
        for (PackageInfo packageInfo : pinfoList) {
            if (packageName.equals(packageInfo.packageName)) {
                rval = true;
                break;
            }
        }
        return rval;
    }

    /**
     * Params are appended after "?" only when non-empty and must already be encoded by the caller.
     * Connect times out after 3 s and each read after 30 s. Lines are rejoined with the platform
     * separator and the final trim drops the trailing one, so body "a\nb\n" comes back as "a",
     * separator, "b".
     */
    public static String sendGet(String urlString, String params, String sEncode) {
        StringBuffer rvalBuffer = new StringBuffer();
        String urlNameString = urlString;
        if (params != null && !"".equals(params)) {
            urlNameString += "?" + params;
        }
        HttpURLConnection connection = null;
        try {
            URL realUrl = new URL(urlNameString);
            connection = (HttpURLConnection) realUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(30000);
            connection.connect();
            // Any other status leaves the buffer empty, so the result is "".
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                InputStreamReader isr = new InputStreamReader(is, sEncode);
                BufferedReader bufferedReader = new BufferedReader(isr);
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    rvalBuffer.append(line).append(System.getProperty("line.separator"));
                }
                bufferedReader.close();
                isr.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return rvalBuffer.toString().trim();
    }

    /**
     * Works like sendGet but sends param as the request body. The body is written with the
     * platform default charset while the response is decoded with sEncode.
     */
    public static String sendPost(String urlNameString, String param, String sEncode) {
        StringBuffer rvalBuffer = new StringBuffer();
        HttpURLConnection connection = null;
        try {
            URL realUrl = new URL(urlNameString);
            connection = (HttpURLConnection) realUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(30000);
            connection.connect();
            // An empty or null param sends no body at all.
            if (param != null && !"".equals(param)) {
                OutputStream os = connection.getOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(os);
                OutputStreamWriter osw = new OutputStreamWriter(bos);
                osw.write(param);
                osw.flush();
                osw.close();
                bos.close();
                os.close();
            }
            // Asking for the response code completes the request after the body has been written.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = connection.getInputStream();
                InputStreamReader isr = new InputStreamReader(is, sEncode);
                BufferedReader bufferedReader = new BufferedReader(isr);
                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    rvalBuffer.append(line).append(System.getProperty("line.separator"));
                }
                bufferedReader.close();
                isr.close();
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return rvalBuffer.toString().trim();
    }

    /**
     * Depth-first: children are deleted before their directory, since File.delete does not remove
     * a non-empty directory. A path that does not exist returns quietly.
     */
    public static void delFile(String filePathString) {
        File myFile = new File(filePathString);
        if (!myFile.exists()) {
            return;
        }
        if (myFile.isDirectory()) {
            for (File temp : myFile.listFiles()) {
                delFile(temp.getAbsolutePath());
            }
        }
        myFile.delete();
    }

    /**
     * Each present field is appended as "&key=value" and the leading "&" is stripped at the end,
     * giving for example "country=US&language=en&package=...&os_version=30&screen_size=1080*1920".
     * Only carrier and version name are URI-encoded.
     */
    public static String getSystemInfo(Context context) {
        StringBuffer postData = new StringBuffer();
        TelephonyManager telemanager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The carrier is sent only when the SIM reports ready.
        if (telemanager != null && telemanager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            postData.append("&carrier=").append(Uri.encode(telemanager.getSimOperatorName()));
        }
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        if (country != null && !"".equals(country)) {
            postData.append("&country=").append(country);
        }
        if (language != null && !"".equals(language)) {
            postData.append("&language=").append(language);
        }
        String packageName = context.getPackageName();
        if (packageName != null && !"".equals(packageName)) {
            postData.append("&package=").append(packageName);
        }
        PackageManager packageManager = context.getPackageManager();
        // Any failure reading package info is ignored, and the two version fields are left out.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            int version_code = packageInfo.versionCode;
            String version_name = packageInfo.versionName;
            if (version_name != null && !"".equals(version_name)) {
                postData.append("&version_name=").append(Uri.encode(version_name));
            }
            if (version_code != -1) {
                postData.append("&version_code=").append(version_code);
            }
        } catch (Exception exception) {
        }
        int android_version = Build.VERSION.SDK_INT;
        postData.append("&os_version=").append(android_version);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width and height in pixels for the current orientation, so the two values swap after
        // rotation.
        String screen_size = dm.widthPixels + "*" + dm.heightPixels;
        if (screen_size != null && !"".equals(screen_size)) {
            postData.append("&screen_size=").append(screen_size);
        }
        String rval = postData.toString();
        if (rval.startsWith("&")) {
            rval = rval.substring(1);
        }
        return rval;
    }
}
