/*
 * Polls the reply and system-notice totals for one user at a time and sets per-user flags when
 * either total grows. onStartCommand with status 1 replaces any running loop and posts loop at
 * once; loop calls requestStatus and reposts itself every INTERVAL; status 3 or onDestroy removes
 * it and clears userId. requestStatus sends two posts with a page size of one, and their answers
 * arrive in success, which routes by URL to record and broadcasts when a flag was set. userId is
 * the shared state, and success ignores answers that arrive after it was cleared.
 */
package com.selveno.qujia.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.selveno.bdlibrary.utils.HttpUtils_2;
import com.selveno.bdlibrary.utils.LConfigUtils;
import com.selveno.qujia.common.base.Params;
import com.selveno.qujia.common.base.BaseActivity;
import com.selveno.qujia.common.net.BaseHandler;
import com.selveno.qujia.common.net.BaseNetHandler;
import com.selveno.qujia.common.net.INetCallback;
import com.selveno.qujia.common.net.handler.NormalHandler;
import com.selveno.qujia.common.result.MsgReplyResult;
import com.selveno.qujia.common.result.SystemNoticeResult;

/**
 * 轮询新消息的服务。
 * <p>
 * 以 status=1 和 userId 启动后立即并每隔一分钟查询该用户的回复和系统公告，
 * 总数比上次记录的多时把 userconfig_&lt;userId&gt;.hasNews / .hasNotice 设为 true，
 * 并发出 "com.selveno.qujia.user.looked" 广播（type = 3）让界面刷新红点；
 * 以 status=3 启动时停止轮询。上次的总数记在 userconfig_&lt;userId&gt;.replyTotal / .noticeTotal。
 */
public class GetStatusService extends Service implements INetCallback {
	/** 轮询间隔 */
	private static final long INTERVAL = 60 * 1000;
	private static final String URL_REPLY = "http://www.msg-server.example/api/msg/msgReply.api";
	private static final String URL_NOTICE = "http://www.msg-server.example/api/msg/systemNotice.api";

	private final Handler handler = new Handler();
	/** 正在轮询的用户，未轮询时为 null */
	private String userId = null;

	private final Runnable loop = new Runnable() {
		@Override
		public void run() {
			requestStatus();
			handler.postDelayed(this, INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a missing extra gives status 0, which matches neither branch and leaves
		// the loop as it is.
		int status = intent == null ? 0 : intent.getIntExtra("status", 0);
		if (status == 1) {
			String id = intent.getStringExtra("userId");
			// Removing the loop first keeps a second start from running two loops at once.
			handler.removeCallbacks(loop);
			// An empty id stops polling instead of querying with an empty user.
			userId = TextUtils.isEmpty(id) ? null : id;
			if (userId != null) {
				handler.post(loop);
			}
		} else if (status == 3) {
			handler.removeCallbacks(loop);
			userId = null;
			stopSelf();
		}
		// With START_NOT_STICKY the system does not recreate the service after killing it, so
		// polling resumes only on a new start command.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(loop);
		userId = null;
		super.onDestroy();
	}

	/**
	 * 查询第一页（每页一条）以取得回复和公告的总数
	 */
	private void requestStatus() {
		long time = System.currentTimeMillis();
		BaseHandler reply = new NormalHandler(MsgReplyResult.class);
		reply.setHandler(new BaseNetHandler(this, URL_REPLY));
		HttpUtils_2.post(this, URL_REPLY, Params.msgReply(userId, 1, 1, time), reply);

		BaseHandler notice = new NormalHandler(SystemNoticeResult.class);
		notice.setHandler(new BaseNetHandler(this, URL_NOTICE));
		HttpUtils_2.post(this, URL_NOTICE, Params.systemNotice(userId, 1, 1, time), notice);
	}

	/**
	 * 记录总数，比上次多（首次查询时大于 0）则标记有新内容
	 *
	 * @return 是否标记了新内容
	 */
	private boolean record(String name, String flag, int total) {
		String prefix = "userconfig_" + userId;
		int last = LConfigUtils.getInt(this, prefix + "." + name, -1);
		// The new total is stored before the comparison even when it is lower, so a drop from 5 to
		// 4 makes 4 the baseline and a later 5 counts as new.
		LConfigUtils.setInt(this, prefix + "." + name, total);
		// Math.max turns the missing-key default -1 into 0: on a first poll, total 3 flags and
		// total 0 does not; later, last 5 with total 5 does not flag, and total 6 does.
		if (total > Math.max(last, 0)) {
			LConfigUtils.setBoolean(this, prefix + "." + flag, true);
			return true;
		}
		return false;
	}

	@Override
	public boolean start(String url, Object obj) {
		return true;
	}

	@Override
	public boolean success(String url, Object obj) {
		if (userId == null) {
			return true;
		}
		// The callback payload is an Object array whose second element holds the parsed result;
		// the instanceof checks skip anything else.
		Object result = ((Object[]) obj)[1];
		boolean changed = false;
		if (URL_REPLY.equals(url) && result instanceof MsgReplyResult) {
			changed = record("replyTotal", "hasNews", ((MsgReplyResult) result).getTotal());
		} else if (URL_NOTICE.equals(url) && result instanceof SystemNoticeResult) {
			changed = record("noticeTotal", "hasNotice", ((SystemNoticeResult) result).getTotal());
		}
		if (changed) {
			// This is sent once per changed result, so a poll that raises both flags broadcasts
			// twice.
			Intent looked = new Intent(BaseActivity.ACTION_LOOKED);
			looked.putExtra("type", 3);
			sendBroadcast(looked);
		}
		return true;
	}

	@Override
	public boolean dataFailure(String url, Object obj) {
		// Nothing is done here, so a failed request leaves the stored totals unchanged and the
		// next tick tries again.
		return true;
	}

	@Override
	public boolean failure(String url, Object obj) {
		return true;
	}
}
