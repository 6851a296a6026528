/*
 * Drives the police side of the app under Robolectric against the backend stub. It covers the
 * two-tab home (all open cases and the officer's tracked cases), the new-loss banner, pull refresh
 * and its failure, tracking from the list and from the map screen, and closing a case with place,
 * note and photos. Most tests log in, pick a tab with tab(), wait for a row count with rows() and
 * find a row by its text with row(). They then check both the views and the backend's JSON state
 * through user() and kase(). The local waitFor advances the main looper on each poll so delayed
 * posts run, and open() turns the latest started intent into a live activity. Gallery serves the
 * photo picker and the camera in the close flow.
 */
package com.selnefen.lvbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.igexin.sdk.PushManager;
import com.selnefen.lvbb.Police.IndexPolice;
import com.selnefen.lvbb.Police.PoliceResult;
import com.selnefen.lvbb.Police.TrackMain;
import com.selnefen.lvbb.application.SystemApplication;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.GetDataByPostTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Police: case list, new cases, tracked cases, tracking a case, closing it (as officer 1003). */
@RunWith(LvbbTestRunner.class)
public class PoliceTest {
	/**
	 * One image on disk serves as every picked or shot photo. The path is absolute because it is
	 * copied into camera output files and returned from Gallery's query.
	 */
	private static final String PHOTO = new File("stubs/backend/images/v2001-1.png").getAbsolutePath();

	@Before
	public void setUp() throws Exception {
		Backend.start();
		SystemApplication.last_time = 0; // as in a fresh process
	}

	@Test
	public void homeHasTwoTabsAMenuAndADoubleBackUnregistersAndLeaves() throws Exception {
		Activity home = App.login("13900000003", "333333");
		assertTrue(home instanceof IndexPolice);
		// Login registers a push client id with the backend asynchronously, so the count is
		// polled. Leaving must remove it again.
		waitFor(() -> user("1003").getJSONArray("clientIds").length() == 1);
		// The tracked tab holds one case and the all-cases tab two.
		row(rows(tab(home, R.id.text_ind2), 1), "陈强 2004");
		rows(tab(home, R.id.text_ind1), 2);
		home.findViewById(R.id.im_menu).performClick();
		assertTrue(App.texts(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).contains("警务版"));
		// Cleared so that only calls made while leaving are checked.
		PushManager.calls.clear();
		// App.leave is expected to press back twice: the first press only toasts, the second
		// finishes, stops the push service and drops the client id.
		App.leave(home);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(home.isFinishing());
		assertTrue(PushManager.calls.contains("stopService"));
		assertEquals(0, user("1003").getJSONArray("clientIds").length());
	}

	@Test
	public void allCasesShowOwnerPlacePlateAgeAndDistanceFromMyFix() throws Exception {
		System.setProperty("location.lat", "30.254337"); // where bike 2005 was last seen
		System.setProperty("location.lng", "120.187345");
		Activity home = App.login("13900000003", "333333");
		ListView list = rows(tab(home, R.id.text_ind1), 2);
		// Putting the fix on the bike's last position makes the distance read exactly 0.0 km. The
		// age pattern accepts either of two day counts because it depends on the current time.
		assertTrue(App.texts(row(list, "刘洋")).matches("刘洋 浙A·9C110 \\| 浙江省杭州市下城区体育场路218号 \\| 台铃  银色 \\| [67]天前 \\| 距离 0.0 km \\| 跟踪 \\|"));
		assertFalse(App.texts(list).contains("浙A·2H503")); // the case I track
		// The fix is also reported to the backend as the officer's location.
		assertEquals(30.254337, user("1003").getJSONObject("location").getDouble("lat"), 1e-9);
		TextView banner = home.findViewById(R.id.tv_newlose);
		// The banner counts the open cases as new. Clicking it hides it.
		waitFor(() -> "3辆新的电动车报失".equals(banner.getText().toString()));
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void pullToRefreshShowsANewCaseAndTheBannerCountsItAlone() throws Exception {
		Activity home = App.login("13900000003", "333333");
		ListView list = rows(tab(home, R.id.text_ind1), 2);
		// last_time becomes nonzero once the first load records it. After that the banner counts
		// only cases added later, so the one posted case shows as 1.
		waitFor(() -> SystemApplication.last_time != 0);
		// Reports vehicle 2003 missing as another user's app would, giving the refresh a third
		// case.
		post("missing/addMissing", "vehicle_id,2003", "address,杭州市学院路77号", "miss_time,2026-01-02", "claim_address,西湖派出所", "claim_time,2026-01-02");
		pull(list.getParent());
		rows(list, 3);
		TextView banner = home.findViewById(R.id.tv_newlose);
		waitFor(() -> "1辆新的电动车报失".equals(banner.getText().toString()));
	}

	@Test
	public void aRefreshTheServerFailsShowsTheErrorNotTheOldList() throws Exception {
		Activity home = App.login("13900000003", "333333");
		ListView list = rows(tab(home, R.id.text_ind1), 2);
		// Only the refresh request fails. The list's container must then show the error prompt
		// instead of keeping the old rows.
		Backend.failNext("case/list");
		pull(list.getParent());
		TextView prompt = ((View) list.getParent().getParent()).findViewById(R.id.loading_prompt_text);
		waitFor(() -> prompt.isShown() && "显示网络出错信息!".equals(prompt.getText().toString()));
	}

	@Test
	public void theOwnerHomesPoliceTabAsksAGuestToLogInAndShowsAnOwnerTheOpenCases() throws Exception {
		// Stores the guide-seen flag before launch, so the first screen offers the skip button
		// used next.
		RuntimeEnvironment.getApplication().getSharedPreferences("guideactivity", 0).edit().putString("success", "success").commit();
		App.launch().findViewById(R.id.btnskip).performClick();
		Activity guest = App.next();
		UserStatic.userType = 0; // as in a fresh process
		UserStatic.userid = "";
		guest.findViewById(R.id.rlPolic).performClick();
		// Lets the tap's posted work run so the login dialog exists before it is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tbt_right).isShown()); // the login dialog
		Activity home = App.login("13800000002", "222222");
		// An owner's police tab lists all three open cases and shows the same banner count as an
		// officer's home.
		rows(tab(home, R.id.rlPolic), 3);
		TextView banner = home.findViewById(R.id.tv_newlose);
		waitFor(() -> "3辆新的电动车报失".equals(banner.getText().toString()));
	}

	@Test
	public void olderAppDownloadsTheUpdateOnThePoliceHome() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A versionName lower than the one the backend advertises makes login offer the update
		// dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		App.login("13900000003", "333333");
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		App.download(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anUpdateDownloadTheServerLacksClosesItsProgress() throws Exception {
		IndexPolice home = (IndexPolice) App.login("13900000003", "333333");
		// Points the update at a file the backend does not have. After the positive button starts
		// the download, the progress popup must close once it fails.
		home.showUpdateDialog(Backend.state().getJSONObject("appVersion").getString("download_url").replace("lvbb-1.0.apk", "none.apk"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow progress = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void noOpenCaseShowsTheEmptyView() throws Exception {
		// With vehicle 2006's case cancelled, officer 1004 has no untracked open case, so the
		// empty view shows over an adapter with zero rows.
		post("missing/cancle", "vehicle_id,2006"); // the only case officer 1004 does not track
		Activity home = App.login("13900000004", "444444");
		View list = tab(home, R.id.text_ind1);
		View empty = ((View) list.getParent().getParent()).findViewById(R.id.loading_empty_prompt_linear);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) list).getAdapter().getCount());
	}

	@Test
	public void trackingARowMovesItToMyTrackedCases() throws Exception {
		Activity home = App.login("13900000003", "333333");
		rows(tab(home, R.id.text_ind2), 1);
		ListView all = rows(tab(home, R.id.text_ind1), 2);
		// Tracking removes the row from the all-cases list (2 to 1), records officer 1003 as
		// tracker on case 3003, and grows the tracked tab to 2.
		row(all, "周敏").findViewById(R.id.tv_track).performClick();
		rows(all, 1);
		assertTrue(kase(3003).getJSONObject("trackers").has("1003"));
		ListView mine = rows(tab(home, R.id.text_ind2), 2);
		View row = row(mine, "周敏");
		// Distance and relative age vary, so the pattern allows any distance and an age of just
		// now or some seconds or minutes.
		assertTrue(App.texts(row).matches("周敏 2006 \\| 浙江省杭州市西湖区天目山路148号 距我： [0-9.]+ km \\| 小刀  浙A·6D352 \\| (刚刚|\\d+[sm]前) \\|"));
		assertEquals(1, ((ViewGroup) row.findViewById(R.id.tv_add_police_cricle)).getChildCount());
		assertEquals(2, ((ViewGroup) row(mine, "陈强").findViewById(R.id.tv_add_police_cricle)).getChildCount());
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.index2)).getChildCount()); // the refreshed tab replaced the old one
	}

	@Test
	public void twoRowsTrackedAtOnceBothLeaveTheList() throws Exception {
		Activity home = App.login("13900000003", "333333");
		ListView all = rows(tab(home, R.id.text_ind1), 2);
		shadowOf(all).populateItems();
		// getHeaderViewsCount skips header rows, so these indexes point at the first two data
		// rows. Both clicks go out before either reply is handled, and each must still remove its
		// own row.
		all.getChildAt(all.getHeaderViewsCount()).findViewById(R.id.tv_track).performClick();
		all.getChildAt(all.getHeaderViewsCount() + 1).findViewById(R.id.tv_track).performClick();
		rows(all, 0);
		assertTrue(kase(3002).getJSONObject("trackers").has("1003"));
		assertTrue(kase(3003).getJSONObject("trackers").has("1003"));
	}

	@Test
	public void trackingMapShowsTheCaseAndJoinsAndLeavesIt() throws Exception {
		Activity home = App.login("13900000003", "333333");
		// item_back starts TrackMain, which open() then builds from the started intent.
		row(rows(tab(home, R.id.text_ind1), 2), "刘洋").findViewById(R.id.item_back).performClick();
		ActivityController<TrackMain> c = open(TrackMain.class);
		TrackMain map = c.get();
		assertEquals("浙A·9C110", ((TextView) map.findViewById(R.id.tv_lvbbid)).getText().toString());
		BaiduMap bm = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		// Waits for each marker icon at its exact coordinates, plus the loaded photo. at()
		// compares doubles exactly, so these values must match the backend data digit for digit.
		waitFor(() -> at(bm, R.drawable.iconplace, 30.2741, 120.1551) && at(bm, R.drawable.icon_marka, 30.254337, 120.187345)
				&& at(bm, R.drawable.polic_marker, 30.2868, 120.1622) && ((ImageView) map.findViewById(R.id.im_showpic)).getDrawable() != null);
		map.findViewById(R.id.tv_info).performClick();
		View owner = popup();
		waitFor(() -> App.texts(owner).matches(".*刘洋 .*13800000006 .*浙江省杭州市下城区体育场路218号.*"));
		map.findViewById(R.id.tv_loseinfo).performClick();
		View theft = popup();
		waitFor(() -> App.texts(theft).matches(".*体育场路218号 .*\\S+ 00:00:00 .*体育场路218号 .*\\S+ 00:00:00 .*"));
		TextView track = map.findViewById(R.id.tv_track);
		track.performClick();
		// Once tracking succeeds the label switches to the end text and the officer is stored as a
		// tracker.
		waitFor(() -> "结束".equals(track.getText().toString()));
		assertTrue(kase(3002).getJSONObject("trackers").has("1003"));
		bm.setMapStatus(MapStatusUpdateFactory.zoomTo(15f)); // the officer zooms out
		// The lifecycle replay must keep both the tracking label and the zoom the officer chose.
		c.pause().stop().restart().start().resume(); // back from the dialer
		assertEquals("结束", track.getText().toString());
		assertEquals(15f, bm.status.zoom, 0f);
		track.performClick();
		// Ending opens a popup. Its cancel-track button restores the track label and removes the
		// tracker.
		popup().findViewById(R.id.bu_cacle_track).performClick();
		waitFor(() -> "追踪".equals(track.getText().toString()));
		assertFalse(kase(3002).getJSONObject("trackers").has("1003"));
	}

	@Test
	public void anOwnerInfoTheServerFailsCanBeAskedAgain() throws Exception {
		Activity home = App.login("13900000003", "333333");
		row(rows(tab(home, R.id.text_ind1), 2), "刘洋").findViewById(R.id.item_back).performClick();
		TrackMain map = open(TrackMain.class).get();
		// Only the first owner-info request fails, so the second tap fetches again and the popup
		// fills.
		Backend.failNext("missing/ownerInfo");
		map.findViewById(R.id.tv_info).performClick();
		map.findViewById(R.id.tv_info).performClick();
		View owner = popup();
		waitFor(() -> App.texts(owner).contains("13800000006"));
	}

	@Test
	public void closingACaseSendsPlaceNoteAndEveryPhoto() throws Exception {
		// Registers Gallery under the media authority, so picker results and file lookups resolve
		// inside the test.
		Robolectric.setupContentProvider(Gallery.class, "media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // an SD card for the camera
		Activity home = App.login("13900000003", "333333");
		ListView mine = rows(tab(home, R.id.text_ind2), 1);
		row(mine, "陈强").findViewById(R.id.item_back).performClick();
		TrackMain map = open(TrackMain.class).get();
		map.findViewById(R.id.tv_loseinfo).performClick();
		View theft = popup();
		waitFor(() -> App.texts(theft).contains("杭州市公安局上城分局"));
		map.findViewById(R.id.tv_track).performClick();
		popup().findViewById(R.id.bu_edd).performClick();
		ActivityController<PoliceResult> c = open(PoliceResult.class);
		PoliceResult close = c.get();
		// The close screen shows plate, claim place, claim time and a lost duration of 20 or 21
		// days, which depends on the current time.
		assertTrue(App.texts(close.getWindow().getDecorView()).matches(".*浙A·2H503 \\| 报失地点 \\| 杭州市公安局上城分局 \\| 报失时间 \\| \\S+ 00:00:00 \\| 丢失时长 \\| 2[01]天 \\|.*"));
		TextView place = close.findViewById(R.id.tv_find_adress);
		// The found place starts as coordinates from the location fix and is overwritten next.
		waitFor(() -> place.getText().toString().startsWith("lat 30.27410"));
		String found = ((TextView) close.findViewById(R.id.tv_find_time)).getText().toString();
		place.setText("杭州市文三路100号,北门");
		((TextView) close.findViewById(R.id.ed_beizhu)).setText("车已归还车主");
		GridView grid = close.findViewById(R.id.gridView1);
		// Adds three photos, alternating the two choices of the picker dialog. When the intent
		// asks for EXTRA_OUTPUT, PHOTO is copied to that file and the result carries no data.
		// Otherwise the result carries a media content URI that Gallery resolves to PHOTO.
		for (int tile : new int[] {R.id.tbt_left, R.id.tbt_right, R.id.tbt_left}) {
			grid.performItemClick(null, 0, 0);
			ShadowDialog.getLatestDialog().findViewById(tile).performClick();
			Intent shot = shadowOf(close).getNextStartedActivityForResult().intent;
			if (shot.hasExtra(MediaStore.EXTRA_OUTPUT)) {
				Files.copy(new File(PHOTO).toPath(), new File((shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class)).getPath()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			}
			shadowOf(close).receiveResult(shot, Activity.RESULT_OK, shot.hasExtra(MediaStore.EXTRA_OUTPUT) ? null
					: new Intent().setData(Uri.parse("content://media/external/images/media/1")));
			// A lifecycle replay after each result, as after returning from the camera, checks
			// that the typed place and found time survive.
			c.pause().stop().restart().start().resume();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("杭州市文三路100号,北门", place.getText().toString());
		assertEquals(found, ((TextView) close.findViewById(R.id.tv_find_time)).getText().toString());
		// The adapter holds the three photos plus one more tile, so deleting position 3 leaves a
		// count of 3 and the backend later receives 2 images.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 3, 3);
		assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否删除图片"));
		ShadowDialog.getLatestDialog().findViewById(R.id.tbt_right).performClick();
		assertEquals(3, grid.getAdapter().getCount());
		close.findViewById(R.id.bu_ok).performClick();
		waitFor(close::isFinishing);
		JSONObject closed = kase(3001);
		assertEquals(1, closed.getInt("caseStatus"));
		assertEquals("杭州市文三路100号,北门", closed.getString("closedAddress"));
		assertEquals("车已归还车主", closed.getString("caseRecord"));
		assertEquals(2, closed.getJSONArray("images").length());
		// The closed case leaves the tracked list, so a refresh shows the empty view.
		pull(mine.getParent());
		View empty = ((View) mine.getParent().getParent()).findViewById(R.id.loading_empty_prompt_linear);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void anEmptyFoundPlaceIsRefusedBeforeAnyCall() throws Exception {
		App.login("13900000003", "333333");
		// Started directly with the extras PoliceResult reads, without going through the map.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoliceResult.class).putExtra("case_id", "3001")
				.putExtra("claimTime", "2026-01-02 09:30").putExtra("claimAddress", "解放路128号").putExtra("plateNumber", "浙A·2H503");
		Activity close = App.start(intent);
		TextView place = close.findViewById(R.id.tv_find_adress);
		waitFor(() -> place.getText().length() > 0);
		// Clears the place after the fix has filled it. Submitting must stop at the toast, finish
		// nothing and leave the case status at 0.
		place.setText("");
		close.findViewById(R.id.bu_ok).performClick();
		assertEquals("请填写结案地址", ShadowToast.getTextOfLatestToast());
		assertFalse(close.isFinishing());
		assertEquals(0, kase(3001).getInt("caseStatus"));
	}

	@Test
	public void aCloseScreenLeftBeforeItsFixStopsLocating() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoliceResult.class).putExtra("case_id", "3001");
		// Destroyed before any fix arrives. Idling afterwards must not fill the place, so the
		// field stays empty.
		ActivityController<PoliceResult> c = Robolectric.buildActivity(PoliceResult.class, intent).create().start().resume();
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", ((TextView) c.get().findViewById(R.id.tv_find_adress)).getText().toString());
	}

	/** The media store, as the gallery and camera need it: a picked picture is PHOTO; a file scans as itself. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			c.addRow(new Object[] {PHOTO});
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** Waits as Backend.waitFor does, letting the app's delayed posts fall due as well. */
	private static void waitFor(Callable<Boolean> c) throws Exception {
		// Each poll first advances the main looper clock by 100 ms so posted delayed tasks fall
		// due, then checks the condition.
		Backend.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return c.call();
		});
	}

	/** Taps a tab of the police home (or the owner home's 警务 tab) and gives the list of the tab then shown. */
	private static ListView tab(Activity home, int tab) throws Exception {
		home.findViewById(tab).performClick();
		// The police home keeps its tab views under index2 and the owner home under rlContainer.
		ViewGroup tabs = home.findViewById(home instanceof IndexPolice ? R.id.index2 : R.id.rlContainer);
		View[] shown = new View[1];
		waitFor(() -> {
			for (int i = 0; i < tabs.getChildCount(); i++) {
				// If several children are visible, the last one wins. A one-element array is used
				// because the lambda cannot assign a local.
				shown[0] = tabs.getChildAt(i).getVisibility() == View.VISIBLE ? tabs.getChildAt(i) : shown[0];
			}
			return shown[0] != null;
		});
		return shown[0].findViewById(R.id.pulldown_listview);
	}

	/** Waits until the list shows this many rows. */
	private static ListView rows(ListView list, int n) throws Exception {
		// Footer rows are subtracted so a load-more footer is not counted as a case.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == n);
		return list;
	}

	private static View row(ListView list, String text) {
		// Lays out the rows first so getChildAt returns views. If no row matches, it fails with
		// the list's whole text.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (App.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not in " + App.texts(list));
	}

	/** Pulls a pull-to-refresh view down far enough and lets go. */
	private static void pull(Object view) {
		// Presses at y 0, moves to 500 and releases there, a 500-pixel pull with x fixed at 10.
		int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}};
		for (int[] m : moves) {
			((View) view).dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 10, m[1], 0));
		}
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> cls) throws Exception {
		Intent[] started = new Intent[1];
		// Polls for the next started intent and fails if it targets another class. The built
		// activity is set up with that intent's extras.
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(cls, started[0]).setup();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Whether the map holds a marker with this icon at this point. */
	private static boolean at(BaiduMap map, int icon, double lat, double lng) {
		// Coordinates are compared with exact double equality.
		for (Overlay o : map.overlays) {
			if (o instanceof Marker && ((Marker) o).icon.resourceId == icon && ((Marker) o).getPosition().latitude == lat
					&& ((Marker) o).getPosition().longitude == lng) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject user(String id) throws Exception {
		return find(Backend.state().getJSONArray("users"), id);
	}

	private static JSONObject kase(int id) throws Exception {
		return find(Backend.state().getJSONArray("cases"), id + "");
	}

	/**
	 * Ids are compared as strings, which is why kase converts its int. A missing id fails with
	 * that id.
	 */
	private static JSONObject find(JSONArray rows, String id) throws Exception {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("id").equals(id)) {
				return rows.getJSONObject(i);
			}
		}
		throw new AssertionError(id);
	}

	/** Posts to the backend as another user's app would (test data). */
	private static void post(String path, String... fields) throws Exception {
		// params holds the endpoint URL ending in "?", followed by the fields unchanged. The call
		// must answer with status 0.
		String[] params = new String[fields.length + 1];
		params[0] = "http://api.service.example:70/lvbb-api/" + path + "?";
		System.arraycopy(fields, 0, params, 1, fields.length);
		assertEquals(0, new JSONObject(new GetDataByPostTask(null, null).sendData(params)).getInt("status"));
	}
}
