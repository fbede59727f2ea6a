package com.telrelix.PaymentSdkV2.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** The names of the files in dir, a path below the external storage; null when it is no directory. */
	public static String[] getDirectoryFiles(String dir) {
		// dir is appended without a separator, so it needs its own leading slash.
		return new File(getExternalStorageDirectory() + dir).list();
	}
}
