/*
 * Walks the app from its launcher and prints each screen it reaches, for running by hand. After
 * each screen it waits for the next started activity, moving the paused clock 100 ms per round. On
 * the guide it first jumps to the last page and taps start. When no activity starts within
 * waitFor's 10 s, the AssertionError ends the walk and the last screen and its texts are printed.
 */
package com.selnefen.lvbb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.selnefen.lvbb.activity.GuideActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn -B test -Dtest=AppStart): starts the app from its launcher against
 * the backend stand-in and prints each screen it reaches and what the screen shows. With
 * -Dphone=... -Dpassword=..., that user is stored first, as a past login would have stored it.
 */
@RunWith(LvbbTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Backend.start();
		String phone = System.getProperty("phone");
		// Without the phone property nothing is stored. When only the phone is given, the password
		// is stored empty.
		if (phone != null) {
			Context c = RuntimeEnvironment.getApplication();
			c.getSharedPreferences("guideactivity", 0).edit().putString("success", "success").commit();
			c.getSharedPreferences("user", 0).edit().putString("user",
					"{\"phone\":\"" + phone + "\",\"pwd\":\"" + System.getProperty("password", "") + "\"}").commit();
		}
		Activity screen = App.launch();
		while (true) {
			System.out.println("screen: " + screen.getClass().getSimpleName());
			if (screen instanceof GuideActivity) {
				System.out.println("shows: " + App.texts(screen.getWindow().getDecorView()));
				System.out.println("(the guide's last page: start)");
				((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(2);
				// Idling lets the page change settle before start_btn is tapped.
				shadowOf(Looper.getMainLooper()).idle();
				screen.findViewById(R.id.start_btn).performClick();
			}
			try {
				screen = App.next(Duration.ofMillis(100)); // the clock runs, so the last screen has loaded
			} catch (AssertionError settled) {
				System.out.println("stays on: " + screen.getClass().getSimpleName());
				System.out.println("shows: " + App.texts(screen.getWindow().getDecorView()));
				return;
			}
		}
	}
}
