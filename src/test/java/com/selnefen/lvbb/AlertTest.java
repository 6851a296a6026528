/*
 * Exercises the alert screens under Robolectric against the local backend server, whose data setUp
 * resets before each test. Tests reach a screen through chained helpers: open logs in, centre goes
 * to the message centre, and list taps one of its rows and waits until the first page or its error
 * has shown. Paging is driven with scrollToEnd and pull, both ending in settle so the list's
 * delayed request runs. Row counts come from rows, which leaves out the load-more footer. The map
 * and settings tests read map overlays, the latest dialog and the server state after the app has
 * acted.
 */
package com.selnefen.lvbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.igexin.sdk.PushManager;
import com.selnefen.lvbb.activity.DeviceExceptionActivity;
import com.selnefen.lvbb.activity.ExceptionActivity;
import com.selnefen.lvbb.activity.ExceptionPositionMapActivity;
import com.selnefen.lvbb.activity.NewsActivity;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.wight.SlideButton;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Alerts: the message centre, the alert lists, an alert on the map, the alarm settings. */
@RunWith(LvbbTestRunner.class)
public class AlertTest {

	@Before
	public void setUp() throws Exception {
		// Puts the server's data back to its seed, so every test sees the same alerts, vehicles
		// and switches whatever an earlier test changed.
		Backend.start();
	}

	/** Lets the delayed page request of a list (posted 500 ms ahead) run, and the list lay out. */
	static void settle() {
		// Robolectric's main-looper clock is paused, so idleFor moves it on by 600 ms and runs
		// what falls due. That is just past the 500 ms delay, so one call is enough.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/** Drags a view down by 400 px, as a pull to refresh. */
	static void pull(View v) {
		// All three events share one down time and event time; only y changes, from 10 to 410,
		// which gives the 400 px drag.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 410, 0));
		// The release ends the gesture, and settle then runs whatever it posted, such as a delayed
		// page request.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 410, 0));
		settle();
	}

	/** Scrolls a list to its end, which loads the next page while the footer shows. */
	static void scrollToEnd(ListView lv) {
		// Selecting the last data row brings the footer below it into view; with 10 rows this
		// selects index 9.
		lv.setSelection(rows(lv) - 1);
		settle();
	}

	static int rows(ListView lv) {
		// Example: a first page of 10 alerts plus the footer gives getCount 11 and a footer count
		// of 1, so 10. After the last page has loaded and the footer is gone, 12 rows give 12. A
		// list without an adapter counts as empty.
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getFooterViewsCount();
	}

	/** Logs in and opens the message centre from the side menu. */
	private static Activity centre(String phone, String password) throws Exception {
		// App.login returns the home screen, and App.next waits for and builds the activity that
		// this click starts.
		App.login(phone, password).findViewById(R.id.ll_message).performClick();
		return App.next();
	}

	/** Opens the list of a row of the message centre and waits until its first page (or its error) shows. */
	private static Activity list(Activity centre, int row) throws Exception {
		centre.findViewById(row).performClick();
		Activity list = App.next();
		// Runs the first page request, which is posted 500 ms ahead. The waitFor below only idles
		// the looper without moving the clock, so without this step the request would never run.
		settle();
		// When rows arrive the prompt hides; when loading fails it stays visible with its progress
		// spinner hidden. The wait accepts either state, so callers check which one they got.
		View prompt = list.findViewById(R.id.loading_prompt_linear);
		Backend.waitFor(() -> prompt.getVisibility() != View.VISIBLE
				|| prompt.findViewById(R.id.loading_prompt_progress).getVisibility() != View.VISIBLE);
		return list;
	}

	/** Logs in, opens the message centre and there the list of the row given. */
	private static Activity open(String phone, String password, int row) throws Exception {
		return list(centre(phone, password), row);
	}

	@Test
	public void messageCentreShowsEachCategoryAndOpensItsList() throws Exception {
		// texts joins visible text views with " | ", so "| 22 |" matches a text view whose whole
		// text is 22. The wait ends only when that view and the news row have both loaded.
		App.login("13800000002", "222222").findViewById(R.id.ll_message).performClick();
		Activity centre = App.next();
		View root = centre.getWindow().getDecorView();
		Backend.waitFor(() -> App.texts(root).contains("| 22 |") && App.texts(root).contains("【行业】"));
		// The latest alert and its count 12 are adjacent text views; 12 is also the row count the
		// alert list reaches after its last page.
		assertTrue(App.texts(root).contains("您的车辆浙A·7P016发生震动，请及时查看车辆情况。 | 12 |"));
		// App.next takes the started intent out of Robolectric's queue, so each check sees the
		// activity of the click just before it.
		centre.findViewById(R.id.llexception).performClick();
		assertTrue(App.next() instanceof ExceptionActivity);
		centre.findViewById(R.id.lldevice).performClick();
		assertTrue(App.next() instanceof DeviceExceptionActivity);
		centre.findViewById(R.id.llinfo).performClick();
		assertTrue(App.next() instanceof NewsActivity);
	}

	@Test
	public void alertListLoadsMoreToTheLastPageAndRefreshes() throws Exception {
		Activity list = open("13800000002", "222222", R.id.llexception);
		ListView lv = (ListView) list.findViewById(R.id.pulldown_listview);
		// The first page holds 10 alerts, and the footer shows because more exist. Loading more
		// brings the remaining 2, and the footer goes once no page is left.
		assertEquals(10, rows(lv));
		assertEquals(1, lv.getFooterViewsCount());
		scrollToEnd(lv);
		Backend.waitFor(() -> rows(lv) == 12);
		assertEquals(0, lv.getFooterViewsCount());
		// The list goes back to its first row before the pull, as a user pulls from the list's
		// top.
		lv.setSelection(0);
		settle();
		pull(list.findViewById(R.id.pulldown_refreshview));
		// A refresh reloads only the first page, so the count drops from 12 back to 10 and the
		// footer returns.
		Backend.waitFor(() -> rows(lv) == 10);
		assertEquals(1, lv.getFooterViewsCount());
	}

	@Test
	public void deviceListTakesTwentyRowsAPage() throws Exception {
		ListView lv = (ListView) open("13800000002", "222222", R.id.lldevice).findViewById(R.id.pulldown_listview);
		// Device alerts come 20 to a page against 10 for alerts; with 22 in all, the second page
		// adds 2.
		assertEquals(20, rows(lv));
		assertEquals(1, lv.getFooterViewsCount());
		scrollToEnd(lv);
		Backend.waitFor(() -> rows(lv) == 22);
		assertEquals(0, lv.getFooterViewsCount());
	}

	@Test
	public void aFailedPageIsAskedForAgainByTheNextLoadMore() throws Exception {
		Activity centre = centre("13800000002", "222222");
		// Each pair holds a row of the centre and the row count once every page has loaded. The
		// same centre activity opens both lists.
		for (int[] row : new int[][] { { R.id.llexception, 12 }, { R.id.lldevice, 22 } }) {
			Activity list = list(centre, row[0]);
			ListView lv = (ListView) list.findViewById(R.id.pulldown_listview);
			// Only the next messages/list call fails, so this load-more gets HTTP 500 and the one
			// after it succeeds.
			Backend.failNext("messages/list");
			scrollToEnd(lv);
			Backend.waitFor(() -> list.findViewById(R.id.loading_prompt_linear).getVisibility() == View.VISIBLE);
			// Going to the top and back to the end starts load-more again. If the failed page had
			// been skipped, the next page asked for would be beyond the data, and the count would
			// stay at 10 or 20.
			lv.setSelection(0);
			settle();
			scrollToEnd(lv);
			Backend.waitFor(() -> rows(lv) == row[1]);
		}
	}

	@Test
	public void aPullOnAnEmptyAlertListEndsItsRefresh() throws Exception {
		// This user has no alerts in the seed data, as the empty-view test shows for the same
		// login.
		Activity centre = centre("13800000007", "777777");
		for (int row : new int[] { R.id.llexception, R.id.lldevice }) {
			ViewGroup refresh = (ViewGroup) list(centre, row).findViewById(R.id.pulldown_refreshview);
			pull(refresh);
			// The header hiding again shows that the refresh ended even though no rows came back.
			Backend.waitFor(() -> refresh.getChildAt(0).getVisibility() == View.GONE); // its header
		}
	}

	@Test
	public void alertListWithoutAlertsShowsTheEmptyView() throws Exception {
		Activity list = open("13800000007", "777777", R.id.llexception);
		// The empty view is a separate view from the loading prompt that list waited on.
		assertEquals(View.VISIBLE, list.findViewById(R.id.loading_empty_prompt_linear).getVisibility());
		assertEquals(0, rows((ListView) list.findViewById(R.id.pulldown_listview)));
	}

	@Test
	public void failedAlertListShowsTheErrorViewAndRetries() throws Exception {
		// The failure is armed before the list opens, so it is the very first page that fails.
		Backend.failNext("messages/list");
		Activity list = open("13800000002", "222222", R.id.llexception);
		View prompt = list.findViewById(R.id.loading_prompt_linear);
		assertEquals(View.VISIBLE, prompt.getVisibility());
		// Only the prompt's own subtree is read, so the error text must be inside the prompt view.
		assertTrue(App.texts(prompt).contains("显示网络出错信息!"));
		// Tapping the prompt retries. settle runs the delayed request it posts, and that request
		// succeeds because failNext covered only one call.
		prompt.performClick();
		settle();
		Backend.waitFor(() -> prompt.getVisibility() == View.GONE);
		assertEquals(10, rows((ListView) list.findViewById(R.id.pulldown_listview)));
	}

	private static boolean marker(BaiduMap map, double lat, double lng) {
		// Positions are compared with exact ==, so the coordinates must match the backend's digits
		// exactly.
		for (Overlay o : map.overlays) {
			if (o instanceof Marker && ((Marker) o).getPosition().latitude == lat && ((Marker) o).getPosition().longitude == lng) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void alertRowShowsItsPlaceThenTheBikeOnTheMap() throws Exception {
		ListView lv = (ListView) open("13800000002", "222222", R.id.llexception).findViewById(R.id.pulldown_listview);
		// Position 1 is the second row. The started map activity is built here from its intent,
		// not through App.next, so the test keeps the controller it later destroys.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		ActivityController<?> c = Robolectric.buildActivity(ExceptionPositionMapActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		BaiduMap map = ((MapView) c.get().findViewById(R.id.bmapView)).getMap();
		// The first marker is the alert's own place, and the map centres on it. The second is the
		// bike's current position, which the screen also stores into UserStatic.
		Backend.waitFor(() -> marker(map, 30.272303, 120.159261));
		assertEquals(120.159261, map.status.target.longitude, 0);
		Backend.waitFor(() -> marker(map, 30.271405, 120.160301));
		assertEquals(30.271405, UserStatic.lat, 0);
		c.destroy(); // stops its polling
	}

	/** Logs in and opens the alarm settings from the info window of the bike on the map tab. */
	private static Activity settings() throws Exception {
		Activity home = App.login("13800000002", "222222");
		// rlLvbb opens the map tab. The map view and the bike's info window appear only after data
		// has loaded, so the wait checks that the view exists before it reads its map.
		home.findViewById(R.id.rlLvbb).performClick();
		Backend.waitFor(() -> home.findViewById(R.id.bmapView) != null
				&& ((MapView) home.findViewById(R.id.bmapView)).getMap().infoWindow != null);
		((MapView) home.findViewById(R.id.bmapView)).getMap().infoWindow.view.findViewById(R.id.tv_set).performClick();
		return App.next();
	}

	/** Taps a switch and waits for its slide to end. */
	private static SlideButton tap(Activity a, int id) {
		SlideButton s = a.findViewById(id);
		s.performClick();
		settle();
		return s;
	}

	@Test
	public void alarmSettingsKeepTheSwitchesAndSendTheLevelOnLeaving() throws Exception {
		Activity set = settings();
		// switch_3 starts on. Tapping it turns it off and raises a confirmation dialog, and
		// tbt_right confirms it.
		assertFalse(tap(set, R.id.switch_3).isChecked());
		assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("确认震动报警提示"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tbt_right).performClick();
		View bar = set.findViewById(R.id.barselect);
		// The touch starts at (w - 60) / 4 + 30 and lifts at the bar's right edge; with w = 460,
		// that is x = 130 to x = 459, both at mid-height.
		int y = bar.getHeight() / 2, w = bar.getWidth();
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (w - 60) / 4 + 30, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w - 1, y, 0));
		// The level is sent on leaving the screen, so the wait polls the server until the third
		// vehicle holds sensitivity 4.
		set.findViewById(R.id.llBack).performClick();
		Backend.waitFor(() -> Backend.state().getJSONArray("vehicles").getJSONObject(2).getInt("sensitivity") == 4);
		// Restarting the screen with the same intent shows the switch states were kept: switch_3
		// still off and switch_1 still on.
		Activity again = App.start(set.getIntent());
		assertFalse(((SlideButton) again.findViewById(R.id.switch_3)).isChecked());
		assertTrue(((SlideButton) again.findViewById(R.id.switch_1)).isChecked());
	}

	@Test
	public void turningASwitchOffCanBeCancelled() throws Exception {
		Activity set = settings();
		// switch_1 starts on. Tapping it asks for confirmation; tbt_left cancels, so the switch
		// must stay on.
		tap(set, R.id.switch_1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tbt_left).performClick();
		assertTrue(((SlideButton) set.findViewById(R.id.switch_1)).isChecked());
	}

	@Test
	public void pushedAlertVibratesOnlyWhileTheVibrationSwitchIsOn() throws Exception {
		Activity set = settings();
		// Single-quoted JSON, which org.json accepts, handed to PushManager.pushMessage as raw
		// UTF-8 bytes.
		byte[] alert = "{'type':'10005','mesgVaL':{'msgTitle':'震动报警','msgContent':'车辆发生震动'}}".getBytes("UTF-8");
		// The first tap turns the vibration switch off, so the alert brings a notification but no
		// vibration pattern. The second tap turns it back on, and the next alert vibrates with a
		// pattern that starts at 3000.
		tap(set, R.id.switch_2);
		PushManager.pushMessage(set, alert);
		settle();
		assertEquals(null, shadowOf((Vibrator) set.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		assertTrue(shadowOf((NotificationManager) set.getSystemService(Context.NOTIFICATION_SERVICE)).size() > 0);
		tap(set, R.id.switch_2);
		PushManager.pushMessage(set, alert);
		settle();
		assertEquals(3000, shadowOf((Vibrator) set.getSystemService(Context.VIBRATOR_SERVICE)).getPattern()[0]);
	}
}
