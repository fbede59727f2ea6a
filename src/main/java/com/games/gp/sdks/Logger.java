/*
 * Static logging switch around android.util.Log. Each level method writes under one fixed TAG only
 * while openLog is true, and println and printStackTrace check the same flag. initLog and
 * openLogging change that flag for every later call.
 */
package com.games.gp.sdks;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.Arrays;

public class Logger
{
    private static final String TAG = "Hentai";
    
    /**
     * Starts true, so logging stays on until initLog catches an exception.
     */
    private static boolean openLog = true;
    
    /**
     * Looks for a marker file under external storage, and finding it sets openLog. Because openLog
     * starts true, only an exception during the lookup turns logging off.
     */
    public static void initLog(Context context) {
        try {
            String switchFile = ".aa/aa/aa/aaa.txt";
            String path = Environment.getExternalStorageDirectory().getPath() + "/" + switchFile;
            
            File f = new File(path);
            
            if (f.exists()) {
                openLog = true;
            }
        }
        catch (Exception e) {
            openLog = false;
        }
    }
    
    public static void openLogging()
    {
        openLog = true;
    }
    
    public static void i(String msg)
    {
        if (openLog)
        {
            Log.i(TAG, msg);
        }
    }
    
    public static void e(String msg)
    {
        if (openLog)
        {
            Log.e(TAG, msg);
        }
    }
    
    public static void w(String msg)
    {
        if (openLog)
        {
            Log.w(TAG, msg);
        }
    }
    
    public static void d(String msg)
    {
        if (openLog)
        {
            Log.d(TAG, msg);
        }
    }
    
    public static void v(String msg)
    {
        if (openLog)
        {
            Log.v(TAG, msg);
        }
    }
    
    /**
     * With logging on, the message (when there is one) and the stack frames are logged; the stack
     * trace prints either way.
     */
    public static void printStackTrace(Exception ex)
    {
        if(null != ex && null != ex.getStackTrace())
        {
            if (openLog)
            {
                if(null != ex.getMessage())
                    Log.d(TAG, ex.getMessage());
                Log.d(TAG, Arrays.toString(ex.getStackTrace()));
            }
            ex.printStackTrace();
        }
    }
    
    /**
     * Goes to standard output rather than Log, so the line carries no TAG.
     */
    public static void println(String str)
    {
        if (openLog)
        {
            System.out.println(str);
        }
    }
}
