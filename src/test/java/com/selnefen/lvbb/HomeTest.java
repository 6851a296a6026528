/*
 * Exercises the home tab under Robolectric against the local backend server, which is reset before
 * each test. Tests start either logged in through App.login or logged out through loggedOut, then
 * act on views. They check what the screen shows, which activity was started (through opened),
 * which popup is latest, and what the server holds afterwards (through row). title and tap handle
 * news rows; title first makes Robolectric populate the list's children so that rows can be read.
 */
package com.selnefen.lvbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import com.selnefen.lvbb.activity.ActivityMoney;
import com.selnefen.lvbb.activity.ChargeStationActivity;
import com.selnefen.lvbb.activity.LauchStationActivity;
import com.selnefen.lvbb.activity.LoginActivity;
import com.selnefen.lvbb.activity.MaintenanceStationActivity;
import com.selnefen.lvbb.activity.MessageActivity;
import com.selnefen.lvbb.activity.MyApplyPayInfoInsureActivity;
import com.selnefen.lvbb.activity.NewsDetail;
import com.selnefen.lvbb.activity.WebAppActivity;
import com.selnefen.lvbb.activity.WebViews;
import com.selnefen.lvbb.model.UserStatic;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab: banner ads, news, today's riding data and position, pull to refresh, red packets, tiles. */
@RunWith(LvbbTestRunner.class)
public class HomeTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	@Test
	public void bannerShowsItsPagesAndATapOpensThePageWithTheUserId() throws Exception {
		Activity home = App.login("13800000002", "222222");
		ViewPager pager = home.findViewById(R.id.image_slide_page);
		// Both the adapter and a laid-out page are needed, because the page's child view is
		// clicked below.
		Backend.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		// Three pages, and one indicator dot for each.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) home.findViewById(R.id.layout_circle_images)).getChildCount());
		ImageView page = (ImageView) pager.getChildAt(0);
		assertTrue(page.getDrawable() != null);
		page.performClick();
		// The tap only records the intent; the test reads it and never starts it.
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebAppActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("暖心驴宝宝", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").endsWith("activityId=1&userId=1002"));
	}

	@Test
	public void newsTabsListTheirTypeAndItemsOpenAsTheirLinkSays() throws Exception {
		// The news list loads without a login.
		Activity home = loggedOut();
		ListView list = home.findViewById(R.id.lvmain);
		Backend.waitFor(() -> title(list, 0).equals("【行业】电动自行车新国标征求意见稿发布"));
		tap(list, 0);
		Activity detail = App.next();
		assertTrue(detail instanceof NewsDetail);
		assertTrue(App.texts(detail.getWindow().getDecorView()).contains("新标准对整车质量"));
		// ll_newslvbb switches to the other news tab. Its first item has a link, so it opens in
		// WebViews, while the first tab's item opened NewsDetail.
		home.findViewById(R.id.ll_newslvbb).performClick();
		Backend.waitFor(() -> title(list, 0).equals("【资讯】驴宝宝防盗器全新升级"));
		tap(list, 0);
		Activity page = App.next();
		assertTrue(page instanceof WebViews);
		assertEquals("http://www.app-backend.example/lvbbwx/news?id=2", shadowOf((WebView) page.findViewById(R.id.webvi)).getLastLoadedUrl());
	}

	@Test
	public void newsWithAShortTitleAndNoLinkOpensItsDetail() throws Exception {
		// News kept in the "News" preferences from an earlier run. The failed fetch leaves this
		// kept item on screen, with a short title and no link, so the tap has to open the detail.
		app.getSharedPreferences("News", 0).edit().putString("News", "[{\"id\":\"20\",\"title\":\"通知\",\"content\":\"明日停机维护。\"}]").commit();
		Backend.failNext("news/typeNews"); // the list stays as it was kept
		Activity home = loggedOut();
		ListView list = home.findViewById(R.id.lvmain);
		Backend.waitFor(() -> title(list, 0).equals("通知"));
		tap(list, 0);
		Activity detail = App.next();
		assertTrue(detail instanceof NewsDetail);
		assertTrue(App.texts(detail.getWindow().getDecorView()).contains("明日停机维护。"));
	}

	@Test
	public void claimNewsOpensTheClaimScreenOfTheUsersClaimState() throws Exception {
		Activity home = App.login("13800000005", "555555");
		// Waits until the user's claim state has loaded, because the screen the claim news opens
		// depends on it.
		Backend.waitFor(() -> UserStatic.payStatus == 6);
		home.findViewById(R.id.ll_newslvbb).performClick();
		ListView list = home.findViewById(R.id.lvmain);
		Backend.waitFor(() -> title(list, 1).startsWith("【理赔】"));
		tap(list, 1);
		assertTrue(App.next() instanceof MyApplyPayInfoInsureActivity);
	}

	@Test
	public void ridingDataAndPositionOfTodayShow() throws Exception {
		Activity home = App.login("13800000002", "222222");
		TextView place = home.findViewById(R.id.tv_car_location);
		// The position shows with five decimals.
		Backend.waitFor(() -> place.getText().toString().equals("lat 30.27141, lng 120.16030"));
		Backend.waitFor(() -> text(home, R.id.lblMile).equals("2.42"));
		assertEquals("25", text(home, R.id.lblTime));
		assertEquals("正常", text(home, R.id.lblState));
	}

	@Test
	public void pullToRefreshReloadsTheData() throws Exception {
		Activity home = App.login("13800000002", "222222");
		TextView mile = home.findViewById(R.id.lblMile);
		Backend.waitFor(() -> mile.getText().toString().equals("2.42"));
		// Clearing the mileage first makes the later wait prove that the refresh set it again.
		mile.setText("");
		ViewGroup refresh = home.findViewById(R.id.refresh_view);
		pullDown(refresh);
		// 500 ms of clock runs the refresh's delayed work. The header, child 0, then shows the
		// success text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Backend.waitFor(() -> ((TextView) refresh.getChildAt(0)).getText().toString().equals("刷新成功"));
		Backend.waitFor(() -> mile.getText().toString().equals("2.42"));
	}

	@Test
	public void loggedOutHomeHidesTheRidingDataAndDoesNotRefresh() throws Exception {
		Activity home = loggedOut();
		assertEquals(View.GONE, home.findViewById(R.id.ll_data).getVisibility());
		ViewGroup refresh = home.findViewById(R.id.refresh_view);
		pullDown(refresh);
		// The header stays hidden, so no refresh started.
		assertEquals(View.GONE, refresh.getChildAt(0).getVisibility());
	}

	@Test
	public void abnormalStateIsClearedOnTheOwnersConfirmation() throws Exception {
		Activity splash = App.launchAs("13800000001", "111111");
		splash.findViewById(R.id.btnskip).performClick();
		Backend.waitFor(() -> splash.findViewById(R.id.llvehicleselect).getVisibility() == View.VISIBLE);
		((Spinner) splash.findViewById(R.id.spinnergroup_priority)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		splash.findViewById(R.id.btnsure).performClick();
		Activity home = App.next();
		Backend.waitFor(() -> text(home, R.id.lblState).equals("异常"));
		home.findViewById(R.id.lblState).performClick();
		// tbt_right confirms. The label changes at once, while the server update arrives later,
		// hence the wait for vhstatus 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.tbt_right).performClick();
		assertEquals("正常", text(home, R.id.lblState));
		Backend.waitFor(() -> row("vehicles", "2002").getInt("vhstatus") == 1);
	}

	@Test
	public void redPacketPopsUpAndOpensIntoTheWallet() throws Exception {
		App.login("13800000001", "111111");
		Backend.waitFor(() -> popup() != null && popup().isShowing());
		PopupWindow red = popup();
		red.getContentView().findViewById(R.id.img_ling).performClick();
		// Opening replaces the packet popup with a new one that shows the amount, so the latest
		// popup changes identity.
		Backend.waitFor(() -> popup() != red);
		assertFalse(red.isShowing());
		assertTrue(popup().isShowing());
		assertEquals("5.20", ((TextView) popup().getContentView().findViewById(R.id.moneysize)).getText().toString());
		// The packet is marked opened, and the amount went into wallet 7001.
		assertEquals(2, row("redPackets", "8002").getInt("status"));
		assertEquals(273.7, row("wallets", "7001").getDouble("balance"), 0.001);
	}

	@Test
	public void aPacketOpensOnlyOnce() throws Exception {
		App.login("13800000001", "111111");
		Backend.waitFor(() -> popup() != null && popup().isShowing());
		View open = popup().getContentView().findViewById(R.id.img_ling);
		open.performClick();
		// Two taps in a row. The second one gets the already-opened toast, and the balance ends at
		// the same 273.7 as after a single opening.
		open.performClick();
		Backend.waitFor(() -> "红包已领取".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(273.7, row("wallets", "7001").getDouble("balance"), 0.001);
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		Activity home = App.login("13800000002", "222222");
		assertEquals(LauchStationActivity.class.getName(), opened(home, R.id.lllauch));
		assertEquals(ChargeStationActivity.class.getName(), opened(home, R.id.llcharge));
		assertEquals(MaintenanceStationActivity.class.getName(), opened(home, R.id.llmaintenance));
		assertEquals(ActivityMoney.class.getName(), opened(home, R.id.llloss));
		// The message tile is tapped first, before ll_message is tapped.
		home.findViewById(R.id.llmessage).performClick();
		assertEquals(MessageActivity.class.getName(), opened(home, R.id.ll_message));
		home.findViewById(R.id.ll_location).performClick();
		// ll_location switches the lower part to the location view, which shows m_l_switch and
		// hides the news list.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.findViewById(R.id.m_l_switch).isShown());
		assertFalse(home.findViewById(R.id.lvmain).isShown());
	}

	@Test
	public void tilesNeedingLoginAskForItWhenLoggedOut() throws Exception {
		Activity home = loggedOut();
		assertEquals(ChargeStationActivity.class.getName(), opened(home, R.id.llcharge));
		home.findViewById(R.id.llmessage).performClick();
		home.findViewById(R.id.ll_message).performClick();
		assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("用户认证"));
		// No activity was started behind the login dialog.
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		home.findViewById(R.id.llloss).performClick();
		// Confirming the dialog starts LoginActivity and tells it which screen sent the user.
		ShadowDialog.getLatestDialog().findViewById(R.id.tbt_right).performClick();
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("IndexFragmentActivity", login.getStringExtra("from"));
	}

	@Test
	public void weChatSharesGoWithoutThumbnailWhenTheImageFails() throws Exception {
		Activity home = loggedOut();
		for (int id : new int[] { R.id.llwechatfriendcircle, R.id.llwechatfriend }) {
			// Each round fails the next fetch of the share image and counts the sent requests
			// first, so IWXAPI.sent.get(sent) is the request this round made.
			Backend.failNext("h1.png");
			int sent = IWXAPI.sent.size();
			home.findViewById(R.id.ll_share).performClick();
			popup().getContentView().findViewById(id).performClick();
			Backend.waitFor(() -> IWXAPI.sent.size() > sent);
			assertNull(IWXAPI.sent.get(sent).message.thumbData);
		}
	}

	@Test
	public void failedUpdateDownloadClosesItsProgressAndSaysSo() throws Exception {
		// The installed version name is set to 0.9 so that the update dialog appears.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		Activity home = App.login("13800000002", "222222");
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		Backend.failNext("lvbb-1.0.apk");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow progress = popup();
		Backend.waitFor(() -> !progress.isShowing());
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
		// Alpha back at 1 shows that the window dimming behind the progress was undone.
		assertEquals(1f, home.getWindow().getAttributes().alpha, 0);
	}

	/** The home screen of a user who has not logged in: guide seen, nobody stored, the landing ad skipped. */
	private Activity loggedOut() throws Exception {
		app.getSharedPreferences("guideactivity", 0).edit().putString("success", "success").commit();
		Activity splash = App.launch();
		UserStatic.userType = 0; // as in a new process
		splash.findViewById(R.id.btnskip).performClick();
		// After the skip, the next started activity is the home screen.
		return App.next();
	}

	private PopupWindow popup() {
		return shadowOf(app).getLatestPopupWindow();
	}

	private String opened(Activity home, int id) {
		home.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		// null when the click started no activity.
		return next == null ? null : next.getComponent().getClassName();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String title(ListView list, int i) {
		// populateItems lays out the list's rows so getChildAt can find them; a row not yet
		// present gives "".
		shadowOf(list).populateItems();
		View row = list.getChildCount() > i ? list.getChildAt(i) : null;
		return row == null ? "" : ((TextView) row.findViewById(R.id.lblTitle)).getText().toString();
	}

	private static void tap(ListView list, int i) {
		// The row's position and id are both passed as i.
		list.performItemClick(list.getChildAt(i), i, i);
	}

	/** A finger pulling the view down by 100 dp. */
	private static void pullDown(View v) {
		// 100 dp converted to pixels; at a density of 1.0 the drag is 100 px. Callers idle the
		// looper themselves afterwards.
		float d = 100 * v.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 10 + d, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10 + d, 0));
	}

	/**
	 * A linear search on the string id; it returns null when no row matches.
	 */
	private static JSONObject row(String table, String id) throws Exception {
		JSONArray rows = Backend.state().getJSONArray(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("id").equals(id)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}
}
