package com.selveno.qujia.common.base;

import com.selveno.qujia.common.broadcast.OperateType;
import com.selveno.qujia.common.hickey.LogintStatusListener;

/**
 * 关注登录状态的 Fragment 基类。
 * <p>
 * 登录状态和状态变化由所在界面转发（MainActivity 转发给各标签页，MeFragment 转发给子页面），
 * Fragment 自己不注册广播，避免重复收到。monitor() 为 true 时 login() / logout() 直接 onReload()。
 */
public abstract class LoginMonitorFragment extends BaseFragment implements LogintStatusListener {

	/**
	 * 登录状态变化时是否立即重新加载
	 */
	public boolean monitor() {
		// Returning true makes every login and logout call onReload(). A subclass that returns
		// false turns login() and logout() into no-ops unless it overrides them too.
		return true;
	}

	/**
	 * 用户登录
	 */
	@Override
	public void login() {
		// monitor() is read on each call rather than cached, so a subclass may answer differently
		// depending on its current state.
		if (monitor()) {
			onReload();
		}
	}

	/**
	 * 用户退出登录
	 */
	@Override
	public void logout() {
		// Logout runs the same reload as login, so onReload() has to cope with no logged-in user.
		if (monitor()) {
			onReload();
		}
	}

	/**
	 * 登录状态变化后重新读取用户并加载数据
	 */
	public void onReload() {
	}

	/**
	 * 状态变化（由所在界面转发）
	 *
	 * @param type  操作类型
	 * @param id    对象 id
	 * @param value 1/0 表示是否已操作，评论类为评论总数
	 */
	public void onStatusChange(OperateType type, String id, int value) {
	}

	/**
	 * 向所有存活的监听界面发出状态变化（所在界面收到后转发回本 Fragment）
	 */
	public void sendReceiverMsg(OperateType type, String id, int value) {
		// If mContext is null the change is dropped: it is not queued and not retried.
		if (mContext != null) {
			// The host screen forwards this status back to this fragment's onStatusChange. Any
			// local update made before sending must give the same result when that echo arrives.
			LoginMonitorActivity.sendStatus(mContext, type, id, value);
		}
	}
}
