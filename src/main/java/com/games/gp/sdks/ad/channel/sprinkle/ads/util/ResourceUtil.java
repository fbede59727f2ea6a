/*
 * Looks up app resources by name and caches drawables, from resources and from the assets "ltad"
 * folder, in two static maps of weak references. A cached drawable is reused only while something
 * else still holds it. A cleared entry is replaced on the next lookup, and no entry is ever
 * removed; the maps are not synchronized.
 */
package com.games.gp.sdks.ad.channel.sprinkle.ads.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ResourceUtil {
    private static final String TAG = "Sprinkle_ResourceUtil";

    /**
     * Keyed by asset file name; the resource map below is keyed by resource name.
     */
    private static HashMap<String, WeakReference<Drawable>> mAssetsDrawableMaps = new HashMap<String, WeakReference<Drawable>>();

    private static HashMap<String, WeakReference<Drawable>> mResourceDrawableMaps = new HashMap<String, WeakReference<Drawable>>();

    /**
     * Looks up a resource id by type and name; returns 0 on failure.
     */
    public static int getResourceId(Context context, String ridType, String ridName) {
        int rval = 0;
        try {
            // getIdentifier also returns 0 for a name that does not exist, so 0 covers both not
            // found and error.
            rval = context.getResources().getIdentifier(ridName, ridType,
                    context.getPackageName());
        } catch (Exception e) {
            Log.e("Joy_CommonUtil", "Exception:" + e.getMessage());
        }
        return rval;
    }

    /**
     * Returns a drawable resource by name, cached through weak references.
     */
    public static Drawable getResourceDrawable(Context context, String name) {
        Drawable rval = null;
        // A hit needs both the entry and a live referent; a cleared reference falls through and is
        // reloaded and overwritten.
        WeakReference<Drawable> dr = mResourceDrawableMaps.get(name);
        if (dr != null && dr.get() != null) {
            rval = dr.get();
        } else {
            // An unknown name gives id 0, and getDrawable then throws Resources.NotFoundException,
            // which is not caught here.
            rval = context.getResources().getDrawable(
                    getResourceId(context, "drawable", name));
            mResourceDrawableMaps.put(name, new WeakReference<Drawable>(rval));
        }
        return rval;
    }

    /**
     * Returns an animation drawable resource by name.
     */
    public static AnimationDrawable getResourceAnimationDrawable(Context context, String name) {
        // Not cached; the cast throws when the named drawable is not an AnimationDrawable.
        return (AnimationDrawable) context.getResources().getDrawable(
                getResourceId(context, "drawable", name));
    }

    /**
     * Loads a drawable from the assets folder, cached through weak references.
     */
    public static Drawable getDrawableFromAssets(Context context, String name) {
        Drawable rval = null;
        WeakReference<Drawable> dr = mAssetsDrawableMaps.get(name);
        if (dr != null && dr.get() != null) {
            rval = dr.get();
        } else {
            try {
                // Names are relative to the assets "ltad" folder. On IOException the result is
                // null and nothing is cached.
                InputStream is = context.getAssets().open("ltad/" + name);
                rval = new BitmapDrawable(null, is);
                mAssetsDrawableMaps.put(name, new WeakReference<Drawable>(rval));
                is.close();
            } catch (IOException e) {
                Log.e(TAG, "Exception:" + e.getMessage());
            }
        }
        return rval;
    }
}
