// Stand-in for the Ping++ payment screen (started by component name as <package>.wxapi.WXPayEntryActivity),
// written for this project from its callers. Billing is not rebuilt: it never takes money and answers
// "fail" (unpaid) unless a test has called setAnswerForTest.
package com.selveno.qujia.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 支付界面（替身）：收到 Ping++ charge（extra "com.pingplusplus.android.PaymentActivity.CHARGE"）后
 * 立即以 RESULT_OK 结束，结果 extra "pay_result" 为当前答复（默认 "fail"，未支付），
 * "error_msg" 为说明文字（答复为 "success" 时为空串）。
 */
public class WXPayEntryActivity extends Activity {

	/** Ping++ 的 charge 参数名 */
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	/** 未支付的答复 */
	private static final String ANSWER_UNPAID = "fail";

	/** 之后的答复："success"、"fail"、"cancel" 或 "invalid" */
	private static volatile String answer = ANSWER_UNPAID;

	/**
	 * 只供测试调用：设置之后每次支付的答复（"success"、"fail"、"cancel"、"invalid"）；
	 * 传 null 恢复默认的未支付 "fail"。应用代码从不调用它。
	 */
	public static void setAnswerForTest(String testAnswer) {
		answer = testAnswer == null ? ANSWER_UNPAID : testAnswer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The charge extra is never read; Ping++ would process it, while this stub only answers.
		String result = answer;
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		data.putExtra("error_msg", "success".equals(result) ? "" : "payment is not available");
		setResult(RESULT_OK, data);
		finish();
	}
}
