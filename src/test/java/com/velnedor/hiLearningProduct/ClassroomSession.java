/*
 * Sets up each app-level Robolectric test: it wipes app storage, starts a ClassroomServer on
 * loopback, grants the runtime permissions and points both settings stores at the server. After
 * that, start launches an activity, run and runUntil advance the main looper in 50 ms steps while
 * real time passes, gesture sends touch sequences, and stop tears the activity down and then the
 * server.
 */
package com.velnedor.hiLearningProduct;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import ixroZa.MainPreferenceActivity;
import stubs.ClassroomServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the classroom-server stand-in on loopback (free ports, no datagrams, no directory
 * server unless asked), the app's settings pointing at it, clean storage, the activity started as
 * Robolectric starts it, and the main looper kept going while the app's threads work.
 */
public class ClassroomSession {
	public final ClassroomServer server;
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start and used by stop; null if no activity was started.
	 */
	public ActivityController<? extends Activity> controller;

	/** Settings overrides as "name=value". */
	public ClassroomSession(String... overrides) throws Exception {
		// Cleared before anything starts, so files from an earlier test cannot affect this one.
		deleteTree(new File("/sdcard/HiLearning"));
		deleteTree(new File("/sdcard/IxroZa"));
		server = startServer(overrides);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Read after start, because the ports asked for as "0" are only known once the server is
		// running.
		String port = Integer.toString(server.getHttpPort());
		String ftpPort = Integer.toString(server.getFtpPort());
		HiLearningPreferenceActivity.setServerIP(app, "127.0.0.1");
		HiLearningPreferenceActivity.setServerPort(app, port);
		HiLearningPreferenceActivity.setFTPPort(app, ftpPort);
		HiLearningPreferenceActivity.setFTPID(app, server.text("ftpUser"));
		HiLearningPreferenceActivity.setFTPPWD(app, server.text("ftpPassword"));
		// The note screen keeps its own settings file, so the same server values are written there
		// too.
		MainPreferenceActivity.setServerIP(app, "127.0.0.1");
		MainPreferenceActivity.setServerPort(app, port);
		MainPreferenceActivity.setFTPPort(app, ftpPort);
		MainPreferenceActivity.setFTPID(app, server.text("ftpUser"));
		MainPreferenceActivity.setFTPPWD(app, server.text("ftpPassword"));
	}

	/** A classroom-server stand-in on free ports, with no datagrams and no directory server unless the overrides ("name=value") ask. */
	public static ClassroomServer startServer(String... overrides) throws Exception {
		// A path relative to the test run's working directory.
		Properties settings = ClassroomServer.loadSettings(new File("stubs/classroom.properties"));
		settings.setProperty("httpPort", "0");
		settings.setProperty("ftpPort", "0");
		settings.setProperty("udpPort", "0");
		settings.setProperty("dscPort", "");
		for (String override : overrides) {
			// Limit 2 lets a value contain "="; every override must contain "=" or pair[1] throws.
			String[] pair = override.split("=", 2);
			settings.setProperty(pair[0], pair[1]);
		}
		ClassroomServer server = new ClassroomServer(settings);
		server.start();
		return server;
	}

	public <T extends Activity> T start(Class<T> activityClass) {
		// setup takes the activity through creation, start and resume until it is visible, as a
		// real launch would.
		ActivityController<T> built = Robolectric.buildActivity(activityClass).setup();
		controller = built;
		return built.get();
	}

	/** Keeps the main looper going for the given time. */
	public void run(long millis) throws InterruptedException {
		// The real sleep lets background threads work while idleFor runs main-looper tasks due in
		// the step; a time that is not a multiple of 50 rounds up, so 120 runs 150 ms.
		for (long waited = 0; waited < millis; waited += 50) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** Keeps the main looper going until the condition holds; false after the time-out. */
	public boolean runUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		for (long waited = 0; waited < timeoutMillis; waited += 50) {
			// Checked before each 50 ms step and once more at the end, so a condition that becomes
			// true in the last step still counts.
			if (condition.getAsBoolean())
				return true;
			run(50);
		}
		return condition.getAsBoolean();
	}

	/**
	 * A finger put down, moved and lifted through the activity's window, at points (x, y pairs) given in
	 * the view's own coordinates: down at the first, moves to the middle ones, up at the last.
	 */
	public static void gesture(Activity activity, View view, float... points) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i += 2) {
			// For six values (three points) the actions are DOWN at i = 0, MOVE at i = 2 and UP at
			// i = 4; a single point sends only DOWN.
			int action = (i == 0) ? MotionEvent.ACTION_DOWN : (i == points.length - 2) ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Adds the view's window offset, because dispatchTouchEvent takes window coordinates;
			// events are 10 ms apart.
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 5 * i, action, at[0] + points[i], at[1] + points[i + 1], 0));
		}
	}

	public void stop() {
		try {
			// Skips an activity that is already destroyed; finally stops the server even if a
			// lifecycle step throws.
			if (controller != null && !controller.get().isDestroyed())
				controller.pause().stop().destroy();
		} finally {
			server.stop();
		}
	}

	private static void deleteTree(File file) {
		// listFiles returns null for a plain file or a missing path, so recursion stops there; the
		// result of delete is ignored.
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				deleteTree(child);
		file.delete();
	}
}
