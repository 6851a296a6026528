/*
 * Exercises the map tab, the vehicle position pages, my vehicle and the picture screens under
 * Robolectric. Before each test the backend is restarted and the phone's position is set through
 * system properties. Assertions read BaiduMap fields such as overlays, status, mapType,
 * myLocationData and infoWindow directly; marker() and trail() pick markers and polyline options
 * out of the overlays. mapTab() and myVehicle() walk from the home screen to the screen under
 * test, and touch() builds multi-pointer events for the zoom test. Pages that poll the position on
 * a timer are built through ActivityController so each test can stop and destroy them.
 */
package com.selnefen.lvbb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.selnefen.lvbb.activity.ExceptionPositionMapActivity;
import com.selnefen.lvbb.activity.ExceptionSetActivity;
import com.selnefen.lvbb.activity.ImageShow;
import com.selnefen.lvbb.activity.LvbbTrackListActivity;
import com.selnefen.lvbb.activity.MyLvbbLocationActivity;
import com.selnefen.lvbb.activity.MylvbbActivity;
import com.selnefen.lvbb.activity.PicActivity;
import com.selnefen.lvbb.model.UserStatic;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The map tab and my vehicle: position, state, device commands, pictures. */
@RunWith(LvbbTestRunner.class)
public class MapTest {
	// vehicle 2003 of owner 13800000002, and the phone's fix the location stand-in gives
	private static final double BIKE_LAT = 30.271405, PHONE_LAT = 30.2885;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// Set before any login, so the phone's dot lands at PHONE_LAT, which the tests compare
		// with myLocationData.
		System.setProperty("location.lat", "" + PHONE_LAT);
		System.setProperty("location.lng", "120.1702");
	}

	private static BaiduMap map(Activity a) {
		return ((MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	private static Marker marker(BaiduMap map) {
		// Returns the first Marker among the overlays, or null while none has been drawn; mapTab
		// waits on that null.
		for (Object o : map.overlays.toArray()) {
			if (o instanceof Marker) {
				return (Marker) o;
			}
		}
		return null;
	}

	/** Logs in and opens the map tab; waits for the bike's marker and the phone's dot. */
	private static Activity mapTab() throws Exception {
		Activity home = App.login("13800000002", "222222");
		// Waits until the cached bike position is filled before the map tab opens.
		Backend.waitFor(() -> UserStatic.lat != 0);
		home.findViewById(R.id.rlLvbb).performClick();
		// bmapView is null until the tab has been shown, so it is checked first, before the map is
		// read.
		Backend.waitFor(() -> home.findViewById(R.id.bmapView) != null && marker(map(home)) != null
				&& map(home).myLocationData != null);
		return home;
	}

	private static String started() {
		// Takes the next started intent off the queue, so each call sees a new one, and returns
		// null when nothing was started.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void mapTabShowsBikeAndPhoneSwitchesCentreAndMapType() throws Exception {
		Activity home = mapTab();
		BaiduMap map = map(home);
		assertEquals(BIKE_LAT, marker(map).getPosition().latitude, 1e-9);
		assertEquals(PHONE_LAT, map.myLocationData.latitude, 1e-9);
		// The map is centred on the bike at first; each m_l_switch click moves the centre between
		// the phone and the bike.
		assertEquals(BIKE_LAT, map.status.target.latitude, 1e-9);
		home.findViewById(R.id.m_l_switch).performClick();
		assertEquals(PHONE_LAT, map.status.target.latitude, 1e-9);
		home.findViewById(R.id.m_l_switch).performClick();
		assertEquals(BIKE_LAT, map.status.target.latitude, 1e-9);
		home.findViewById(R.id.tv_weix).performClick();
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.mapType);
		home.findViewById(R.id.tv_map).performClick();
		assertEquals(BaiduMap.MAP_TYPE_NORMAL, map.mapType);
		home.findViewById(R.id.m_l_push).performClick();
		// The refresh button's reply ends with this toast, so waiting for it covers the full round
		// trip.
		Backend.waitFor(() -> "刷新成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void markerOpensInfoWindowWhoseButtonsOpenTracksAndAlarmSettings() throws Exception {
		Activity home = mapTab();
		BaiduMap map = map(home);
		map.onMapClickListener.onMapClick(null);
		// Opens the info window for the bike marker; its fields come from the vehicle's last
		// report.
		map.onMarkerClickListener.onMarkerClick(marker(map));
		View w = map.infoWindow.view;
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today + " 08:20:00", ((TextView) w.findViewById(R.id.text_time)).getText().toString());
		assertTrue(((TextView) w.findViewById(R.id.text_stop)).getText().toString().startsWith("静止（"));
		assertTrue(((TextView) w.findViewById(R.id.text_acc)).getText().toString().startsWith("熄火（"));
		assertEquals("浙江省杭州市西湖区学院路77号附近", ((TextView) w.findViewById(R.id.text_location)).getText().toString());
		w.findViewById(R.id.tv_track).performClick();
		assertEquals(LvbbTrackListActivity.class.getName(), started());
		// The marker is clicked again to get a fresh info window before its settings button is
		// used.
		map.onMarkerClickListener.onMarkerClick(marker(map));
		map.infoWindow.view.findViewById(R.id.tv_set).performClick();
		assertEquals(ExceptionSetActivity.class.getName(), started());
	}

	/** The red trail lines drawn on a map. */
	private static List<PolylineOptions> trail(BaiduMap map) {
		// Maps each overlay to its options and keeps only PolylineOptions, so markers and other
		// shapes drop out.
		return Arrays.stream(map.overlays.toArray()).map(o -> ((Overlay) o).options).filter(o -> o instanceof PolylineOptions)
				.map(o -> (PolylineOptions) o).collect(Collectors.toList());
	}

	private static boolean trailFromZero(BaiduMap map) {
		// A trail drawn from the zeroed UserStatic position would hold a point with latitude
		// exactly 0.
		return trail(map).stream().anyMatch(l -> l.points.stream().anyMatch(p -> p.latitude == 0));
	}

	@Test
	public void withNoCachedPositionTheTrailDoesNotStartAtZero() throws Exception {
		Activity home = App.login("13800000002", "222222");
		TextView place = home.findViewById(R.id.tv_car_location); // the home tab's own fetch is done
		Backend.waitFor(() -> place.getText().toString().equals("lat 30.27141, lng 120.16030"));
		// Zeroing the cached position after the home tab's fetch mimics having no cached position
		// when the map tab opens.
		UserStatic.lat = UserStatic.lng = 0;
		home.findViewById(R.id.rlLvbb).performClick();
		Backend.waitFor(() -> home.findViewById(R.id.bmapView) != null && marker(map(home)) != null);
		assertFalse(trailFromZero(map(home)));
		// Zeroed again so the position page also starts with no cached position.
		UserStatic.lat = UserStatic.lng = 0;
		ActivityController<MyLvbbLocationActivity> page = Robolectric.buildActivity(MyLvbbLocationActivity.class).setup();
		BaiduMap map = map(page.get());
		Backend.waitFor(() -> Arrays.stream(map.overlays.toArray())
				.anyMatch(o -> o instanceof Marker && ((Marker) o).getPosition().latitude == BIKE_LAT));
		assertFalse(trailFromZero(map));
		page.destroy();
	}

	@Test
	public void positionPagesPollOnlyWhileStarted() throws Exception {
		App.login("13800000002", "222222");
		Backend.waitFor(() -> UserStatic.lat != 0);
		// This page takes its position as string extras.
		Intent alert = new Intent(RuntimeEnvironment.getApplication(), ExceptionPositionMapActivity.class)
				.putExtra("lat", "30.272303").putExtra("lng", "120.159261");
		List<ActivityController<?>> pages = Arrays.asList(Robolectric.buildActivity(MyLvbbLocationActivity.class).setup(),
				Robolectric.buildActivity(ExceptionPositionMapActivity.class, alert).setup());
		// Each page has drawn at least one trail line before it is stopped.
		Backend.waitFor(() -> pages.stream().allMatch(c -> trail(map(c.get())).size() > 0));
		pages.forEach(c -> c.pause().stop());
		// Line counts at the moment of stopping; they must not change while the pages stay
		// stopped.
		int[] lines = pages.stream().mapToInt(c -> trail(map(c.get())).size()).toArray();
		// the next poll was due 10 s after the first: none comes while the pages are stopped
		for (long end = System.currentTimeMillis() + 11000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			// Idling the main looper over 11 s of real time, 100 ms at a time, runs any work a
			// timer tick would post.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertArrayEquals(lines, pages.stream().mapToInt(c -> trail(map(c.get())).size()).toArray());
		// Back in the started state the polling resumes, and each page adds lines beyond its
		// stopped count.
		pages.forEach(c -> c.restart().resume());
		Backend.waitFor(() -> trail(map(pages.get(0).get())).size() > lines[0] && trail(map(pages.get(1).get())).size() > lines[1]);
		pages.forEach(ActivityController::destroy);
	}

	@Test
	public void positionPageShowsTheBikesMarker() throws Exception {
		Activity home = App.login("13800000002", "222222");
		Backend.waitFor(() -> UserStatic.lat != 0); // the trail starts at the cached position
		home.findViewById(R.id.rlMy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Walks about, then function, then location; the location click only starts an intent,
		// which the controller below builds.
		home.findViewById(R.id.llabout).performClick();
		App.next().findViewById(R.id.llfunction).performClick();
		App.next().findViewById(R.id.lbllocation).performClick();
		// destroyed at the end: it polls the position with a timer until then
		ActivityController<MyLvbbLocationActivity> page = Robolectric.buildActivity(MyLvbbLocationActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		BaiduMap map = map(page.get());
		// the polled position is drawn with its marker and the red trail from the one before
		Backend.waitFor(() -> Arrays.stream(map.overlays.toArray()).anyMatch(o -> ((Overlay) o).options instanceof PolylineOptions));
		assertEquals(BIKE_LAT, marker(map).getPosition().latitude, 1e-9);
		assertEquals(PHONE_LAT, map.myLocationData.latitude, 1e-9);
		page.destroy();
	}

	/** Opens my vehicle from the my tab of the home screen. */
	private static Activity myVehicle(Activity home) throws Exception {
		home.findViewById(R.id.rlMy).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.lblmylvbb).performClick();
		return App.next();
	}

	@Test
	public void myVehicleShowsTheChosenOneItsDataAndTodaysAndTotalRiding() throws Exception {
		Activity home = App.login("13800000001", "111111"); // the second of two vehicles is chosen
		// Clearing the cached vehicle info means every value on the page comes from the server's
		// reply.
		home.getSharedPreferences("lvbbInfo", 0).edit().clear().commit(); // shown from the server's reply alone
		Activity a = myVehicle(home);
		assertTrue(a instanceof MylvbbActivity);
		// Total and today's mileage come from separate replies, so both values are awaited along
		// with the vehicle id.
		Backend.waitFor(() -> ((TextView) a.findViewById(R.id.tv_lvbbid)).getText().length() > 0
				&& ((TextView) a.findViewById(R.id.lblTotalMile)).getText().toString().equals("5.92")
				&& ((TextView) a.findViewById(R.id.lblMile)).getText().toString().equals("2.42")); // today's riding, another reply
		String t = App.texts(a.getWindow().getDecorView());
		for (String s : new String[] { "浙A·5M288", "LCEBM2016050002", "EN050002", "爱玛", "红色", "简易式", "LV162002" }) {
			assertTrue(s + " in " + t, t.contains(s));
		}
		assertEquals("2.42", ((TextView) a.findViewById(R.id.lblMile)).getText().toString());
		assertEquals("20", ((TextView) a.findViewById(R.id.lblTime)).getText().toString());
		assertEquals("0.8", ((TextView) a.findViewById(R.id.lblTotalTime)).getText().toString());
		a.findViewById(R.id.ll_other).performClick();
		// ll_other passes the chosen vehicle's id, 2002, to the pictures screen.
		assertEquals("2002", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("vehicleId"));
	}

	@Test
	public void picturesOnAFirstVisitWithNoCacheShowTheGridAndOneLarge() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the pictures are kept on the SD card
		Activity home = App.login("13800000002", "222222");
		home.getSharedPreferences("lvbbInfo", 0).edit().clear().commit(); // nothing cached yet
		Activity mine = myVehicle(home);
		// Waits for the vehicle id so that ll_other is clicked only once the page holds the
		// vehicle.
		Backend.waitFor(() -> ((TextView) mine.findViewById(R.id.tv_lvbbid)).getText().toString().equals("LV162003"));
		mine.findViewById(R.id.ll_other).performClick();
		Activity pics = App.next();
		assertTrue(pics instanceof ImageShow);
		GridView grid = (GridView) pics.findViewById(R.id.gridView1);
		Backend.waitFor(() -> grid.getAdapter() != null);
		assertEquals(1, grid.getAdapter().getCount());
		// No view is passed; the grid's listener shows the large picture for position 0 without
		// one.
		grid.performItemClick(null, 0, 0);
		ImageView big = (ImageView) pics.findViewById(R.id.im_showpic);
		Backend.waitFor(() -> big.getDrawable() != null);
		assertEquals(View.VISIBLE, pics.findViewById(R.id.ll_showpic).getVisibility());
		// The loaded picture is not the xiangpian placeholder drawable.
		assertTrue(shadowOf(big.getDrawable()).getCreatedFromResId() != R.drawable.xiangpian);
	}

	@Test
	public void aVehicleWithNoPicturesShowsTheEmptyView() throws Exception {
		myVehicle(App.login("13800000008", "888888")).findViewById(R.id.ll_other).performClick();
		Activity a = App.next();
		// With no pictures the empty prompt is shown and the grid is hidden.
		Backend.waitFor(() -> a.findViewById(R.id.loading_empty_prompt_linear).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.gridView1).getVisibility());
	}

	@Test
	public void pictureFullScreenZoomsAndClosesOnATap() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PicActivity.class);
		i.putExtra("bigImgUrl", "http://api.service.example:70/lvbb-api/resources/images/charge-big.png");
		i.putExtra("name", "文三路充电站");
		Activity a = App.start(i);
		ImageView image = (ImageView) a.findViewById(R.id.image);
		Backend.waitFor(() -> image.getDrawable() != null);
		// two fingers spread apart zoom in
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The second pointer's index 1 is shifted into the action's pointer-index bits, so it goes
		// down while the first stays.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 300, 300));
		// The pointers move from about 283 px apart, (100,100) to (300,300), to about 495 px
		// apart, (50,50) to (400,400), a ratio near 1.75, which passes the 1.5 check below.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 50, 400, 400));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 50, 400, 400));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
		assertTrue(m[Matrix.MSCALE_X] > 1.5f);
		// A single tap with no second pointer finishes the screen.
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
		image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
		assertTrue(a.isFinishing());
	}

	/** A touch event with one pointer per x, y pair. */
	private static MotionEvent touch(int action, float... xy) {
		// Integer division means a trailing unpaired value is dropped.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			p[i] = new MotionEvent.PointerProperties();
			// Ids 0 to n-1 match the pointer indexes used in the action codes above.
			p[i].id = i;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now; meta state, button state, device, edge flags,
		// source and flags are 0, and both precisions are 1.
		return MotionEvent.obtain(t, t, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pictureWithoutAnAddressSaysSo() throws Exception {
		Activity a = App.start(new Intent(RuntimeEnvironment.getApplication(), PicActivity.class));
		// With no bigImgUrl extra, the screen shows this toast and then finishes.
		assertEquals("未找到该车辆图片", ShadowToast.getTextOfLatestToast());
		Backend.waitFor(a::isFinishing);
	}
}
