package com.selveno.bdlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap scaling and saving.
 */
public class ImageUtils {

	/**
	 * Decodes the image file with the largest power-of-two sample size that keeps its longer side at
	 * least maxWidth (so the result may still be up to twice maxWidth; see scaleSmallBitmap).
	 * maxWidth &lt;= 0 decodes at full size. null when the file cannot be decoded.
	 */
	public static Bitmap scaleBigBitmap(String path, int maxWidth) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// When the file cannot be decoded the sizes are -1, the loop never runs and the second
		// decode returns null.
		int longer = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		if (maxWidth > 0) {
			// For a 4000 px side and maxWidth 1000: 2000 >= 1000 gives 2, 1000 >= 1000 gives 4,
			// 500 stops, so the result is 1000 px. For 3000 px the sample is 2, giving 1500 px.
			while (longer / (sample * 2) >= maxWidth) {
				sample *= 2;
			}
		}
		// Fresh options, so inJustDecodeBounds is off and pixels are decoded.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Scales the bitmap down so its longer side is maxWidth, keeping the aspect ratio. The bitmap is
	 * returned as it is when it already fits (or maxWidth &lt;= 0); otherwise the source is recycled.
	 */
	public static Bitmap scaleSmallBitmap(Bitmap bitmap, int maxWidth) {
		if (bitmap == null || maxWidth <= 0) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longer = Math.max(width, height);
		if (longer <= maxWidth) {
			return bitmap;
		}
		// For 1500x1000 and maxWidth 1000 the scale is 0.667, giving 1000x667.
		float scale = (float) maxWidth / longer;
		// At least 1 px, so a very thin image never gets a zero side, which createScaledBitmap
		// rejects.
		int newWidth = Math.max(1, Math.round(width * scale));
		int newHeight = Math.max(1, Math.round(height * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
		// createScaledBitmap may return the same object when the size is unchanged; recycling it
		// would spoil the result.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}

	/**
	 * Saves the bitmap as JPEG with the quality (0-100) to the path, creating its folder.
	 */
	public static void saveImage(String path, Bitmap bitmap, int quality) {
		File file = new File(path);
		FileUtils.createFolder(file.getParentFile());
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// The quality runs from 0 (smallest) to 100 (best); JPEG keeps no transparency.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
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
}
