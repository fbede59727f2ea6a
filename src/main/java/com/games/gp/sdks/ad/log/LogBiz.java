/*
 * Queues ad events as one JSON array string in private shared preferences and uploads the whole
 * queue by HTTP POST on a background thread. saveLog appends an event and, when no watcher exists
 * yet, starts watching for the home key so that leaving the app triggers an upload. sendLogToSer
 * posts the queue together with the package name and device details. The queue is cleared only
 * when the server answers with status 1.
 */
package com.games.gp.sdks.ad.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.games.gp.sdks.account.HttpClientUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogBiz {

    /**
     * A lazily created singleton. The context from the first getInstance call is kept, and
     * contexts passed later are ignored.
     */
    public static LogBiz instance = null;
    private SharedPreferences spf = null;
    private Context mContext = null;
    private HomeWatcher mHomeWatcher = null;

    private LogBiz( Context context ){
        spf = context.getSharedPreferences("log_file", Context.MODE_PRIVATE);
        this.mContext = context;
    }

    public static LogBiz getInstance( Context context ){
        if( instance == null ){
            instance = new LogBiz( context );
        }
        return instance;
    }

    public void saveLog( BaseLog log ){
        try {
            // Events are stored under "log_key" as a JSON array string, and an empty string means
            // no events.
            String spfLog = spf.getString("log_key", "");
            JSONArray array = null;
            if ("".equals(spfLog)) {
                array = new JSONArray();
            }else{
                array = new JSONArray(spfLog);
            }
            // For example, a stored "[A]" plus a new event B becomes "[A,B]", which commit then
            // writes back synchronously.
            array.put(log.toJson());
            SharedPreferences.Editor edit = spf.edit();
            edit.putString("log_key", array.toString());
            edit.commit();
            // The home watcher is created once, on the first event saved, and stays active from
            // then on.
            if( mHomeWatcher == null ) {
                mHomeWatcher = new HomeWatcher(mContext);
                mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
                    @Override
                    public void onHomePressed() {
                        sendLogToSer();
                    }

                    @Override
                    public void onHomeLongPressed() {
                    }
                });
                mHomeWatcher.startWatch();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void sendLogToSer(){
        // The queue is read on the calling thread, and the upload thread parses this copy.
        final String spfLog = spf.getString("log_key", "");
        if(!"".equals(spfLog)){
            Thread thread = new Thread(){
                @Override
                public void run() {
                    try {
                        JSONArray array = new JSONArray(spfLog);
                        JSONObject req = new JSONObject();
                        // The array is sent as a string inside "data", not as a nested array.
                        req.put("data", array.toString());
                        req.put( "gameId", "gameId");
                        req.put("channelId", "channelId" );
                        req.put( "packageName", mContext.getPackageName() );
                        TelephonyManager TelephonyMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                        String imsi =  TelephonyMgr.getSimOperator();
                        // Both a null and an empty operator code become an empty string.
                        if(imsi==null||"".equals(imsi))
                            imsi = "";
                        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                        req.put("androidVersion", Build.VERSION.RELEASE);
                        req.put("androidId", androidId);
                        req.put("imsi", imsi);
                        String rs = HttpClientUtil.sendPost("http://api.example/Api/Advert/ad_switch_stat", req.toString());
                        JSONObject json = new JSONObject(rs);
                        if( json.has("status")){
                            int status = json.getInt( "status");
                            // Only status 1 clears the queue. Any other status, a missing status
                            // or an exception keeps the events for the next upload.
                            if( status == 1 ){
                                SharedPreferences.Editor edit = spf.edit();
                                edit.putString("log_key", "");
                                edit.commit();
                            }
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }

    public static void test(){
        BaseLog log = new BaseLog();
        log.setSendType(BaseLog.REQ_LOG);
        log.setAdName(BaseLog.AD_ADMOB);
        log.setAdType(BaseLog.AD_BANNER);
        log.setPosition("7");
    }

}
