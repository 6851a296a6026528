package com.selnefen.lvbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.selnefen.lvbb.activity.GuideActivity;
import com.selnefen.lvbb.activity.IndexFragmentActivity;
import com.selnefen.lvbb.model.UserStatic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: from the launcher to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void firstRunShowsTheGuideThenTheHomeScreenLoggedOut() throws Exception {
		App.launch();
		Activity guide = App.next();
		assertTrue(guide instanceof GuideActivity);
		((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.start_btn).performClick();
		Activity home = App.next();
		assertTrue(home instanceof IndexFragmentActivity);
		assertTrue(App.texts(home.getWindow().getDecorView()).contains("【行业】"));
	}

	@Test
	public void storedOwnerWithOneVehicleLogsInByItself() throws Exception {
		Activity home = App.login("13800000002", "222222");
		assertTrue(home instanceof IndexFragmentActivity);
		assertEquals(1, UserStatic.userType);
		assertEquals("13800000002", UserStatic.phone);
	}
}
