/*
 * Drives the app the way its launcher does and reads what its screens show. login builds on
 * launchAs, which writes the stored-login preferences and then calls launch; launch first waits,
 * through settleSplash, for splash threads left by earlier tests. next polls Robolectric's queue
 * of started activities and builds the one it finds with start, so each call uses up exactly one
 * start. texts flattens a view tree into one string for content checks.
 */
package com.selnefen.lvbb;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnefen.lvbb.activity.SplashActivity;

import java.security.Permission;
import java.time.Duration;
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: starts screens as the app starts them and reads what they show. */
public final class App {
	private App() {
	}

	/**
	 * Starts the launcher activity that the manifest names, with the launcher's intent. First lets the
	 * splash of an earlier test finish: after a skip its first login still runs 3 s after it started,
	 * and would set that test's user into UserStatic during this one.
	 */
	public static Activity launch() throws Exception {
		settleSplash();
		Application app = RuntimeEnvironment.getApplication();
		// The package manager's launch intent, so the test starts whichever activity the manifest
		// marks as launcher.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/**
	 * Starts the app as a user who logged in before (stored phone and password, guide seen) and skips
	 * the landing ad; the app logs in by itself. With several vehicles the picker's choice is taken. Returns the
	 * home screen the app opens (IndexFragmentActivity, or IndexPolice for a police user).
	 */
	public static Activity login(String phone, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity splash = launchAs(phone, password);
		// After the skip, the app either starts the home screen or, for a user with several
		// vehicles, shows the vehicle picker. The wait ends on whichever happens first.
		splash.findViewById(R.id.btnskip).performClick();
		Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
				|| splash.findViewById(R.id.llvehicleselect).getVisibility() == View.VISIBLE);
		// peekNextStartedActivity does not take the intent out of the queue, so next() can still
		// find it. When the picker is shown instead, btnsure confirms its current choice.
		if (shadowOf(app).peekNextStartedActivity() == null) {
			splash.findViewById(R.id.btnsure).performClick();
		}
		return next();
	}

	/** Starts the launcher as a user who logged in before (stored phone and password, guide seen). */
	public static Activity launchAs(String phone, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Marking the guide as seen sends the splash past it, and clearing isLogin keeps values of
		// an earlier test from carrying over.
		app.getSharedPreferences("guideactivity", 0).edit().putString("success", "success").commit();
		app.getSharedPreferences("isLogin", 0).edit().clear().commit();
		app.getSharedPreferences("user", 0).edit()
				.putString("user", "{\"phone\":\"" + phone + "\",\"pwd\":\"" + password + "\"}").commit();
		return launch();
	}

	/** Waits until no splash thread (ad, image, login) runs any more, and handles what they posted. */
	public static void settleSplash() throws Exception {
		// A thread counts as a splash thread while any frame of its stack belongs to
		// SplashActivity or one of its inner classes, whose names share that prefix. Once none
		// remain, idle handles what they posted.
		Backend.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().startsWith(SplashActivity.class.getName()))));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses Back twice on a home screen, as a user leaves the app, and waits until the app ends its
	 * process; System.exit is refused for that while, so that the test goes on.
	 */
	public static void leave(Activity home) throws Exception {
		// The manager permits everything except exit. checkPermission is overridden as empty
		// because the default one checks against the security policy, which could refuse calls
		// such as setting the manager back to null.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission p) {
			}

			@Override
			public void checkExit(int status) {
				// Thrown inside the app's System.exit call, this exception unwinds out of the app
				// code to the catch below.
				throw new SecurityException("exit");
			}
		});
		try {
			KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// A condition that never holds keeps running the looper until exit throws. If the app
			// never exits, waitFor fails after 10 s with an AssertionError, which this catch does
			// not take.
			Backend.waitFor(() -> false);
		} catch (SecurityException left) {
		} finally {
			// Always removed, so that later tests run without the manager.
			System.setSecurityManager(null);
		}
	}

	/** Taps 立即更新 in the update dialog and waits until the download's progress closes at 100%. */
	public static void download(AlertDialog update) throws Exception {
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Taken right after the click, so the latest popup is the download's progress.
		PopupWindow progress = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Backend.waitFor(() -> !progress.isShowing());
		assertEquals("100%", ((TextView) progress.getContentView().findViewById(R.id.tv)).getText().toString());
	}

	/** Starts the activity an intent names, through its whole start-up. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		// The class is loaded by name from the intent's component; an intent without an explicit
		// component gives a NullPointerException here.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start, post-create, resume and making it
		// visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until the app starts another activity, and starts it. */
	public static Activity next() throws Exception {
		return next(Duration.ZERO);
	}

	/**
	 * As next(), moving Robolectric's paused clock on by clockStep in each round of the wait, so that
	 * delayed posts (a list's first load) run meanwhile.
	 */
	public static Activity next(Duration clockStep) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A one-element array lets the lambda hand out the intent it found, since captured locals
		// must be effectively final.
		Intent[] started = new Intent[1];
		Backend.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(clockStep);
			// getNextStartedActivity removes the intent from the queue, so each start is built
			// only once. With Duration.ZERO, idleFor runs only tasks already due.
			return (started[0] = shadowOf(app).getNextStartedActivity()) != null;
		});
		return start(started[0]);
	}

	/** The texts of the visible text views on a screen, in order. */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		// Example: views showing a and b give "a | b | ", and trim leaves "a | b |".
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
		// A hidden view is skipped together with its whole subtree; text views with empty text add
		// nothing.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(" | ");
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
