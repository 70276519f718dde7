/*
 * Runs the app headlessly under Robolectric and captures each screen it opens. main runs the
 * nested JUnit class and turns its outcome into the exit code. The test starts the StubServer,
 * launches LoadingActivity from a launcher Intent, and then repeatedly saves the current activity
 * as a PNG and builds whatever activity it started next. The walk ends after 20 screens or when no
 * next component is started within about five seconds of looper time.
 */
package com.selveno.qujia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.selveno.qujia.main.LoadingActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * 启动命令 mvn -q test-compile exec:java：启动服务器替身，在 Robolectric 中从启动 Intent 打开 LoadingActivity，
 * 之后只做宿主的工作：应用启动的每个 Intent 成为下一个界面；每个界面保存为 target/screens 下的 PNG
 */
public class Launcher {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Run.class);
		// Failure traces are printed because JUnitCore.runClasses reports nothing by itself.
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		// Exit status is 0 only when the run passed and 1 otherwise, so a caller can check the
		// result.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** 在 Robolectric 中运行的启动过程 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Run {
		@Test
		public void start() throws Exception {
			// Must run before the app makes any request, because it sets the proxy and trust-store
			// properties the HTTP client reads.
			Stand.server();
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName("com.selveno.qujia", LoadingActivity.class.getName());
			Activity activity = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
			File folder = new File("target/screens");
			folder.mkdirs();
			// Capped at 20 screens so an app that keeps starting activities cannot loop forever.
			// Files are numbered from 01, for example "01-LoadingActivity.png".
			for (int screen = 1; activity != null && screen <= 20; screen++) {
				// With an always-true condition this just runs the pending main-thread messages
				// once, so the screen is drawn in its current state.
				Stand.waitFor(() -> true);
				save(activity, new File(folder, String.format("%02d-%s.png", screen, activity.getClass().getSimpleName())));
				System.out.println("screen " + screen + ": " + activity.getClass().getName());
				activity = next(activity);
			}
		}

		/** 等待应用启动下一个界面（最多 5 秒的应用时间），并把它建立起来 */
		private static Activity next(Activity current) throws ClassNotFoundException {
			Intent started = null;
			// Up to 50 steps of 100 ms of looper time, which is the 5-second limit. The real 20 ms
			// sleep each round gives network threads time to post their replies.
			for (int i = 0; i < 50 && started == null; i++) {
				Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				started = Shadows.shadowOf(current.getApplication()).getNextStartedActivity();
				sleep();
			}
			// An Intent without a component, such as a chooser or another implicit Intent, cannot
			// be built as an activity here, so it ends the walk.
			if (started == null || started.getComponent() == null) {
				return null;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
			return Robolectric.buildActivity(type, started).setup().get();
		}

		private static void sleep() {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		private static void save(Activity activity, File file) throws IOException {
			View view = activity.getWindow().getDecorView();
			// A view that has not been laid out can report a size of 0, and Bitmap.createBitmap
			// rejects zero dimensions. Clamping to 1 still produces a file.
			int width = Math.max(view.getWidth(), 1), height = Math.max(view.getHeight(), 1);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
