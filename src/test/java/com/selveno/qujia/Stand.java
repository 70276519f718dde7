/*
 * Shared by the tests and the launcher. It starts a single StubServer per JVM and points the HTTP
 * proxy and the HTTPS trust store at it. It can write a signed-in user the way the login screen
 * does. It also drives the main looper until a condition holds, which is how callers wait for
 * network replies and started activities.
 */
package com.selveno.qujia;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.selveno.bdlibrary.utils.SerializeUtils;
import com.selveno.qujia.common.model.UserInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * 测试与启动共用：启动一次服务器替身，并把代理设置指向它；等待请求完成
 */
public final class Stand {
	/**
	 * Read and written only inside synchronized static methods, so concurrent callers see one
	 * instance.
	 */
	private static StubServer server;

	private Stand() {
	}

	/**
	 * 服务器替身（整个 JVM 一个），同时设置 http.proxyHost / http.proxyPort，并以它的证书库为 https 的信任库
	 */
	public static synchronized StubServer server() {
		// Lazy and created once: later calls return the same running server with its data
		// directory "stubs/data".
		if (server == null) {
			try {
				server = new StubServer(new File("stubs/data"));
				int port = server.start();
				// The proxy port is known only after start, so the properties are set afterwards.
				// Any client created earlier would miss them.
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(port));
				System.setProperty("javax.net.ssl.trustStore", server.keyStore().getPath());
				System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
				System.setProperty("javax.net.ssl.trustStorePassword", StubServer.KEY_STORE_PASSWORD);
			} catch (IOException e) {
				// Start-up failures become unchecked, so test methods and setup code can call this
				// without declaring IOException.
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/** 服务器替身是否已启动（启动前没有请求能发出，也不该先建 HTTP 客户端：它建时就读定了信任库） */
	static synchronized boolean started() {
		return server != null;
	}

	/** 以服务器中该手机号的用户登录（写入 files/userinfo，和登录界面一样） */
	public static UserInfo signIn(String phone) {
		// The user record comes from the server's account data for that phone. Calling server()
		// here also makes sure the server is running.
		UserInfo user = new Gson().fromJson(server().account.user(phone), UserInfo.class);
		SerializeUtils.writeObject(new File(RuntimeEnvironment.getApplication().getFilesDir(), "userinfo"), user);
		return user;
	}

	/** 等待应用启动下一个界面，返回它的 Intent */
	public static Intent nextStarted() {
		// A one-element array lets the lambda store the Intent it found, because captured locals
		// must be effectively final.
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** 运行主线程消息，直到条件成立（最多 30 秒） */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Runs all due main-thread messages before each check, so callbacks posted by network
			// threads are delivered.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The 30-second limit is wall-clock time, not looper time, so a stuck condition fails
			// the test instead of hanging.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// Gives background request threads time to post their replies between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
