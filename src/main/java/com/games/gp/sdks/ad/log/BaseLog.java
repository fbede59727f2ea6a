/*
 * Holds one ad analytics event: which ad network, which ad format, which placement position and
 * which event code. toJson turns it into the object that the local log queue stores and uploads.
 */
package com.games.gp.sdks.ad.log;

import org.json.JSONObject;

public class BaseLog {

    /**
     * Values meant for adName.
     */
    public static final String AD_ADMOB = "admob";
    public static final String AD_FACEBOOK = "facebook";
    public static final String AD_UNITY = "unity";
    public static final String AD_VUNGLE = "vungle";
    public static final String AD_LT = "lt";

    /**
     * Values meant for adType.
     */
    public static final String AD_BANNER = "banner";
    public static final String AD_VIDEO = "video";
    public static final String AD_FULL = "full";

    /**
     * Event codes meant for sendType, in the same order as the list on that field.
     */
    public static final int REQ_LOG = 0x1;
    public static final int LOAD_SUCCESS = 0x2;
    public static final int LOAD_FAILED = 0x3;
    public static final int SHOW_SUCCESS = 0x4;
    public static final int CLICK_AD = 0x5;
    public static final int VIDEO_FINISH = 0x6;


    public int getSendType() {
        return sendType;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    // send_type:
    //   1 --- 请求广告
    //   2 --- 加载广告成功
    //   3 --- 加载广告失败
    //   4 --- 展示广告成功
    //   5 --- 点击广告
    //   6 --- 看完视频
    private int sendType = 0;
    private String adName;
    private String adType;
    private String position;

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * Maps the fields onto the keys send_type, ad_company, ad_type and ad_position. A string field
     * left null is dropped, because org.json removes a key that is put with null. If building
     * fails, null is returned.
     */
    public JSONObject toJson(){
        JSONObject json = null;
        try{
            json = new JSONObject();
            json.put("send_type", sendType);
            json.put("ad_company", adName);
            json.put("ad_type", adType);
            json.put("ad_position", position);
        }catch (Exception ex){
            ex.printStackTrace();
            json = null;
        }
        return json;
    }

}
