/*
 * Drives the track screens end to end under Robolectric: each test logs in, opens the records list
 * or its time-range popup, and follows the click into LvbbTrackActivity or
 * LvbbTrackByTimeActivity. Results are checked in two places: view text read by id, and polylines
 * counted on the map's public overlay list. Those checks go through Backend.waitFor because the
 * screens fill both from other threads. Ranges are checked first as the startTime and endTime
 * extras of the intent the popup started, and only then is that intent launched. Dates come from
 * day(), so every expectation follows the clock the test runs on.
 */
package com.selnefen.lvbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.selnefen.lvbb.activity.LvbbTrackActivity;
import com.selnefen.lvbb.activity.LvbbTrackByTimeActivity;
import com.selnefen.lvbb.activity.LvbbTrackListActivity;
import com.selnefen.lvbb.commons.DateTimeHelper;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Tracks: the records list, the track of a trip, the track between two times (owner 13800000002, vehicle LV162003). */
@RunWith(LvbbTestRunner.class)
public class TrackTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	/**
	 * Today shifted by offset days (0 today, -1 yesterday, -2 the day before), formatted by
	 * DateTimeHelper.getDate, so no expectation hard-codes a calendar day.
	 */
	private static String day(int offset) {
		return DateTimeHelper.getDate(DateTimeHelper.afterDay(offset));
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * screen has no such view.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The records list as the map tab's info window and About → features open it. */
	private static Activity list() throws Exception {
		// Each call starts a new instance; the first test opens it twice to see the second one
		// filled from what the first load left.
		return App.start(new Intent(RuntimeEnvironment.getApplication(), LvbbTrackListActivity.class));
	}

	/** Polylines of one colour on a map, drawn from the app's worker threads. */
	private static int lines(BaiduMap map, int colorRes) {
		// Resolves the colour resource to a colour value so it can be compared with each
		// polyline's color; n counts the matches.
		int color = RuntimeEnvironment.getApplication().getResources().getColor(colorRes), n = 0;
		// toArray takes a copy, so a worker thread adding overlays meanwhile cannot break the loop
		// with a ConcurrentModificationException; a slot caught mid-add may read null, hence the
		// null check.
		for (Object o : map.overlays.toArray()) {
			if (o != null && ((Overlay) o).options instanceof PolylineOptions
					&& ((PolylineOptions) ((Overlay) o).options).color == color) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Reached through the screen's bmapView, so this is the same BaiduMap the activity draws on.
	 */
	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	@Test
	public void recordsListShowsEachTripAndTheCachedOnesNextTimeEvenIfTheServerFails() throws Exception {
		App.login("13800000002", "222222");
		ListView lv = (ListView) list().findViewById(R.id.lv);
		// Waits for the adapter to exist and hold both trips; calling getCount while the adapter
		// is still null would throw.
		Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Builds row 0 fresh, with no recycled view, and compares all its texts as one string.
		String row = App.texts(lv.getAdapter().getView(0, null, lv));
		assertEquals(day(0) + " | 07:55-08:20 | 2.42 | 公里 | 25 | 分钟 |", row);
		Backend.failNext("location/record");
		// Checked at once, before any wait: the two rows must already be there although this load
		// is set to fail.
		ListView again = (ListView) list().findViewById(R.id.lv);
		assertEquals(2, again.getAdapter().getCount());
		Backend.waitFor(() -> "获取数据异常".equals(ShadowToast.getTextOfLatestToast()));
		// Checked again after the failure toast, so the failed reply must not empty the list.
		assertEquals(2, again.getAdapter().getCount());
	}

	@Test
	public void aTripsTrackShowsItsHeaderAndDrawsAndReplaysThatDaysPoints() throws Exception {
		App.login("13800000002", "222222");
		Activity list = list();
		ListView lv = (ListView) list.findViewById(R.id.lv);
		Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Clicks row 0 with a null view and id 0; the header asserted below is that row's date,
		// time span, mileage and minutes.
		lv.performItemClick(null, 0, 0);
		Activity track = App.next();
		assertTrue(track instanceof LvbbTrackActivity);
		assertEquals(day(0), text(track, R.id.lbltitle));
		assertEquals("07:55-08:20", text(track, R.id.lbltime));
		assertEquals("2.42", text(track, R.id.lblTotalMile));
		assertEquals("25", text(track, R.id.lblTotalTime));
		BaiduMap map = map(track);
		// the day's 9 points give 8 segments; then a marker runs along them, trailing red
		Backend.waitFor(() -> lines(map, R.color.a00aeef) == 8);
		// At least two red segments shows the replay has moved more than one step; the count keeps
		// changing while the marker runs, so no equality is used.
		Backend.waitFor(() -> lines(map, R.color.red) >= 2);
		// The moving marker is found as a Marker because BaiduMap.addOverlay wraps MarkerOptions
		// in one.
		assertTrue(Arrays.stream(map.overlays.toArray()).anyMatch(o -> o instanceof Marker));
		assertFalse(Backend.cleartext("location/trail"));
	}

	/** Opens the records list's time-range popup (llright) and picks one of its rows; the popup closes. */
	private static void pick(int row) throws Exception {
		App.login("13800000002", "222222");
		// Each pick logs in again and opens a fresh records list, so tests using it share no
		// screen.
		list().findViewById(R.id.llright).performClick();
		// The application's latest popup window is taken to be the one llright just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(row).performClick();
		assertTrue(!popup.isShowing());
	}

	private static Intent range(int row) throws Exception {
		pick(row);
		// getNextStartedActivity hands back the intent without running the screen, so its extras
		// can be checked before App.start launches it.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Sets the custom range dialog's start or end time through its time picker. */
	private static void setTime(Dialog dlg, int field, int hour, int minute) {
		dlg.findViewById(field).performClick();
		// Clicking the field is expected to open a TimePickerDialog as the newest dialog.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the confirm posted to the main looper, so the field shows the new time before
		// the next step reads or sets it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void todaysTrackShowsTheServersSumsAndDrawsThePoints() throws Exception {
		Intent i = range(R.id.ll1);
		// Today's row starts at 00:00:00, while the rows for past days tested below start at
		// 00:00:01.
		assertEquals(day(0) + " 00:00:00", i.getStringExtra("startTime"));
		assertEquals(day(0) + " 23:59:00", i.getStringExtra("endTime"));
		Activity a = App.start(i);
		assertTrue(a instanceof LvbbTrackByTimeActivity);
		// Waits on the mileage, which appears only with the server's answer; the other labels are
		// read after it.
		Backend.waitFor(() -> text(a, R.id.lblTotalMile).equals("2.42"));
		assertEquals("25", text(a, R.id.lblTotalTime));
		assertEquals("00:00:00-23:59:00", text(a, R.id.lbltime));
		assertEquals(day(0), text(a, R.id.lbltitle));
		// The same nine points as the trip test, so eight blue segments.
		Backend.waitFor(() -> lines(map(a), R.color.a00aeef) == 8);
	}

	@Test
	public void aReplyThatComesAfterLeavingTheTrackIsDropped() throws Exception {
		// Built by hand with an ActivityController so the test itself can pause, stop and destroy
		// the screen.
		ActivityController<LvbbTrackByTimeActivity> c = Robolectric.buildActivity(LvbbTrackByTimeActivity.class, range(R.id.ll1))
				.create().start().resume();
		Activity a = c.get();
		// Mileage as shown before any reply could land, kept to compare with afterwards.
		String miles = text(a, R.id.lblTotalMile);
		a.findViewById(R.id.llBack).performClick();
		// Tears the screen down while its request may still be running.
		c.pause().stop().destroy();
		// the request's thread ends, and what it posted is handled
		Backend.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> Arrays.stream(t.getStackTrace())
				.anyMatch(f -> f.getClassName().startsWith(LvbbTrackByTimeActivity.class.getName()))));
		// startsWith also matches nested and anonymous classes such as LvbbTrackByTimeActivity$1,
		// so the wait above ends only when no thread is inside any of this screen's code; idling
		// then delivers what it posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(miles, text(a, R.id.lblTotalMile));
		// Zero overlays: nothing was drawn on the map after leaving.
		assertEquals(0, map(a).overlays.size());
	}

	@Test
	public void yesterdaysRangeIsThatWholeDay() throws Exception {
		Intent i = range(R.id.ll2);
		assertEquals(day(-1) + " 00:00:01", i.getStringExtra("startTime"));
		assertEquals(day(-1) + " 23:59:00", i.getStringExtra("endTime"));
		Activity a = App.start(i);
		Backend.waitFor(() -> text(a, R.id.lbltitle).equals(day(-1)));
		assertEquals("25", text(a, R.id.lblTotalTime));
	}

	@Test
	public void theDayBeforeYesterdaysRangeStartsBeforeItEnds() throws Exception {
		Intent i = range(R.id.ll3);
		assertEquals(day(-2) + " 00:00:01", i.getStringExtra("startTime"));
		assertEquals(day(-2) + " 23:59:00", i.getStringExtra("endTime"));
		Activity a = App.start(i);
		Backend.waitFor(() -> text(a, R.id.lbltitle).equals(day(-2)));
		// For this day the mileage is expected as 0.00, unlike the 2.42 of today's trip.
		assertEquals("0.00", text(a, R.id.lblTotalMile));
	}

	@Test
	public void aCustomRangeIsPickedWithTheDateAndTimeDialogs() throws Exception {
		pick(R.id.ll5);
		Dialog dlg = ShadowDialog.getLatestDialog();
		// lblday opens a DatePickerDialog, which is set to yesterday from the year, month and day
		// DateTimeHelper reads out of day(-1).
		dlg.findViewById(R.id.lblday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String d = day(-1);
		date.updateDate(DateTimeHelper.getYear(d), DateTimeHelper.getMonth(d), DateTimeHelper.getDayOfMonth(d));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		setTime(dlg, R.id.lblstarttime, 9, 5);
		setTime(dlg, R.id.lblendtime, 18, 10);
		// lblok is expected to start the range screen, whose intent is read before launching it.
		dlg.findViewById(R.id.lblok).performClick();
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(d + " 09:05:00", i.getStringExtra("startTime"));
		assertEquals(d + " 18:10:00", i.getStringExtra("endTime"));
		Activity a = App.start(i);
		Backend.waitFor(() -> text(a, R.id.lbltime).equals("09:05:00-18:10:00"));
		assertEquals(d, text(a, R.id.lbltitle));
		// yesterday's trip 17:50-18:15 has points every 3 min 7.5 s: 7 of them up to 18:10
		assertEquals("18", text(a, R.id.lblTotalTime));
		// Seven kept points, 17:50:00 to 18:08:45 at 3 min 7.5 s apart, give 6 segments; the next
		// point, 18:11:52.5, falls after 18:10.
		Backend.waitFor(() -> lines(map(a), R.color.a00aeef) == 6);
	}

	@Test
	public void anEndTimeBeforeTheStartIsRefused() throws Exception {
		pick(R.id.ll5);
		Dialog dlg = ShadowDialog.getLatestDialog();
		setTime(dlg, R.id.lblstarttime, 10, 0);
		setTime(dlg, R.id.lblendtime, 9, 0);
		assertEquals("结束时间要大于开始时间", ShadowToast.getTextOfLatestToast());
		// The refused end time leaves the field at 23:59, the value it shows before any change.
		assertEquals("23:59", ((TextView) dlg.findViewById(R.id.lblendtime)).getText().toString());
	}
}
