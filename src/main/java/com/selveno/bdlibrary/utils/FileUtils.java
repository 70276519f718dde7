package com.selveno.bdlibrary.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File and folder helpers.
 */
public class FileUtils {

	/** true when a file or folder exists at the path (false for null). */
	public static boolean exist(String path) {
		return path != null && new File(path).exists();
	}

	/** Creates the folder and its missing parents. */
	public static void createFolder(File folder) {
		if (folder != null && !folder.exists()) {
			// The result of mkdirs is not checked; a folder that cannot be made shows up when
			// something is written into it.
			folder.mkdirs();
		}
	}

	/** Creates an empty file at the path (and its missing folders) when there is none. */
	public static void createFile(String path) {
		File file = new File(path);
		createFolder(file.getParentFile());
		try {
			// Does nothing when the file already exists; an IOException is only printed and the
			// caller is not told.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Deletes the file at the path, if any. */
	public static void deleteFile(String path) {
		if (path != null) {
			deleteFile(new File(path));
		}
	}

	/** Deletes the file, if it exists and is not a folder. */
	public static void deleteFile(File file) {
		if (file != null && file.isFile()) {
			file.delete();
		}
	}

	/** Deletes the folder with everything in it. */
	public static void deleteFolder(File folder) {
		if (folder == null || !folder.exists()) {
			return;
		}
		// listFiles gives null for a plain file or on an I/O error; then only the path itself is
		// deleted below.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFolder(file);
				} else {
					file.delete();
				}
			}
		}
		// Deleted last, because a folder can only be removed once it is empty.
		folder.delete();
	}

	/**
	 * Copies the file at from to the path to (overwriting it). true when the whole file was copied.
	 */
	public static boolean copyFile(String from, String to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			// FileOutputStream truncates an existing file at to, so a failed copy leaves it
			// partial, not as it was.
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(in);
			// The streams are closed one by one, and close swallows its own error, so one failing
			// close still lets the other run.
			close(out);
		}
	}

	private static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// nothing to do
			}
		}
	}
}
