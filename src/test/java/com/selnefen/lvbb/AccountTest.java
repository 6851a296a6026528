/*
 * Drives the app's account screens end to end under Robolectric. Each test reaches a screen by
 * clicking through real activities, types into fields and presses buttons. It then checks the
 * toasts, the next started activity, the shared preferences and the server-side rows that
 * Backend.state exposes. Backend.waitFor polls until background replies land. Backend.failNext
 * makes one named request fail, which exercises the error paths. Tests that expect a toast reset
 * ShadowToast before the action that should raise it.
 */
package com.selnefen.lvbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnefen.lvbb.Police.IndexPolice;
import com.selnefen.lvbb.activity.*;
import com.selnefen.lvbb.model.UserStatic;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Account: log in and out, passwords, the my tab, user info, settings, about, web pages, version check. */
@RunWith(LvbbTestRunner.class)
public class AccountTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
	}

	private static SharedPreferences prefs(String name) {
		// Mode 0 is MODE_PRIVATE; the names are the app's own preference files, which the tests
		// both write to and check.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	/** The login screen as a logged-out user reaches it: the my tab's "login required" dialog. */
	private static Activity loginScreen() throws Exception {
		// Written before launch so that the launched screen has the skip button leading to the
		// home screen.
		prefs("guideactivity").edit().putString("success", "success").commit();
		App.launch().findViewById(R.id.btnskip).performClick();
		Activity home = App.next();
		UserStatic.setUserType(0); // as in a fresh process (an earlier test's late Splash work may have set it)
		home.findViewById(R.id.rlMy).performClick();
		// tbt_right is the dialog's confirm button, and it starts the login activity that App.next
		// returns.
		ShadowDialog.getLatestDialog().findViewById(R.id.tbt_right).performClick();
		return App.next();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void login(Activity login, String phone, String password) {
		type(login, R.id.edtAccount, phone);
		type(login, R.id.edtPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
	}

	/** The first toast shown since the last ShadowToast.reset(). */
	private static String toast() throws Exception {
		// Waits because the toast comes after a background reply; without the reset beforehand, an
		// earlier toast would end the wait at once and be returned.
		Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The stand-in's row of a table whose key has the value. */
	private static JSONObject row(String table, String key, String value) throws Exception {
		JSONArray rows = Backend.state().getJSONArray(table);
		// A linear scan with no bound: when no row matches, getJSONObject throws once i passes the
		// end, which fails the test.
		for (int i = 0;; i++) {
			if (rows.getJSONObject(i).getString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
	}

	private static JSONObject user(String phone) throws Exception {
		return row("users", "phone", phone);
	}

	/** The my tab of a logged-in owner (one vehicle). */
	private static Activity myTab() throws Exception {
		Activity home = App.login("13800000002", "222222");
		home.findViewById(R.id.rlMy).performClick();
		// Runs the main-thread work that the tab click posted, so the tab's views are filled
		// before the test reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static Activity click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return App.next();
	}

	private static Intent started() {
		// getNextStartedActivity removes the intent it returns, so successive calls see successive
		// starts and return null when no more are queued.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void ownerWithOneVehicleLogsInFromTheDialog() throws Exception {
		Activity login = loginScreen();
		// The from extra shows which screen opened login; this path must mark the home screen.
		assertEquals("IndexFragmentActivity", login.getIntent().getStringExtra("from"));
		login(login, "13800000002", "222222");
		assertTrue(App.next() instanceof IndexFragmentActivity);
		assertEquals(1, UserStatic.userType);
		assertEquals("2003", UserStatic.DEVICE_ID);
		// The stored credential must be exactly this JSON so that a later start can log in again
		// on its own.
		assertEquals("{\"phone\":\"13800000002\",\"pwd\":\"222222\"}", prefs("user").getString("user", ""));
		assertFalse(Backend.cleartext("user/login"));
		// Tags the login log check: no DataService log line may contain the phone number.
		assertTrue(ShadowLog.getLogsForTag("DataService").stream().noneMatch(l -> l.msg.contains("13800000002"))); // no reply logged
	}

	@Test
	public void failedLoginClosesItsProgress() throws Exception {
		Activity login = loginScreen();
		// Only the next login request fails; the toast must appear and the progress dialog must
		// already be closed.
		Backend.failNext("user/login");
		ShadowToast.reset();
		login(login, "13800000002", "222222");
		assertEquals("登录出错，请稍后再试", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void ownerWithSeveralVehiclesChoosesOneAndIsNoLongerLoggedOut() throws Exception {
		Activity login = loginScreen();
		// Puts the logged-out marker in place first, so the final assertion shows that a
		// successful login clears it.
		prefs("isLogin").edit().putString("isLogin", "我点击了退出登录").commit();
		login(login, "13800000001", "111111");
		// This owner has several vehicles, so login waits on the selection panel; confirming keeps
		// the default choice, whose device id is checked after.
		Backend.waitFor(() -> login.findViewById(R.id.llvehicleselect).getVisibility() == View.VISIBLE);
		login.findViewById(R.id.btnsure).performClick();
		assertTrue(App.next() instanceof IndexFragmentActivity);
		assertEquals("2002", UserStatic.DEVICE_ID);
		assertEquals("", prefs("isLogin").getString("isLogin", ""));
	}

	@Test
	public void policeUserGoesToThePoliceHomeAndIsNoLongerLoggedOut() throws Exception {
		Activity login = loginScreen();
		prefs("isLogin").edit().putString("isLogin", "我点击了退出登录").commit();
		login(login, "13900000004", "444444");
		assertTrue(App.next() instanceof IndexPolice);
		assertEquals("", prefs("isLogin").getString("isLogin", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		Activity login = loginScreen();
		ShadowToast.reset();
		login(login, "13800000002", "000000");
		// The toast text comes from the server's reply, and the login screen stays open for
		// another try.
		assertEquals("密码错误", toast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void illFormedPhoneIsRefusedBeforeAnyCall() throws Exception {
		Activity login = loginScreen();
		login(login, "1380000000", "222222");
		// Read without waiting because the phone check runs before any request. The latest dialog
		// is still the earlier prompt from loginScreen, so the test checks its type rather than
		// null.
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	/** The forgotten-password screen from the login screen, with an SMS code sent. */
	private static Activity forgetWithCode() throws Exception {
		Activity login = loginScreen();
		type(login, R.id.edtAccount, "13800000002");
		Activity forget = click(login, R.id.refopassword);
		// The phone typed on the login screen must carry over to the forgotten-password screen.
		assertEquals("13800000002", ((TextView) forget.findViewById(R.id.ed_phone)).getText().toString());
		ShadowToast.reset();
		forget.findViewById(R.id.tv_que).performClick();
		assertEquals("发送成功", toast());
		return forget;
	}

	private static void reset(Activity forget, String code, String pwd) {
		type(forget, R.id.ed_yzm, code);
		type(forget, R.id.edtnewpwd, pwd);
		type(forget, R.id.edtnewsurepwd, pwd);
		ShadowToast.reset();
		forget.findViewById(R.id.btnOk).performClick();
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		Activity forget = forgetWithCode();
		// The valid code is read from the server's smsCodes entry for the phone, which the send
		// step just filled.
		reset(forget, Backend.state().getJSONObject("smsCodes").getString("13800000002"), "654321");
		Backend.waitFor(forget::isFinishing);
		assertEquals("654321", user("13800000002").getString("password"));
		assertFalse(Backend.cleartext("user/resetPassword"));
		assertTrue(App.login("13800000002", "654321") instanceof IndexFragmentActivity);
	}

	@Test
	public void wrongSmsCodeIsRefused() throws Exception {
		Activity forget = forgetWithCode();
		String code = Backend.state().getJSONObject("smsCodes").getString("13800000002");
		// Picks a code that surely differs from the real one, whatever value the server generated.
		reset(forget, code.equals("000000") ? "000001" : "000000", "654321");
		assertEquals("验证码错误", toast());
		assertEquals("222222", user("13800000002").getString("password"));
	}

	/**
	 * One password screen serves both the login password and the pay password, chosen by which
	 * settings entry is clicked.
	 */
	private static Activity alterPwd(int entry, String old, String pwd) throws Exception {
		Activity set = click(myTab(), R.id.lluserset);
		Activity alter = click(set, entry);
		type(alter, R.id.edtoldpwd, old);
		type(alter, R.id.edtnewpwd, pwd);
		type(alter, R.id.edtnewsurepwd, pwd);
		ShadowToast.reset();
		alter.findViewById(R.id.btnOk).performClick();
		return alter;
	}

	@Test
	public void loginPasswordIsChangedAndStoredForAutoLogin() throws Exception {
		Activity alter = alterPwd(R.id.llalterpwd, "222222", "654321");
		Backend.waitFor(alter::isFinishing);
		assertEquals("654321", user("13800000002").getString("password"));
		// After a change, the saved credential must hold the new password, or the next automatic
		// login would fail.
		assertEquals("{\"phone\":\"13800000002\",\"pwd\":\"654321\"}", prefs("user").getString("user", ""));
		assertFalse(Backend.cleartext("user/modifyPassword"));
	}

	@Test
	public void payPasswordIsChanged() throws Exception {
		Activity alter = alterPwd(R.id.ll_chagepayapass, "123456", "654321");
		assertEquals("修改支付密码", ((TextView) alter.findViewById(R.id.tv_text_centent)).getText().toString());
		Backend.waitFor(alter::isFinishing);
		// The pay password lives on the wallets row for this user's id, not on the users row.
		assertEquals("654321", row("wallets", "userId", "1002").getString("payPassword"));
		assertFalse(Backend.cleartext("wallet/changePaypwd"));
	}

	@Test
	public void wrongOldPasswordIsRefused() throws Exception {
		Activity alter = alterPwd(R.id.llalterpwd, "000000", "654321");
		assertEquals("原密码错误", toast());
		assertEquals("222222", user("13800000002").getString("password"));
	}

	@Test
	public void myTabShowsTheUserAndOpensEachEntry() throws Exception {
		Activity home = myTab();
		assertEquals("李娜", ((TextView) home.findViewById(R.id.lblNickName)).getText().toString());
		assertEquals(UserStatic.LVBB_ID, ((TextView) home.findViewById(R.id.lbllvbbid)).getText().toString());
		assertEquals(R.drawable.women, shadowOf(home.findViewById(R.id.imgmy).getBackground()).getCreatedFromResId());
		// ids and screens are paired by position; each click starts one activity, and started()
		// takes it from the queue so the next click is read fresh.
		int[] ids = { R.id.imgmy, R.id.lblmysafe, R.id.lblapplypay, R.id.lblmylvbb, R.id.ll_lose, R.id.lluserset, R.id.llprotocal, R.id.llabout };
		String[] screens = { "UserInfoActivity", "MysafeActivity", "ApplyInfoActivity", "MylvbbActivity", "LossLvbbActivity", "UserSetActivity", "ProtocolServiceActivity", "AboutActivity" };
		for (int i = 0; i < ids.length; i++) {
			home.findViewById(ids[i]).performClick();
			assertEquals(".activity." + screens[i], started().getComponent().getShortClassName());
		}
		home.findViewById(R.id.llcall).performClick();
		// The call entry starts a dial intent rather than an activity of the app.
		assertEquals("tel:4000000000", started().getDataString());
	}

	@Test
	public void userInfoShowsTheLoggedInUser() throws Exception {
		Activity info = click(myTab(), R.id.imgmy);
		// The whole text of the screen is compared in order, so any added, removed or reordered
		// label fails this test.
		assertEquals("返回 | 个人信息 | 姓名 | 李娜 | 性别 | 女 | 年龄 | 28 | 手机号 | 13800000002 | 地址 | 浙江省杭州市拱墅区湖墅南路186号 | 驴宝宝ID | "
				+ UserStatic.LVBB_ID + " |", App.texts(info.getWindow().getDecorView()));
	}

	@Test
	public void settingsShowTheUserAndLogOutForTheNextStart() throws Exception {
		Activity set = click(myTab(), R.id.lluserset);
		String texts = App.texts(set.getWindow().getDecorView());
		assertTrue(texts, texts.contains("李娜") && texts.contains("手机号 | 13800000002 | 驴宝宝ID | " + UserStatic.LVBB_ID));
		// Login registers one client id with the server, and logout removes it in the background,
		// hence the wait.
		assertEquals(1, user("13800000002").getJSONArray("clientIds").length());
		assertTrue(click(set, R.id.btnlogout) instanceof LoginActivity);
		Backend.waitFor(() -> user("13800000002").getJSONArray("clientIds").length() == 0);
		App.launch().findViewById(R.id.btnskip).performClick();
		// After logout, the next start's skip goes to login with the splash as its origin, not to
		// the home screen.
		assertEquals("SplashActivity", App.next().getIntent().getStringExtra("from"));
	}

	private static Activity about() throws Exception {
		return click(myTab(), R.id.llabout);
	}

	@Test
	public void aboutShowsTheVersionAndTheFeatures() throws Exception {
		Activity about = about();
		assertEquals("v1.0", ((TextView) about.findViewById(R.id.lblversion)).getText().toString());
		Activity features = click(about, R.id.llfunction);
		assertTrue(features instanceof FunctionActivity);
		// The feature list only starts the track list screen; started() confirms which class it
		// was.
		features.findViewById(R.id.lbltrack).performClick();
		assertEquals(".activity.LvbbTrackListActivity", started().getComponent().getShortClassName());
	}

	@Test
	public void feedbackIsStoredByTheServer() throws Exception {
		Activity advice = click(about(), R.id.lladvice);
		type(advice, R.id.edtadvice, "希望增加夜间模式");
		ShadowToast.reset();
		advice.findViewById(R.id.lblsend).performClick();
		assertEquals("提交成功", toast());
		// The first stored suggestion must carry the logged-in user's id and the typed text.
		JSONObject s = Backend.state().getJSONArray("suggestions").getJSONObject(0);
		assertEquals("1002", s.getString("userId"));
		assertEquals("希望增加夜间模式", s.getString("suggestion"));
	}

	@Test
	public void aboutSharesToWeChatAndQQ() throws Exception {
		Activity about = about();
		about.findViewById(R.id.llshare).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Snapshot of IWXAPI.sent's size, so the two WeChat sends are found by position however
		// many earlier tests added.
		int sent = IWXAPI.sent.size();
		for (int id : new int[] { R.id.llwechatfriendcircle, R.id.llwechatfriend, R.id.llqq, R.id.llqzone }) {
			pop.getContentView().findViewById(id).performClick();
		}
		// The QQ shares finish in the background, so the wait is on them; the two WeChat sends are
		// then expected in click order, timeline first.
		Backend.waitFor(() -> !Tencent.sharedToQQ.isEmpty() && !Tencent.sharedToQzone.isEmpty());
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, IWXAPI.sent.get(sent).scene);
		assertEquals(SendMessageToWX.Req.WXSceneSession, IWXAPI.sent.get(sent + 1).scene);
		String link = "http://a.app.qq.com/o/simple.jsp?pkgname=com.selnefen.lvbb";
		assertEquals(link, Tencent.sharedToQQ.get(Tencent.sharedToQQ.size() - 1).getString("targetUrl"));
		assertEquals(link, Tencent.sharedToQzone.get(Tencent.sharedToQzone.size() - 1).getString("targetUrl"));
	}

	@Test
	public void aboutWeixinOpensWeChatAndGoesBack() throws Exception {
		Activity home = App.login("13800000002", "222222");
		Activity weixin = click(home, R.id.ll_weixin);
		// Counter before the click; one click must open WeChat exactly once.
		int opened = IWXAPI.opened;
		weixin.findViewById(R.id.tv_goweixin).performClick();
		assertEquals(opened + 1, IWXAPI.opened);
		weixin.findViewById(R.id.llBack).performClick();
		assertTrue(weixin.isFinishing());
	}

	@Test
	public void serviceAgreementShowsItsPage() throws Exception {
		Activity protocol = click(myTab(), R.id.llprotocal);
		assertTrue(App.texts(protocol.getWindow().getDecorView()).contains("服务协议"));
		protocol.findViewById(R.id.llBack).performClick();
		assertTrue(protocol.isFinishing());
	}

	@Test
	public void landingAdOpensItsPageWithShare() throws Exception {
		prefs("guideactivity").edit().putString("success", "success").commit();
		Activity splash = App.launch();
		Backend.waitFor(() -> {
			// The click is repeated on every poll until it takes effect and the splash finishes.
			splash.findViewById(R.id.imgloading).performClick();
			return splash.isFinishing();
		});
		Activity web = App.next();
		App.settleSplash(); // the splash's own login ends without opening the home over the ad's page
		// After the splash's own login settles, no further activity may have started over the ad
		// page.
		assertNull(started());
		assertEquals("http://www.app-backend.example/lvbbwx/landing", shadowOf((WebView) web.findViewById(R.id.webapp)).getLastLoadedUrl());
		for (int id : new int[] { R.id.llwechatfriend, R.id.llwechatfriendcircle }) {
			// Fails the thumbnail download for each share, so both WeChat targets must send the
			// page link with no thumbnail.
			Backend.failNext("h1.png"); // no thumbnail: the share goes without one
			web.findViewById(R.id.llshare).performClick();
			int sent = IWXAPI.sent.size();
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
			Backend.waitFor(() -> IWXAPI.sent.size() > sent);
			assertEquals("http://www.app-backend.example/lvbbwx/landing", ((WXWebpageObject) IWXAPI.sent.get(sent).message.mediaObject).webpageUrl);
			assertNull(IWXAPI.sent.get(sent).message.thumbData);
		}
	}

	@Test
	public void landingAdWhoseImageFailsStillLogsIn() throws Exception {
		// The landing image fails, yet the saved credentials must still log in and reach the home
		// screen.
		Backend.failNext("landing.png");
		App.launchAs("13800000002", "222222");
		Backend.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertTrue(App.next() instanceof IndexFragmentActivity);
		assertFalse(Backend.cleartext("user/login"));
	}

	@Test
	public void newerVersionOnTheServerIsDownloadedFromTheUpdateDialog() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Lowers the installed version name so the server's version counts as newer and the update
		// dialog appears.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		App.login("13800000002", "222222");
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.upgradeMsg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		App.download(ShadowAlertDialog.getLatestAlertDialog());
		// The download ends at the install step's file check, whose mismatch message shows that
		// the step ran.
		assertTrue(ShadowLog.getLogsForTag("BaseFragment").stream().anyMatch(l -> l.msg.contains("does not match"))); // its install step checks the file
	}

	@Test
	public void sameVersionOnTheServerStaysQuiet() throws Exception {
		App.login("13800000002", "222222");
		int[] seen = { 0 }; // the reply is logged just before it is posted: wait one more round after seeing it
		Backend.waitFor(() -> ShadowLog.getLogsForTag("BaseFragment").stream().anyMatch(l -> l.msg.contains("versioncode")) && ++seen[0] > 1);
		// Once the version reply has been handled, no update dialog may have appeared.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
