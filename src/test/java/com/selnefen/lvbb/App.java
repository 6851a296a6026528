package com.selnefen.lvbb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: starts screens as the app starts them and reads what they show. */
public final class App {
	private App() {
	}

	/** Starts the launcher activity that the manifest names, with the launcher's intent. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	/**
	 * Starts the app as a user who logged in before (stored phone and password, guide seen) and skips
	 * the landing ad; the app logs in by itself. With several vehicles the first is chosen. Returns the
	 * home screen the app opens (IndexFragmentActivity, or IndexPolice for a police user).
	 */
	public static Activity login(String phone, String password) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("guideactivity", 0).edit().putString("success", "success").commit();
		app.getSharedPreferences("isLogin", 0).edit().clear().commit();
		app.getSharedPreferences("user", 0).edit()
				.putString("user", "{\"phone\":\"" + phone + "\",\"pwd\":\"" + password + "\"}").commit();
		Activity splash = launch();
		splash.findViewById(R.id.btnskip).performClick();
		Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
				|| splash.findViewById(R.id.llvehicleselect).getVisibility() == View.VISIBLE);
		if (shadowOf(app).peekNextStartedActivity() == null) {
			splash.findViewById(R.id.btnsure).performClick();
		}
		return next();
	}

	/** Starts the activity an intent names, through its whole start-up. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Waits until the app starts another activity, and starts it. */
	public static Activity next() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent[] started = new Intent[1];
		Backend.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return start(started[0]);
	}

	/** The texts of the visible text views on a screen, in order. */
	public static String texts(View root) {
		StringBuilder sb = new StringBuilder();
		collect(root, sb);
		return sb.toString().trim();
	}

	private static void collect(View v, StringBuilder sb) {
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
