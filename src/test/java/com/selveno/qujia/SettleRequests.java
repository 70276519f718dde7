/*
 * Plugs into Robolectric's environment setup to let HTTP requests left over from the previous test
 * finish before the next environment is built. It polls the HTTP client's thread pool until its
 * completed count catches up with its task count, for at most 500 rounds of 20 ms.
 */
package com.selveno.qujia;

import com.selveno.bdlibrary.utils.HttpUtils_2;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Robolectric 在每个测试建环境之前调用：等上一个测试还在路上的请求答完（最多 10 秒）。
 * 它们的回答随后和主线程队列一起被清掉，不会在新环境建好之前（还没有 ActivityThread）被执行。
 */
public class SettleRequests implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		// If the server was never started no request can have been sent. Returning here also
		// avoids creating the HTTP client before the trust store is set.
		if (!Stand.started()) {
			return;
		}
		ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpUtils_2.getClient().getThreadPool();
		// Task counts are approximate by the pool's contract, which is why this is a bounded wait
		// rather than an exact check. 500 × 20 ms is the 10-second limit.
		for (int i = 0; i < 500 && pool.getCompletedTaskCount() < pool.getTaskCount(); i++) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// When interrupted the wait simply gives up, and setup goes on.
				return;
			}
		}
	}
}
