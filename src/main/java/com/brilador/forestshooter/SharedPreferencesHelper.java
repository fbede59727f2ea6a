/*
 * Wraps one private SharedPreferences file, named by the constructor argument, with string and int
 * getters and setters that commit on every write.
 */
package com.brilador.forestshooter;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {
	Context mContext;
	SharedPreferences mSp;
	SharedPreferences.Editor mEditor;

	public SharedPreferencesHelper(Context context, String packageName) {
		this.mContext = context;
		mSp = mContext.getSharedPreferences(packageName, Context.MODE_PRIVATE);
		mEditor = mSp.edit();
	}

	public void putStr(String tag, String str) {
		// Each write takes a fresh editor and commits synchronously, so the value is on disk
		// before the method returns; the boolean result is discarded.
		this.mEditor = this.mSp.edit();
		mEditor.putString(tag, str);
		mEditor.commit();
	}

	public String getStr(String tag, String defStr) {
		return mSp.getString(tag, defStr);
	}

	public void putInt(String tag, int number) {
		this.mEditor = this.mSp.edit();
		mEditor.putInt(tag, number);
		mEditor.commit();
	}

	public int getInt(String tag, int defNum) {
		return mSp.getInt(tag, defNum);
	}

}
