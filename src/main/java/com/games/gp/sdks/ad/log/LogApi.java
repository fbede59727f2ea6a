/*
 * A static front for ad event logging: initLog stores the context and uploads any stored events,
 * sendLog queues one event, and exitLog uploads again.
 */
package com.games.gp.sdks.ad.log;

import android.content.Context;

public class LogApi{

    private static Context mContext = null;

    /**
     * 初始化进来发送所有存在本地的log
     * @param context
     */
    public static void initLog( Context context ){
        mContext = context;
        LogBiz.getInstance(context).sendLogToSer();
    }

    /**
     * 退出游戏的时候发送所有存在本地的log
     */
    public static void exitLog(  ){
        LogBiz.getInstance(mContext).sendLogToSer();
    }

    /**
     * initLog must run first, because its stored context is what creates LogBiz if no instance
     * exists yet.
     */
    public static void sendLog(BaseLog log){
        LogBiz.getInstance(mContext).saveLog(log);
    }

}
