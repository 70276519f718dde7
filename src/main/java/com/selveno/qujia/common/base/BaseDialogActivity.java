package com.selveno.qujia.common.base;

import com.selveno.qujia.R;

/**
 * 对话框样式界面（登录、注册、引导等）的基类：与 BaseActivity 相同，
 * 关闭时由 exitEffect() 设置退出动画。
 */
public class BaseDialogActivity extends BaseActivity {

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish(), the point where overridePendingTransition applies to the
		// closing screen.
		exitEffect();
	}

	/**
	 * 关闭界面时的退出动画，默认向下退出；子类可换成自己的动画
	 *
	 * @return true 表示已设置动画
	 */
	public boolean exitEffect() {
		overridePendingTransition(0, R.anim.anim_login_exit);
		return true;
	}
}
