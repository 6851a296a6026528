/*
 * Walks the launch flow under Robolectric, from the launcher to the home screen, against a Backend
 * started fresh for every test. The tests cover the first-run guide, logins with stored
 * credentials for an owner with one or two vehicles and for a police user, a refused stored
 * password, and the side menu. The last test checks that ActivityHelper builds popups on its own
 * activity and keeps its waiting popup apart from its other popups.
 */
package com.selnefen.lvbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.selnefen.lvbb.Police.IndexPolice;
import com.selnefen.lvbb.activity.GuideActivity;
import com.selnefen.lvbb.activity.IndexFragmentActivity;
import com.selnefen.lvbb.commons.ActivityHelper;
import com.selnefen.lvbb.model.UserStatic;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The start: from the launcher to the home screen. */
@RunWith(LvbbTestRunner.class)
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
		// Even logged out, the home loads its news from the server; the tag text shows that the
		// reply arrived.
		Backend.waitFor(() -> App.texts(home.getWindow().getDecorView()).contains("【行业】"));
	}

	@Test
	public void storedOwnerWithOneVehicleLogsInByItself() throws Exception {
		Activity home = App.login("13800000002", "222222");
		assertTrue(home instanceof IndexFragmentActivity);
		// The stored login leaves UserStatic as an owner (userType 1) with the stored phone.
		assertEquals(1, UserStatic.userType);
		assertEquals("13800000002", UserStatic.phone);
	}

	@Test
	public void ownerWithTwoVehiclesGoesOnWithTheOneChosen() throws Exception {
		Activity splash = App.launchAs("13800000001", "111111");
		// With two vehicles, skipping the splash shows the vehicle picker llvehicleselect instead
		// of the home.
		splash.findViewById(R.id.btnskip).performClick();
		Backend.waitFor(() -> splash.findViewById(R.id.llvehicleselect).getVisibility() == View.VISIBLE);
		App.settleSplash(); // the landing ad's own login shows the picker once more
		((Spinner) splash.findViewById(R.id.spinnergroup_priority)).setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		splash.findViewById(R.id.btnsure).performClick();
		Activity home = App.next();
		assertTrue(home instanceof IndexFragmentActivity);
		assertEquals("LV162001", UserStatic.LVBB_ID);
		TextView state = home.findViewById(R.id.lblState);
		Backend.waitFor(() -> state.getText().toString().equals("正常"));
	}

	@Test
	public void storedPoliceUserReachesThePoliceHome() throws Exception {
		assertTrue(App.login("13900000003", "333333") instanceof IndexPolice);
	}

	@Test
	public void refusedStoredPasswordShowsTheMessageAndOpensTheHomeLoggedOut() throws Exception {
		Activity splash = App.launchAs("13800000002", "000000");
		UserStatic.userType = 0; // as in a new process
		splash.findViewById(R.id.btnskip).performClick();
		// The server refuses the stored password: its message appears as a toast, and the home
		// opens with ll_data gone, which is the logged-out layout.
		Activity home = App.next();
		assertTrue(home instanceof IndexFragmentActivity);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, home.findViewById(R.id.ll_data).getVisibility());
	}

	@Test
	public void sideMenuOpensFromTheHomeScreenAndCloses() throws Exception {
		Activity home = App.login("13800000002", "222222");
		View menu = home.findViewById(R.id.tv_exit);
		// The exit entry sits in the side menu, which stays hidden until llmessage is clicked;
		// once open, the menu shows the user's name from the server.
		assertFalse(menu.isShown());
		home.findViewById(R.id.llmessage).performClick();
		assertTrue(menu.isShown());
		assertTrue(App.texts(home.getWindow().getDecorView()).contains("李娜"));
		// Back is delivered through onKeyDown directly; the home closes the open menu rather than
		// leaving.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(menu.isShown());
	}

	@Test
	public void eachScreensHelperShowsItsPopupsOnThatScreenAndKeepsItsWaitingPopupApart() throws Exception {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		ActivityHelper helper = new ActivityHelper(first);
		// A helper is also made for the second activity; the first helper's popup must still be
		// built on the first activity, so a later helper does not take over its context.
		new ActivityHelper(second);
		View parent = first.getWindow().getDecorView();
		PopupWindow popup = helper.showPopwindow(parent, R.layout.dismissdialog);
		assertSame(first, popup.getContentView().getContext());
		helper.showWaiting(parent, "loading");
		assertTrue(popup.isShowing());
		// Dismissing the waiting popup must leave the showPopwindow popup showing, since the two
		// are kept apart.
		helper.dismissWaiting();
		assertTrue(popup.isShowing());
	}
}
