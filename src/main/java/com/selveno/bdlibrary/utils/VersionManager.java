package com.selveno.bdlibrary.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.selveno.bdlibrary.model.VersionInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Updates the app to the version a {@link VersionInfo} describes: asks the user, downloads the
 * package at {@link VersionInfo#getUrl()} into {@link VersionInfo#getDirPath()} over HTTP on a
 * background thread (with a progress dialog), then hands it to Android's package installer.
 * <p>
 * The listener hears {@link VersionUpdateListener#updateFinish(boolean)} once the installer has
 * been started, and {@link VersionUpdateListener#updateCancel(boolean)} when the user declines or
 * the download fails; the flag is {@link VersionInfo#isForce()} (a refused forced update should end
 * the app).
 */
public class VersionManager {
	private static final String APK_TYPE = "application/vnd.android.package-archive";

	/** Outcome of an update. */
	public interface VersionUpdateListener {
		/** The user declined the update, or its download failed. */
		void updateCancel(boolean isForceUpdate);

		/** The new package was downloaded and handed to the installer. */
		void updateFinish(boolean isForceUpdate);
	}

	private final Context context;
	private final VersionInfo info;
	/**
	 * Bound to the main looper; the download thread posts every dialog change and callback through
	 * it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private VersionUpdateListener listener;
	private ProgressDialog progressDialog;

	public VersionManager(Context context, VersionInfo info) {
		this.context = context;
		this.info = info;
	}

	public void setOnVersionUpdateListener(VersionUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the new version's description and asks whether to update now. A forced update can only
	 * be accepted or refused ("退出"); an optional one can also be put off with back.
	 */
	public void updateVersion() {
		final boolean force = info.isForce();
		String title = "发现新版本" + (TextUtils.isEmpty(info.getNewVersion()) ? "" : " " + info.getNewVersion());
		String message = info.getDescription();
		if (TextUtils.isEmpty(message)) {
			message = "当前版本：" + (info.getCurVersion() == null ? "" : info.getCurVersion())
					+ "\n最新版本：" + (info.getNewVersion() == null ? "" : info.getNewVersion())
					+ "\n是否现在更新？";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// A forced update cannot be closed with back or a touch outside, so onCancel only fires
		// for an optional one.
		builder.setCancelable(!force);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				download();
			}
		});
		// For a forced update the refusal calls updateCancel(true); the listener decides what
		// happens next.
		builder.setNegativeButton(force ? "退出" : "以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancel();
			}
		});
		// Back on an optional update counts as declining it.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel();
			}
		});
		builder.show();
	}

	/** Starts the download on a background thread, showing its progress. */
	private void download() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在下载新版本");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		// Not cancelable: a started download cannot be stopped, because the thread has no way to
		// be interrupted.
		progressDialog.setCancelable(false);
		progressDialog.show();

		String dirPath = info.getDirPath();
		// An empty dirPath downloads into the app's own cache folder.
		File dir = TextUtils.isEmpty(dirPath) ? context.getCacheDir() : new File(dirPath);
		// Named after the last path segment of the address; an existing file of that name is
		// overwritten.
		final File file = new File(dir, fileName(info.getUrl()));
		final String url = info.getUrl();
		// Network access is not allowed on the main thread, so the download runs on its own
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean ok = fetch(url, file);
				// The result is handed back to the main thread for the dialog, the toast and the
				// installer.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Null until download() has created the dialog.
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						if (ok) {
							install(file);
						} else {
							// Failure also ends in cancel(), so the listener hears updateCancel.
							Toast.makeText(context, "新版本下载失败", Toast.LENGTH_SHORT).show();
							cancel();
						}
					}
				});
			}
		}, "VersionManager-download").start();
	}

	/** Downloads url into file (background thread); true when the whole body was saved. */
	private boolean fetch(String url, File file) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		boolean ok = false;
		try {
			FileUtils.createFolder(file.getParentFile());
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15 s to connect and 30 s between two reads, not for the whole body.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// Any answer other than 200 fails, including a redirect between http and https, which
			// HttpURLConnection does not follow.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			// -1 when the server sends no length; then no progress is shown and the length is not
			// checked.
			final long total = conn.getContentLength();
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				if (total > 0) {
					// done * 100 is a long, so large files do not overflow; 4096 of 10000 bytes
					// gives 40. A post is made only when the percent changes, at most 101 times.
					final int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (progressDialog != null) {
									progressDialog.setProgress(percent);
								}
							}
						});
					}
				}
			}
			out.flush();
			// With a known length, a body that ends early fails; without one, any body that reads
			// to the end counts as whole.
			ok = total <= 0 || done == total;
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
			// Runs on every failure, including the non-200 return, so a partial package is never
			// left to install later.
			if (!ok) {
				file.delete();
			}
		}
		return ok;
	}

	/** Opens the downloaded package in Android's installer. */
	private void install(File file) {
		// the installer runs as another app: it must be able to read the file
		file.setReadable(true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
		// Needed because the context need not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		// Called once the installer has been opened, not when the installation is done.
		if (listener != null) {
			listener.updateFinish(info.isForce());
		}
	}

	/**
	 * The flag passed is always info.isForce().
	 */
	private void cancel() {
		if (listener != null) {
			listener.updateCancel(info.isForce());
		}
	}

	/** Last path segment of the address, or "update.apk". */
	private static String fileName(String url) {
		// The query is ignored: ".../app.apk?v=2" gives "app.apk".
		String path = Uri.parse(url).getLastPathSegment();
		// An address without a path, or a null one, uses "update.apk".
		return TextUtils.isEmpty(path) ? "update.apk" : path;
	}
}
