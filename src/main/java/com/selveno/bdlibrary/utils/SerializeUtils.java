package com.selveno.bdlibrary.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization of one object to and from a file.
 */
public class SerializeUtils {

	/** Writes the object to the file, replacing what it held. */
	public static void writeObject(File file, Serializable object) {
		ObjectOutputStream out = null;
		try {
			// FileOutputStream empties the file first, so a failed write leaves it empty or
			// partial rather than holding the old object.
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	/** Reads the object back; null when the file is missing or unreadable. */
	public static Object readObject(File file) {
		// A null or missing file gives null without printing an error.
		if (file == null || !file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			// The caller casts the result. A class that no longer matches the stored one throws
			// InvalidClassException, an IOException, so it also gives null.
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
