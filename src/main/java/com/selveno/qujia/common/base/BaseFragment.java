/*
 * Base for support Fragments that keeps one inflated view for the fragment's whole life. When
 * onCreateView runs again, for example on return from the back stack, the same views are reused,
 * and injection and initView are skipped. Failure callbacks show toasts through BaseActivity's
 * helper, guarded against a null mContext, which holds until onAttach first runs.
 */
package com.selveno.qujia.common.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.utils.InjectUtils;
import com.selveno.bdlibrary.utils.ToastUtils;
import com.selveno.qujia.R;
import com.selveno.qujia.common.net.INetCallback;

/**
 * Fragment 基类：布局由 getViewLayout() 给出，只填充一次并保存在 contentView，
 * 注入控件和事件后调用 initView()。点击统一进入 onClick，再转给 delayClick。
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, INetCallback {

	/** 所在界面 */
	protected Context mContext;
	/** 填充后的布局 */
	protected View contentView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept after detach as well; nothing here clears it.
		mContext = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A reused view may still be attached to its old parent and must be detached first, or
		// adding it again throws IllegalStateException.
		if (contentView == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			contentView = inflater.inflate(getViewLayout(), container, false);
			InjectUtils.inject(this, contentView);
			initView((ViewGroup) contentView);
		} else if (contentView.getParent() != null) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
		return contentView;
	}

	/**
	 * 布局资源 id
	 */
	public abstract int getViewLayout();

	/**
	 * 布局填充并注入后调用一次
	 *
	 * @param parent 即 contentView
	 */
	protected void initView(ViewGroup parent) {
	}

	@Override
	public void onClick(View v) {
		delayClick(v);
	}

	/**
	 * 点击处理，子类按控件 id 分发
	 */
	public void delayClick(View v) {
	}

	@Override
	public boolean start(String url, Object obj) {
		return false;
	}

	@Override
	public boolean success(String url, Object obj) {
		return true;
	}

	@Override
	public boolean dataFailure(String url, Object obj) {
		// Skipped before the fragment has ever been attached, since the toast needs a Context.
		if (mContext != null) {
			BaseActivity.toastDataFailure(mContext, obj);
		}
		return true;
	}

	@Override
	public boolean failure(String url, Object obj) {
		if (mContext != null) {
			ToastUtils.show(mContext, R.string.loading_dialog_fail);
		}
		return true;
	}
}
