/*
 * Constants shared by the ad code: the preferences file name, server endpoints, the config refresh
 * interval and the cache folder name.
 */
package com.games.gp.sdks.ad.channel.sprinkle.ads.util;

public class ConstUtil {
    public static final String PREFS_NAME = "com.sprinkle.ads.srvconf";
    public static final String SERVICE_URL = "http://adconfig.example/ads/sprinkle";
    public static final String STAT_URL = "http://adconfig.example/ads/sprinkle_stats";
    /**
     * In hours; SprinkleUtil turns it into 7,200,000 ms.
     */
    public static final long UPDATE_DELAY = 2;
    public static final String VERSION = "sprinkle ad v1.0";
    public static final String STORE_FOLDER = "com.sprinkle.ads";
}
