package com.telrelix.PaymentSdkV2.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/** Reads Java properties files (key=value, UTF-8) from the assets or from a path. */
public class PropertyUtil {

	public static String getPropertyFromAssets(Context context, String key, String def, String file) {
		return getPropertiesFromAssets(context, file).getProperty(key, def);
	}

	/** The properties of an asset file; none when it cannot be read. */
	public static Properties getPropertiesFromAssets(Context context, String file) {
		try {
			return load(context.getAssets().open(file));
		} catch (IOException e) {
			// An asset that is absent or unreadable gives empty properties, not an error.
			e.printStackTrace();
			return new Properties();
		}
	}

	/** The properties of the file at path; none when it cannot be read. */
	public static Properties getPropertiesFromFile(String path) {
		try {
			return load(new FileInputStream(path));
		} catch (IOException e) {
			// Unlike the assets variant, no trace is printed.
			return new Properties();
		}
	}

	public static boolean isEmptyProperty(String path) {
		// Also true for a missing or unreadable file.
		return getPropertiesFromFile(path).isEmpty();
	}

	private static Properties load(InputStream in) throws IOException {
		Properties p = new Properties();
		try {
			// Read through a UTF-8 reader; Properties.load(InputStream) would read ISO 8859-1.
			p.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			// Closed even when parsing fails.
			in.close();
		}
		return p;
	}
}
