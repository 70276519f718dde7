// Stand-in for the Pinguo photo-edit SDK's editor screen (PGEditActivity), written for this project from
// its callers: the editor is a renderer and is not rebuilt, so this screen writes the input photo
// unedited to the output path and returns at once.
package us.pinguo.edit.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import us.pinguo.edit.sdk.base.PGEditSDK;

/**
 * 图片编辑界面（替身）：把输入图片原样复制到输出路径，结果码 RESULT_OK；
 * 复制失败时结果码为 {@link PGEditSDK#RESULT_FAIL}。
 */
public class PGEditActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String inPath = getIntent().getStringExtra(PGEditSDK.EXTRA_IN_PATH);
		String outPath = getIntent().getStringExtra(PGEditSDK.EXTRA_OUT_PATH);
		Intent result = new Intent();
		result.putExtra(PGEditSDK.EXTRA_OUT_PATH, outPath);
		// With no screen shown, the user can never cancel, so RESULT_CANCEL is never returned
		// here.
		if (inPath != null && outPath != null && copy(new File(inPath), new File(outPath))) {
			setResult(RESULT_OK, result);
		} else {
			setResult(PGEditSDK.RESULT_FAIL, result);
		}
		finish();
	}

	private static boolean copy(File from, File to) {
		if (!from.isFile()) {
			return false;
		}
		File parent = to.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			Log.e("PGEditActivity", "copy " + from + " -> " + to, e);
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// 已读写完毕，忽略
			}
		}
	}
}
