package com.selveno.bdlibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Universal Image Loader set-up and the display options the screens use.
 * {@link #init(Context)} must run once before the first image is shown (the Application's onCreate).
 * All options cache in memory and on disk; the drawable ids are shown while loading, for an empty
 * address and when loading fails.
 */
public class ImageLoaderConfig {
	/** application context the loader was initialised with */
	private static Context appContext;

	/**
	 * Initialises the shared ImageLoader (once; later calls do nothing): memory and disk cache
	 * (50 MB, file names by MD5), newest requests first. Images are fetched with HttpURLConnection,
	 * which honours the http.proxyHost / http.proxyPort system properties.
	 */
	public static void init(Context context) {
		// The application context is kept so the loader holds no Activity; the given context is
		// used only when it has none.
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A second call still replaces appContext but keeps the first configuration.
		if (ImageLoader.getInstance().isInited()) {
			return;
		}
		// Priority NORM_PRIORITY - 2 (3) keeps decoding below the UI thread; one size per address
		// is cached in memory; 50 * 1024 * 1024 = 52428800 bytes of disk; LIFO loads the newest
		// requests, such as rows just scrolled into view, before older ones; default options with
		// id 0 show no placeholder.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(builder(0, 0, 0).build())
				.build();
		ImageLoader.getInstance().init(config);
	}

	/** Options with one drawable for loading, empty address and failure. */
	public static DisplayImageOptions getOptions(int defaultRes) {
		// The same drawable id is used for all three states.
		return builder(defaultRes, defaultRes, defaultRes).build();
	}

	/** Options with a drawable each for loading, empty address and failure. */
	public static DisplayImageOptions getOptions(int loadingRes, int emptyRes, int failRes) {
		return builder(loadingRes, emptyRes, failRes).build();
	}

	/**
	 * Options drawing the image with rounded corners of the radius in px.
	 */
	public static DisplayImageOptions getRadiusOptions(int radius) {
		// Id 0 means no placeholder drawable for any state.
		return getRadiusOptions(radius, 0);
	}

	/**
	 * Rounded corners of the radius in px with one drawable for loading, empty address and failure.
	 */
	public static DisplayImageOptions getRadiusOptions(int radius, int defaultRes) {
		return builder(defaultRes, defaultRes, defaultRes)
				.displayer(new RoundedBitmapDisplayer(radius))
				.build();
	}

	private static DisplayImageOptions.Builder builder(int loadingRes, int emptyRes, int failRes) {
		// RGB_565 uses 2 bytes a pixel, half of ARGB_8888, and has no alpha, so transparent parts
		// are not kept. considerExifParams turns photos to their EXIF orientation.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565);
	}
}
