// Stand-in for the Pinguo photo-edit SDK's entry point (PGEditSDK), written for this project from its
// callers. The editor is a renderer and is not rebuilt: PGEditActivity returns the photo unedited.
package us.pinguo.edit.sdk.base;

import android.app.Activity;
import android.content.Intent;

/**
 * 图片编辑入口（单例）。startEdit 以请求码 {@link #REQUEST_CODE} 启动编辑界面；
 * 编辑界面结束时结果码为 RESULT_OK（已写出输出图片）、1（取消）或 2（编辑失败）。
 */
public class PGEditSDK {

	/** 编辑界面的请求码（PhotoSelectActivity 在 onActivityResult 中按 50016 处理） */
	public static final int REQUEST_CODE = 50016;

	/** 结果码：取消 */
	public static final int RESULT_CANCEL = 1;

	/** 结果码：编辑失败 */
	public static final int RESULT_FAIL = 2;

	/** Intent 参数：输入图片路径 */
	public static final String EXTRA_IN_PATH = "pg_edit_in_path";

	/** Intent 参数：输出图片路径（结果 Intent 中也带有） */
	public static final String EXTRA_OUT_PATH = "pg_edit_out_path";

	private static PGEditSDK instance;

	private PGEditSDK() {
	}

	public static synchronized PGEditSDK instance() {
		if (instance == null) {
			instance = new PGEditSDK();
		}
		return instance;
	}

	/**
	 * 打开编辑界面 editor，编辑 inPath 的图片并保存到 outPath
	 */
	public void startEdit(Activity activity, Class<?> editor, String inPath, String outPath) {
		Intent intent = new Intent(activity, editor);
		intent.putExtra(EXTRA_IN_PATH, inPath);
		intent.putExtra(EXTRA_OUT_PATH, outPath);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * 处理编辑界面的结果，返回编辑后图片的路径（没有结果时为 null）
	 */
	public String handleEditResult(Intent data) {
		return data == null ? null : data.getStringExtra(EXTRA_OUT_PATH);
	}
}
