package com.selveno.bdlibrary.utils;

import android.os.Environment;

import java.io.File;

/**
 * External storage (sd card) helpers.
 */
public class StorageUtils {

	/** true when the external storage is mounted for reading and writing. */
	public static boolean isMount() {
		// MEDIA_MOUNTED_READ_ONLY is not MEDIA_MOUNTED, so read-only storage counts as not
		// mounted.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Root folder of the external storage. */
	public static File getStorageFile() {
		return Environment.getExternalStorageDirectory();
	}

	/** Absolute path of the external storage root, without a trailing "/". */
	public static String getStorageDirectory() {
		return getStorageFile().getAbsolutePath();
	}
}
