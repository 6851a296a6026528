/*
 * Drives the app's push and background paths under Robolectric against the local Backend. Each
 * test logs in through App or sends a push payload through PushManager.pushMessage or a receiver,
 * then checks notifications, started activities, receiver statics or the server's state. setUp
 * starts a fresh Backend before every test and clears the receiver's static MediaPlayer, so
 * ringing from one test cannot show up in the next. The helpers read the shadow
 * NotificationManager, the latest popup and the clientIds array that Backend.state() keeps per
 * user. heartbeatThreads counts scheduler threads so a test can see how many heartbeat schedules
 * are live.
 */
package com.selnefen.lvbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.selnefen.lvbb.Police.IndexPolice;
import com.selnefen.lvbb.activity.ApplyInfoActivity;
import com.selnefen.lvbb.activity.ExceptionSetActivity;
import com.selnefen.lvbb.activity.IndexFragmentActivity;
import com.selnefen.lvbb.activity.NewsDetail;
import com.selnefen.lvbb.activity.WebViews;
import com.selnefen.lvbb.bll.ClientIds;
import com.selnefen.lvbb.broadcastreceiver.PushDemoReceiver;
import com.selnefen.lvbb.broadcastreceiver.PushMessageReceiver;
import com.selnefen.lvbb.model.UserStatic;
import com.selnefen.lvbb.util.wight.SlideButton;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Push and background: client id, pushed news, alerts, claim states and red packets, heartbeat. */
@RunWith(LvbbTestRunner.class)
public class PushTest {
	/**
	 * The Application the activities run in, so the notifications, popups and package info read
	 * through its shadows are the ones the app itself used.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// The receiver keeps its player in a static field; without this reset a player left by an
		// earlier test would break the null check in the sound-off test.
		PushMessageReceiver.mediaPlayer = null; // as in a new process
		// Gives every data source an empty MediaInfo, so the shadow player has media info for
		// whatever source the alarm sound uses and can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
	}

	@Test
	public void ownerClientIdIsSentAndLogoutRemovesIt() throws Exception {
		Activity home = App.login("13800000002", "222222");
		String cid = new ClientIds(home).getClientId();
		assertFalse(cid.isEmpty());
		// Polls until the server holds exactly a one-element array with this device's id for user
		// 1002, since the id reaches the server after login returns.
		Backend.waitFor(() -> clientIds("1002").equals(new JSONArray().put(cid).toString()));
		// Opens the side menu through llmessage and then its exit entry; the logout button on the
		// next screen must leave the user's list as "[]".
		home.findViewById(R.id.llmessage).performClick();
		home.findViewById(R.id.tv_exit).performClick();
		App.next().findViewById(R.id.btnlogout).performClick();
		Backend.waitFor(() -> clientIds("1002").equals("[]"));
	}

	@Test
	public void ownerLeavingWithDoubleBackRemovesTheClientId() throws Exception {
		Activity home = App.login("13800000002", "222222");
		// Waits until some id is stored first; otherwise the "[]" check below could hold before
		// anything was sent and would prove nothing.
		Backend.waitFor(() -> !clientIds("1002").equals("[]"));
		App.leave(home);
		// Asserted straight after leave returns, with no waitFor, so the removal is complete by
		// then.
		assertEquals("[]", clientIds("1002"));
	}

	@Test
	public void policeClientIdIsSent() throws Exception {
		assertTrue(App.login("13900000003", "333333") instanceof IndexPolice);
		String cid = new ClientIds(app).getClientId();
		// The same ClientIds value as in the owner test, now expected under the police user 1003.
		Backend.waitFor(() -> clientIds("1003").equals(new JSONArray().put(cid).toString()));
	}

	@Test
	public void pushedNewsWithALinkOpensItsPage() throws Exception {
		// A news push (type 10001) with a non-empty linkurl: tapping the notification must open
		// WebViews and load that exact url.
		push("10001", "{\"title\":\"新国标\",\"content\":\"电动车新国标解读\",\"linkurl\":\"http://www.app-backend.example/news/7\"}");
		Notification n = latest();
		assertEquals("新国标", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		n.contentIntent.send();
		Activity web = App.next();
		assertTrue(web instanceof WebViews);
		assertEquals("http://www.app-backend.example/news/7", shadowOf((WebView) web.findViewById(R.id.webvi)).getLastLoadedUrl());
	}

	@Test
	public void pushedNewsWithoutALinkOpensNewsDetail() throws Exception {
		// With an empty linkurl the same tap opens NewsDetail instead, which shows the title and
		// the content (App.texts joins them with " | ").
		push("10001", "{\"title\":\"新国标\",\"content\":\"电动车新国标解读\",\"linkurl\":\"\"}");
		latest().contentIntent.send();
		Activity detail = App.next();
		assertTrue(detail instanceof NewsDetail);
		assertTrue(App.texts(detail.getWindow().getDecorView()).contains("新国标 | 电动车新国标解读"));
	}

	@Test
	public void pushedAlarmRingsVibratesMarksTheBikeAndOpensTheHome() throws Exception {
		Activity home = App.login("13800000002", "222222");
		TextView state = home.findViewById(R.id.lblState);
		// Waits for the server's normal state first, so the change to the alarm state is caused by
		// the push and not by a late reply.
		Backend.waitFor(() -> state.getText().toString().equals("正常"));
		// An alarm push (type 10005) carries msgTitle and msgContent rather than title and
		// content.
		push("10005", "{\"msgTitle\":\"震动报警\",\"msgContent\":\"您的车辆发生异常震动\"}");
		MediaPlayer ring = PushMessageReceiver.mediaPlayer;
		// The receiver's static player must have a data source and must be both playing and
		// looping.
		assertTrue(shadowOf(ring).getDataSource() != null && ring.isPlaying() && ring.isLooping());
		assertTrue(shadowOf(PushMessageReceiver.vibrator).isVibrating());
		assertEquals("异常", state.getText().toString());
		Notification n = latest();
		assertEquals("您的车辆发生异常震动", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		n.contentIntent.send();
		// Idles the main looper after send, so whatever the intent starts has been handled before
		// App.next reads it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(App.next() instanceof IndexFragmentActivity);
	}

	@Test
	public void alarmSoundSwitchedOffInTheSettingsDoesNotRing() throws Exception {
		Activity home = App.login("13800000002", "222222");
		Activity settings = App.start(new Intent(home, ExceptionSetActivity.class));
		((SlideButton) settings.findViewById(R.id.switch_1)).setChecked(false);
		// Turning switch_1 off opens a confirming dialog, and its tbt_right button applies the
		// change.
		ShadowDialog.getLatestDialog().findViewById(R.id.tbt_right).performClick();
		push("10002", "{\"msgTitle\":\"操作通知\",\"msgContent\":\"车辆已设防\"}");
		// With the sound off no player is ever made, so the field stays at the null set in setUp,
		// while vibration and the notification still happen.
		assertEquals(null, PushMessageReceiver.mediaPlayer);
		assertTrue(shadowOf(PushMessageReceiver.vibrator).isVibrating());
		assertEquals("车辆已设防", latest().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void pushedClaimStateIsKeptAndOpensTheClaimScreen() throws Exception {
		App.login("13800000002", "222222");
		push("10004", "{\"claimStatus\":\"3\",\"caseSn\":\"LP2016100009\"}");
		// claimStatus arrives as the string "3" and is kept in UserStatic.payStatus as the int 3.
		assertEquals(3, UserStatic.payStatus);
		latest().contentIntent.send();
		Activity claim = App.next();
		assertTrue(claim instanceof ApplyInfoActivity);
		String shown = App.texts(claim.getWindow().getDecorView());
		// The claim screen must show the state's word and the pushed caseSn; the joined text is
		// used as the failure message.
		assertTrue(shown, shown.contains("受理") && shown.contains("LP2016100009"));
	}

	@Test
	public void claimStateOutsideOneToNineIsKeptWithoutANotification() throws Exception {
		// No one is logged in here, yet status 10 is still stored in payStatus.
		push("10004", "{\"claimStatus\":\"10\",\"caseSn\":\"LP2016100009\"}");
		assertEquals(10, UserStatic.payStatus);
		// Builds the intent that PushDemoReceiver handles: action 10001 with the payload as bytes.
		// Status "0" is stored as well (payStatus becomes 0), and neither push leaves a
		// notification.
		Intent demo = new Intent().putExtra("action", 10001)
				.putExtra("payload", "{\"type\":\"10004\",\"mesgVaL\":{\"claimStatus\":\"0\"}}".getBytes());
		new PushDemoReceiver().onReceive(app, demo);
		assertEquals(0, UserStatic.payStatus);
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void pushedRedPacketNotifiesAndTheHomeTabLooksForIt() throws Exception {
		App.login("13800000001", "111111");
		// User 1001 gets a red-packet popup after login; it is closed with ll_close and checked as
		// gone before the push arrives.
		Backend.waitFor(() -> popup() != null && popup().isShowing());
		PopupWindow red = popup();
		red.getContentView().findViewById(R.id.ll_close).performClick();
		assertFalse(red.isShowing());
		// Here mesgVaL is a bare JSON string rather than an object; the title asserted below is
		// the part of it before the full-width comma.
		push("10006", "\"驴宝宝送您一个红包，快去领取吧\"");
		Notification n = latest();
		assertEquals("驴宝宝送您一个红包", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The push also makes the open home show that same popup window again.
		Backend.waitFor(() -> red.isShowing());
		n.contentIntent.send();
		assertTrue(App.next() instanceof IndexFragmentActivity);
		// popup() != red asks for a new PopupWindow from the newly opened home, not the earlier
		// one shown again.
		Backend.waitFor(() -> popup() != red && popup().isShowing()); // the home it opens looks for the red packet too
	}

	@Test
	public void heartbeatReachesTheServerAfterAConnectivityChange() throws Exception {
		App.login("13800000002", "222222");
		// Sets the device's ANDROID_ID, which becomes this device's key in the server's online
		// map.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Backend.waitFor(() -> Backend.state().getJSONObject("online").has("9774d56d682e549c"));
		// The heartbeat entry must carry the logged-in user's id, 1002.
		assertEquals("1002", Backend.state().getJSONObject("online").getJSONObject("9774d56d682e549c").getString("userId"));
	}

	@Test
	public void connectivityChangesLeaveOneHeartbeatScheduled() throws Exception {
		// Counts before the broadcasts, so scheduler threads left by earlier tests do not affect
		// the comparison.
		long before = heartbeatThreads();
		for (int i = 0; i < 3; i++) {
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Idles after each broadcast, so every receiver run has finished before the next one.
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(500); // each heartbeat's first run is over
		// Three connectivity changes must add exactly one waiting thread, so repeated changes do
		// not pile up schedules.
		Backend.waitFor(() -> heartbeatThreads() == before + 1);
	}

	@Test
	public void olderAppGetsTheUpdateNotification() throws Exception {
		// Marks the installed app as version 0.9, so login treats it as older and raises the
		// update notification.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		App.login("13800000002", "222222");
		Backend.waitFor(() -> !notifications().isEmpty());
		assertEquals("驴宝宝有新版本点击更新", latest().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void policeUpdateNotificationOpensThePoliceHomeWithItsList() throws Exception {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		App.login("13900000003", "333333");
		Backend.waitFor(() -> !notifications().isEmpty());
		// Starts the notification's saved intent directly rather than sending the PendingIntent,
		// so App.start creates and returns the activity that intent names.
		Activity home = App.start(shadowOf(latest().contentIntent).getSavedIntent());
		assertTrue(home instanceof IndexPolice);
		ViewGroup tabs = home.findViewById(R.id.index2);
		// index2 is filled after start; a visible first child shows that the police home loaded
		// its list.
		Backend.waitFor(() -> tabs.getChildCount() > 0 && tabs.getChildAt(0).getVisibility() == View.VISIBLE);
	}

	/**
	 * Wraps the type and the raw JSON value into the push payload and hands its bytes to
	 * pushMessage, then idles the main looper so work posted by the receiver has run. mesgVaL is
	 * inserted unquoted, so callers pass a JSON object or an already quoted string.
	 */
	private void push(String type, String mesgVaL) {
		PushManager.pushMessage(app, ("{\"type\":\"" + type + "\",\"mesgVaL\":" + mesgVaL + "}").getBytes());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Threads waiting for a scheduled task: each live heartbeat schedule keeps one. */
	private static long heartbeatThreads() {
		// Counts threads whose stack mentions DelayedWorkQueue, the queue an idle
		// ScheduledThreadPoolExecutor worker waits on. Arrays.toString joins the frames so the
		// name is found anywhere in the stack. Such threads from other schedulers count too, which
		// is why callers compare against an earlier count.
		return Thread.getAllStackTraces().values().stream().filter(t -> Arrays.toString(t).contains("DelayedWorkQueue")).count();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Notification latest() {
		List<Notification> all = notifications();
		// get(-1) throws IndexOutOfBoundsException when nothing was posted, so callers first wait
		// for, or expect, at least one notification.
		return all.get(all.size() - 1);
	}

	private PopupWindow popup() {
		// Null until the app has shown any popup; the callers check for null before isShowing.
		return shadowOf(app).getLatestPopupWindow();
	}

	/**
	 * Looks the user up by id in the server state's users array and returns that user's clientIds
	 * as JSON text, for example a one-element array or "[]". It returns null when no user has that
	 * id, and a caller's equals on the result would then throw a NullPointerException.
	 */
	private static String clientIds(String userId) throws Exception {
		JSONArray users = Backend.state().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			if (u.getString("id").equals(userId)) {
				return u.getJSONArray("clientIds").toString();
			}
		}
		return null;
	}
}
