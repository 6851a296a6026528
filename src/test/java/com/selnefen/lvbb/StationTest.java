/*
 * Checks the charging, repair and fixing station screens against the local Backend. It covers the
 * lists opened from the home tiles, paging with a load-more footer, pull to refresh, errors and
 * retries, the details with nearby-station markers on the Baidu map, the big picture, and the
 * chooser for installed map apps. Lists load through delayed, posted requests, so load() steps the
 * main looper's clock in 500 ms rounds and reads each activity's private isLoading flag by
 * reflection until the reply is taken. Rows are built straight from the adapter and compared as
 * text joined by App.texts. detail() opens a station and waits for its markers, and picture,
 * comeBack and go then work on that same activity in that order.
 */
package com.selnefen.lvbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.selnefen.lvbb.activity.ChargeStationActivity;
import com.selnefen.lvbb.activity.ChargeStationdetailActivity;
import com.selnefen.lvbb.activity.LauchStationActivity;
import com.selnefen.lvbb.activity.LauchStationdetailActivity;
import com.selnefen.lvbb.activity.MaintenanceStationActivity;
import com.selnefen.lvbb.activity.MaintenanceStationdetailActivity;
import com.selnefen.lvbb.activity.PicActivity;
import com.selnefen.lvbb.model.ChargeStationModel;
import com.selnefen.lvbb.model.LaucheModel;
import com.selnefen.lvbb.model.RepairStationModel;
import com.selnefen.lvbb.util.wight.PopupMapSelect;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Charging, repair and fixing stations: the lists near the phone, the details, the nearby stations. */
@RunWith(LvbbTestRunner.class)
public class StationTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the list rows keep pictures on the SD card
	}

	/** Opens a list from its tile on the home tab and waits for its first page. */
	private static Activity list(int tile) throws Exception {
		// Every list starts from a logged-in owner's home.
		Activity home = App.login("13800000002", "222222");
		home.findViewById(tile).performClick();
		Activity list = App.next();
		load(list);
		return list;
	}

	/**
	 * Lets the list's request (posted 500 ms later, sent from a worker thread) run, and waits until the
	 * loading prompt is gone and the list has taken the reply (its own isLoading flag is down). The clock
	 * moves on in each round: a frame drawn before the pull's refresh runs moves it too, and so puts
	 * the request's post past a single 500 ms step.
	 */
	private static void load(Activity list) throws Exception {
		// Reads the field on the activity's own runtime class, so each list activity must declare
		// isLoading itself; otherwise NoSuchFieldException is thrown.
		Field loading = list.getClass().getDeclaredField("isLoading");
		loading.setAccessible(true);
		Backend.waitFor(() -> {
			// Each polling round moves the clock 500 ms, so a post pushed past one step by an
			// earlier frame is still reached in the next round.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			// Both must hold: a hidden prompt alone does not mean the reply was taken, and the
			// flag alone does not mean the prompt was hidden.
			return !list.findViewById(R.id.loading_prompt_progress).isShown() && !loading.getBoolean(list);
		});
	}

	private static ListView lv(Activity list) {
		return (ListView) list.findViewById(R.id.pulldown_listview);
	}

	private static int rows(Activity list) {
		ListView lv = lv(list);
		// The load-more footer is left out of the count, and a list with no adapter yet counts as
		// zero rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	private static View row(Activity list, int i) {
		// Builds the row fresh from the adapter with no recycled view, so it need not be laid out
		// on screen.
		return lv(list).getAdapter().getView(i, null, lv(list));
	}

	/** The loading prompt's text when it shows (an error there offers a retry). */
	private static String prompt(Activity list) {
		TextView t = (TextView) list.findViewById(R.id.loading_prompt_text);
		// Returns "" when the prompt is hidden, so an empty result means no prompt rather than an
		// empty message.
		return t.isShown() ? t.getText().toString() : "";
	}

	private static void pictureLoads(View v, int id) throws Exception {
		ImageView img = (ImageView) v.findViewById(id);
		// Waits for a bitmap that was not created from a resource id (-1): the placeholder comes
		// from a resource, and the downloaded picture does not.
		Backend.waitFor(() -> img.getDrawable() instanceof BitmapDrawable
				&& shadowOf(img.getDrawable()).getCreatedFromResId() == -1);
	}

	private static void pull(View v, float dy) {
		// Down, move and up all share one timestamp and move dy pixels downward; the tests use
		// 300, which is enough to start a refresh.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 50 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 50 + dy, 0));
	}

	@Test
	public void chargeListShowsTheStationsNearestFirst() throws Exception {
		Activity list = list(R.id.llcharge);
		assertTrue(list instanceof ChargeStationActivity);
		// The first page holds 10 rows.
		assertEquals(10, rows(list));
		View first = row(list, 0);
		// The nearest station comes first: 0.36km before 0.64km.
		assertEquals("文三路充电站 | 杭州市西湖区文三路10号 | 收费： | 0.5元/小时 | 0.36km |", App.texts(first));
		assertEquals("教工路充电站 | 杭州市西湖区教工路17号 | 收费： | 1.0元/小时 | 0.64km |", App.texts(row(list, 1)));
		pictureLoads(first, R.id.imgChargeStation);
	}

	@Test
	public void repairListShowsWhetherAStationCharges() throws Exception {
		Activity list = list(R.id.llmaintenance);
		assertTrue(list instanceof MaintenanceStationActivity);
		View first = row(list, 0);
		assertEquals("文三路维修站 | 杭州市西湖区文三路10号 | 充电： | 0.46km |", App.texts(first));
		// A station with a charger shows the yes drawable and one without shows no.
		assertEquals(R.drawable.yes, shadowOf(first.findViewById(R.id.imgCharge).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.no, shadowOf(row(list, 1).findViewById(R.id.imgCharge).getBackground()).getCreatedFromResId());
		pictureLoads(first, R.id.imgMainte);
	}

	@Test
	public void fixListShowsTheStationsNearestFirst() throws Exception {
		Activity list = list(R.id.lllauch);
		assertTrue(list instanceof LauchStationActivity);
		View first = row(list, 0);
		assertEquals("文三路救援站 | 杭州市西湖区文三路10号 | 1.36km |", App.texts(first));
		assertEquals("教工路救援站 | 杭州市西湖区教工路17号 | 1.42km |", App.texts(row(list, 1)));
		pictureLoads(first, R.id.imgLauchStation);
	}

	@Test
	public void loadMoreReachesTheLastPageAndPullToRefreshStartsOver() throws Exception {
		Activity list = list(R.id.llcharge);
		ListView lv = lv(list);
		// One footer remains while more pages are left.
		assertEquals(1, lv.getFooterViewsCount());
		shadowOf(lv).populateItems(); // lays every row out, the footer too: as a user scrolled to the end
		load(list);
		// The second page adds 2 rows, for 12 in all; as it is the last page, the footer is
		// removed.
		assertEquals(12, rows(list));
		assertEquals(0, lv.getFooterViewsCount());
		assertTrue(App.texts(row(list, 11)).startsWith("文一路充电站"));
		pull(list.findViewById(R.id.pulldown_refreshview), 300);
		load(list);
		// A pull reloads from the first page: 10 rows again, and the footer is back.
		assertEquals(10, rows(list));
		assertEquals(1, lv.getFooterViewsCount());
	}

	@Test
	public void noStationNearShowsTheEmptyViewAndARefreshStillAsks() throws Exception {
		// Moves the phone, through these properties, to a place with no station nearby, so the
		// first load comes back empty.
		System.setProperty("location.lat", "39.9");
		System.setProperty("location.lng", "116.4");
		Activity list = list(R.id.llcharge);
		assertTrue(list.findViewById(R.id.loading_empty_prompt_linear).isShown());
		assertEquals(0, rows(list));
		// the refresh reaches the server again (here failing, so its error shows)
		Backend.failNext("chargeStation");
		pull(list.findViewById(R.id.pulldown_refreshview), 300);
		load(list);
		// Once the error prompt shows, the empty view is hidden.
		assertFalse(list.findViewById(R.id.loading_empty_prompt_linear).isShown());
		assertEquals("显示网络出错信息!", prompt(list));
	}

	@Test
	public void aFailedRefreshKeepsItsErrorAndAFailedPageIsAskedForAgain() throws Exception {
		// Each tile with its full count after two pages: 12, 12, and 11 for the fixing list.
		int[][] lists = { { R.id.llcharge, 12 }, { R.id.llmaintenance, 12 }, { R.id.lllauch, 11 } };
		String[] paths = { "chargeStation", "repairStation", "fixStation" };
		for (int i = 0; i < lists.length; i++) {
			Activity list = list(lists[i][0]);
			// failNext makes the next request to that path fail once.
			Backend.failNext(paths[i]);
			pull(list.findViewById(R.id.pulldown_refreshview), 300);
			load(list);
			assertEquals("显示网络出错信息!", prompt(list));
			// A failed refresh keeps the 10 rows already shown and shows the error prompt.
			assertEquals(10, rows(list));
			Backend.failNext(paths[i]);
			ListView lv = lv(list);
			shadowOf(lv).populateItems(); // scrolled to the end: the second page fails
			load(list);
			assertEquals(10, rows(list));
			// requestLayout lets populateItems lay the rows out again, so the footer is reached a
			// second time and the failed page is asked for again instead of being skipped.
			lv.requestLayout();
			shadowOf(lv).populateItems(); // scrolled to the end again: the second page comes
			load(list);
			assertEquals(lists[i][1], rows(list));
		}
	}

	@Test
	public void aFailedListShowsTheErrorAndRetries() throws Exception {
		Backend.failNext("chargeStation");
		Activity list = list(R.id.llcharge);
		assertEquals("显示网络出错信息!", prompt(list));
		assertEquals(0, rows(list));
		// Tapping the error prompt retries the first page.
		list.findViewById(R.id.loading_prompt_linear).performClick();
		load(list);
		assertEquals(10, rows(list));
	}

	/** Opens a station of a list, and waits for its nearby stations on the map. */
	private static Activity detail(int tile, int row) throws Exception {
		Activity list = list(tile);
		lv(list).performItemClick(null, row, row);
		Activity detail = App.next();
		BaiduMap map = map(detail);
		// Waits for the nearby stations' overlays, not just for the activity to start.
		Backend.waitFor(() -> map.overlays.size() > 0);
		return detail;
	}

	private static BaiduMap map(Activity detail) {
		return ((MapView) detail.findViewById(R.id.bmapView)).getMap();
	}

	/** The detail's picture loads; tapping it shows the big picture in PicActivity. */
	private static void picture(Activity d, int id, String name) throws Exception {
		pictureLoads(d.getWindow().getDecorView(), id);
		d.findViewById(id).performClick();
		Activity pic = App.next();
		assertTrue(pic instanceof PicActivity);
		// PicActivity shows the name passed along with the picture.
		assertEquals(name, ((TextView) pic.findViewById(R.id.lblname)).getText().toString());
		pictureLoads(pic.getWindow().getDecorView(), R.id.image);
	}

	/** The detail comes to the front again (as after its picture): each nearby station keeps one marker. */
	private static void comeBack(Activity d, int markers) throws Exception {
		BaiduMap map = map(d);
		// Keeps the current last overlay, so the wait below sees a fresh reply drawn; the restart
		// and start calls make the screen ask for the nearby stations again.
		Overlay last = map.overlays.get(map.overlays.size() - 1);
		Instrumentation i = ShadowInstrumentation.getInstrumentation();
		i.callActivityOnRestart(d);
		i.callActivityOnStart(d);
		Backend.waitFor(() -> map.overlays.get(map.overlays.size() - 1) != last); // the stations' reply is drawn
		// The count matches the first load, so the markers are replaced rather than drawn on top
		// of the old ones.
		assertEquals(markers, map.overlays.size());
	}

	/**
	 * Taps the nearest other station's marker: it is selected; tapped again, its info window opens, whose
	 * bt_go offers the installed map apps; the one given is chosen. Returns what the app then starts.
	 */
	private static Intent go(Activity d, String name, String pkg, int choice) throws Exception {
		BaiduMap map = map(d);
		// Overlay 0 is the opened station, selected with map_location; overlay 1 is the nearest
		// other station.
		Marker first = (Marker) map.overlays.get(0), other = (Marker) map.overlays.get(1);
		assertEquals(R.drawable.map_location, first.icon.resourceId);
		map.onMarkerClickListener.onMarkerClick(other);
		shadowOf(Looper.getMainLooper()).idle(); // the map server names the place
		// One tap swaps the icons: the tapped marker takes map_location, the first goes back to
		// iconplace, and the screen shows the tapped station's name.
		assertEquals(R.drawable.map_location, other.icon.resourceId);
		assertEquals(R.drawable.iconplace, first.icon.resourceId);
		assertTrue(App.texts(d.getWindow().getDecorView()).contains(name));
		map.onMarkerClickListener.onMarkerClick(other);
		shadowOf(Looper.getMainLooper()).idle();
		// A second tap on the selected marker opens its info window, which starts with the
		// station's name.
		assertTrue(App.texts(map.infoWindow.view).startsWith(name));
		PackageInfo app = new PackageInfo();
		app.packageName = pkg;
		// Registers the package, so the chooser lists that map app as installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
		map.infoWindow.view.findViewById(R.id.bt_go).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop instanceof PopupMapSelect && pop.isShowing());
		pop.getContentView().findViewById(choice).performClick();
		assertFalse(pop.isShowing());
		// The intent started by the chosen map app entry.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void chargeDetailShowsTheStationAndTheNearbyOnes() throws Exception {
		Activity d = detail(R.id.llcharge, 0);
		assertEquals("返回 | 文三路充电站 | 点图看大图 | 文三路充电站 | 杭州市西湖区文三路10号 | 收费： | 0.5元/小时 | 0.36km |",
				App.texts(d.getWindow().getDecorView()));
		BaiduMap map = map(d);
		assertEquals(10, map.overlays.size());
		// The map's own location is the phone's latitude, 30.2741.
		assertEquals(30.2741, map.myLocationData.latitude, 1e-9);
		picture(d, R.id.imgChargeDetail, "文三路充电站");
		comeBack(d, 10);
		Intent gaode = go(d, "教工路充电站", "com.autonavi.minimap", R.id.tv_gaode);
		assertTrue(gaode.getData().toString().startsWith("androidamap://viewMap?"));
		// The chosen station's coordinates appear rounded to 5 decimals in poiname and at full 6
		// decimals in lat and lon.
		assertTrue(gaode.getData().toString().contains("poiname=lat 30.26961, lng 120.15926&lat=30.269608&lon=120.159261&"));
		picture(d, R.id.imgChargeDetail, "教工路充电站"); // the station chosen on the map has its big picture too
	}

	@Test
	public void repairDetailShowsTheStationAndTheNearbyOnes() throws Exception {
		Activity d = detail(R.id.llmaintenance, 0);
		assertEquals("返回 | 文三路维修站 | 点图看大图 | 文三路维修站 | 杭州市西湖区文三路10号 | 营业时间： | 08:00-20:00 | 0.46km | 可充电"
				+ " | 拨打电话： | 0571-87650012 |", App.texts(d.getWindow().getDecorView()));
		BaiduMap map = map(d);
		assertEquals(9, map.overlays.size());
		assertEquals(30.2741, map.myLocationData.latitude, 1e-9);
		picture(d, R.id.imgMaintendetail, "文三路维修站");
		comeBack(d, 9);
		Intent baidu = go(d, "学院路维修站", "com.baidu.BaiduMap", R.id.tv_baidu);
		assertEquals("com.baidu.BaiduMap", baidu.getPackage());
		// The intent is aimed at the map package itself, with the chosen station's coordinates in
		// both query and location.
		assertTrue(baidu.getData().toString().startsWith("bdapp://map/place/search?query=lat 30.26467, lng 120.14470&location=30.264668,120.144698&"));
	}

	@Test
	public void repairDetailShowsTheChargerOfTheStationChosenOnTheMap() throws Exception {
		Activity d = detail(R.id.llmaintenance, 1); // 教工路维修站, no charger
		assertFalse(d.findViewById(R.id.imgCharge).isShown());
		BaiduMap map = map(d);
		// Finds the marker by exact latitude to select a station that has a charger; selecting it
		// must show imgCharge and lblCharge even though the opened station has none.
		Marker charging = (Marker) map.overlays.stream().filter(o -> ((Marker) o).getPosition().latitude == 30.270956).findFirst().get(); // 文三路维修站
		map.onMarkerClickListener.onMarkerClick(charging);
		assertTrue(d.findViewById(R.id.imgCharge).isShown() && d.findViewById(R.id.lblCharge).isShown());
	}

	@Test
	public void fixDetailShowsTheStationAndTheNearbyOnes() throws Exception {
		Activity d = detail(R.id.lllauch, 0);
		assertEquals("返回 | 文三路救援站 | 点图看大图 | 文三路救援站 | 西湖区文三路10号 | 杭州市西湖区文三路10号 | 营业时间： | 08:00-20:00"
				+ " | 1.36km | 拨打电话： | 0571-87650024 |", App.texts(d.getWindow().getDecorView()));
		BaiduMap map = map(d);
		assertEquals(8, map.overlays.size());
		assertEquals(30.2741, map.myLocationData.latitude, 1e-9);
		picture(d, R.id.imgLuachdetail, "文三路救援站");
		comeBack(d, 8);
		Intent qq = go(d, "学院路救援站", "com.tencent.map", R.id.tv_tengxun);
		assertTrue(qq.getData().toString().contains("&to=lat 30.29027, lng 120.16446&tocoord=30.29027,120.164461&"));
		picture(d, R.id.imgLuachdetail, "学院路救援站");
	}

	/** A station that the nearby answer does not hold (here one where the phone is): a tapped marker is chosen. */
	@Test
	public void aStationNotAmongTheNearbyOnesLetsAMarkerBeChosen() throws Exception {
		// Each list's static model gets the phone's own coordinates (30.2741, 120.1551), so the
		// detail opens a station that the nearby reply does not contain.
		ChargeStationModel charge = new ChargeStationModel();
		charge.setLat("30.2741");
		charge.setLng("120.1551");
		ChargeStationActivity.chargeStation = charge;
		LaucheModel fix = new LaucheModel();
		fix.setLat("30.2741");
		fix.setLng("120.1551");
		LauchStationActivity.laucheModel = fix;
		RepairStationModel repair = new RepairStationModel();
		repair.setLat("30.2741");
		repair.setLng("120.1551");
		repair.setHasCharger("无");
		MaintenanceStationActivity.repairModel = repair;
		for (Class<?> c : Arrays.asList(ChargeStationdetailActivity.class, LauchStationdetailActivity.class,
				MaintenanceStationdetailActivity.class)) {
			// Starts each detail directly, and it reads the static model set above.
			BaiduMap map = map(App.start(new Intent(RuntimeEnvironment.getApplication(), c)));
			Backend.waitFor(() -> map.overlays.size() > 0);
			Marker m = (Marker) map.overlays.get(0);
			map.onMarkerClickListener.onMarkerClick(m);
			// With no nearby entry matching the opened station, a single tap still selects the
			// first marker.
			assertEquals(R.drawable.map_location, m.icon.resourceId);
		}
	}

	@Test
	public void aBigPictureThatFailsToLoadSaysSo() throws Exception {
		// The big picture's request fails once, so PicActivity shows its toast instead of the
		// picture.
		Backend.failNext("fix-big.png");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PicActivity.class);
		i.putExtra("bigImgUrl", "http://api.service.example:70/lvbb-api/resources/images/fix-big.png");
		i.putExtra("name", "文三路救援站");
		App.start(i);
		Backend.waitFor(() -> "未找到该车辆图片".equals(ShadowToast.getTextOfLatestToast()));
	}
}
