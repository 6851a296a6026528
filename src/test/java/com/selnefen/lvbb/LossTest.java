/*
 * Drives the loss-report, insurance and claim screens end to end under Robolectric, checking both
 * what each screen shows and the rows the backend's JSON state holds afterwards. Most tests log in
 * through my(), which first waits on a condition over UserStatic fields, so the home screen holds
 * the server's loss or claim state before the my tab is opened. open() then clicks one entry and
 * takes the activity that click started. row() finds the rows the app wrote, and lossFlag() reads
 * the preference the app keeps while a loss is reported. Several tests record the latest dialog,
 * leave the screen, and check that a late reply added no dialog.
 */
package com.selnefen.lvbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.selnefen.lvbb.activity.AddLossSuccessActivity;
import com.selnefen.lvbb.activity.ApplyInfoActivity;
import com.selnefen.lvbb.activity.ApplyPayActivity;
import com.selnefen.lvbb.activity.LossHandingActivity;
import com.selnefen.lvbb.activity.LossLvbbActivity;
import com.selnefen.lvbb.activity.MyApplyPayInfoInsureActivity;
import com.selnefen.lvbb.activity.PayCompleteActivity;
import com.selnefen.lvbb.activity.SafeDetailActivity;
import com.selnefen.lvbb.commons.DateTimeHelper;
import com.selnefen.lvbb.model.UserStatic;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Loss reports, insurance and claims, from the my tab. */
@RunWith(LvbbTestRunner.class)
public class LossTest {
	/**
	 * The application Robolectric builds for each test; its shadow records started intents and its
	 * shared preferences hold the flags the tests read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before every test. anEmptyFieldIsRefusedBeforeAnyCall relies on it, because it
		// asserts that the vehicle 2003 loss row is absent while reportTheBikeLost adds exactly
		// that row.
		Backend.start();
	}

	/** Logs in, waits until the home screen holds the server's loss or claim state, opens the my tab. */
	private static Activity my(String phone, String password, Callable<Boolean> refreshed) throws Exception {
		Activity home = App.login(phone, password);
		// The wait matters because the loss entry picks its screen from UserStatic.lossState: -1
		// opens the form, 0 the reported screen and 2 the handling screen, as the tests below
		// show. Clicking before the reply would open the wrong screen.
		Backend.waitFor(refreshed);
		home.findViewById(R.id.rlMy).performClick();
		// Runs pending main-looper work so the my tab's views are in place before the caller
		// clicks one of them.
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	private static Activity open(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		// Assumes the click starts an activity; App.next() hands back that activity.
		return App.next();
	}

	private static String text(Activity screen, int id) {
		// Works for any TextView subclass, so EditText labels and Buttons are read the same way.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static JSONObject row(String table, String key, String value) throws Exception {
		JSONArray rows = Backend.state().getJSONArray(table);
		// Scans from the end, so when two rows share the value the later one in the array is
		// returned. When nothing matches the result is null, which the empty-field test asserts.
		for (int i = rows.length() - 1; i >= 0; i--) {
			if (value.equals(rows.getJSONObject(i).optString(key))) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	private boolean lossFlag() {
		// A missing "success" key reads as the empty default, so the flag is false until the app
		// stores a non-empty value.
		return app.getSharedPreferences("losssuccess", 0).getString("success", "").length() > 0;
	}

	@Test
	public void reportTheBikeLost() throws Exception {
		String lastPlace = "lat 30.27141, lng 120.16030"; // the bike's last position, as the geocoder stand-in names it
		// Both parts are needed: lossState -1 makes the entry open the form, and the address must
		// be present so the form fills its last-position label.
		Activity form = open(my("13800000002", "222222", () -> UserStatic.lossState == -1
				&& UserStatic.address.equals(lastPlace)), R.id.ll_lose);
		assertTrue(form instanceof LossLvbbActivity);
		assertEquals("LV162003", text(form, R.id.lblvehicleid));
		assertEquals("浙A·7P016", text(form, R.id.lblcarid));
		// The loss time defaults to today at 08:20:00, which is the same clock time the map's info
		// window shows for this vehicle.
		assertEquals(DateTimeHelper.getDate(System.currentTimeMillis()) + " 08:20:00", text(form, R.id.lbllosstime));
		assertEquals(lastPlace, text(form, R.id.lbllossaddress));
		assertEquals(DateTimeHelper.getDate(System.currentTimeMillis()), text(form, R.id.lbluserlosstime));
		// The claim address fills in later than the other labels, so it is awaited rather than
		// read at once.
		Backend.waitFor(() -> text(form, R.id.edtlossadress).equals("lat 30.27410, lng 120.15510"));
		// Picking yesterday in the date dialog and confirming replaces the label with the bare
		// date, without its time part, as the next assertion checks.
		form.findViewById(R.id.lbllosstime).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		String day = DateTimeHelper.getDate(DateTimeHelper.afterDay(-1));
		picker.updateDate(DateTimeHelper.getYear(day), DateTimeHelper.getMonth(day), DateTimeHelper.getDayOfMonth(day));
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(day, text(form, R.id.lbllosstime));
		form.findViewById(R.id.btnloss).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 确认
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming starts the phone call to 110 first, and the success screen after it, so the
		// call intent is taken off the queue before App.next().
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:110", call.getDataString());
		assertTrue(App.next() instanceof AddLossSuccessActivity);
		// The row stores effective 0, the picked day as missTime, the last position, the phone's
		// address and today's date as claimTime, as asserted below.
		JSONObject loss = row("missing", "vehicleId", "2003");
		assertEquals(0, loss.getInt("effective"));
		assertEquals(day, loss.getString("missTime"));
		assertEquals(lastPlace, loss.getString("missAddress"));
		assertEquals("lat 30.27410, lng 120.15510", loss.getString("claimAddress"));
		assertEquals(DateTimeHelper.getDate(System.currentTimeMillis()), loss.getString("claimTime"));
		assertTrue(lossFlag());
	}

	@Test
	public void anEmptyFieldIsRefusedBeforeAnyCall() throws Exception {
		Activity form = open(my("13800000002", "222222", () -> UserStatic.lossState == -1), R.id.ll_lose);
		((EditText) form.findViewById(R.id.lbllossaddress)).setText("");
		// The last-position field was emptied, so the click only produces the toast below and
		// never reaches confirmation.
		form.findViewById(R.id.btnloss).performClick();
		assertEquals("最后地点不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity()); // no call to 110 either
		// No loss row is written either.
		assertNull(row("missing", "vehicleId", "2003"));
	}

	@Test
	public void theReportedLossMakesTheClaimWaitForItsDays() throws Exception {
		// This account already has a reported loss (lossState 0, flag set), so the loss entry
		// opens the reported screen instead of the form.
		Activity reported = open(my("13800000007", "777777", () -> UserStatic.lossState == 0 && lossFlag()), R.id.ll_lose);
		assertTrue(reported instanceof AddLossSuccessActivity);
		Button claim = (Button) reported.findViewById(R.id.btnapplypay);
		// The claim button's label counts the days left before a claim is allowed; the pattern
		// accepts either 14 or 15.
		Backend.waitFor(() -> claim.getText().toString().matches("申请理赔\\(剩余1[45]天\\)"));
		// performClick returns false only when no click listener ran, so the button does nothing
		// while days remain.
		assertFalse(claim.performClick());
	}

	@Test
	public void cancelTheReportThenTheLossEntryOpensTheFormAgain() throws Exception {
		Activity home = my("13800000007", "777777", () -> UserStatic.lossState == 0 && lossFlag());
		Activity reported = open(home, R.id.ll_lose);
		// A successful cancel sets the row's effective field to -1; the toast is the sign that the
		// reply arrived.
		reported.findViewById(R.id.btndismissloss).performClick();
		Backend.waitFor(() -> "取消报失成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-1, row("missing", "vehicleId", "2006").getInt("effective"));
		// Closing the result dialog finishes the reported screen and clears the loss flag, so the
		// loss entry falls back to the form for lossState -1.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnclose).performClick();
		assertTrue(reported.isFinishing());
		assertFalse(lossFlag());
		assertTrue(open(home, R.id.ll_lose) instanceof LossLvbbActivity);
	}

	/** Replies that come after the user left their screen show no dialog on it (a bad window token on a device). */
	@Test
	public void aCancelAnsweredAfterLeavingShowsNoDialog() throws Exception {
		Activity reported = open(my("13800000007", "777777", () -> UserStatic.lossState == 0 && lossFlag()), R.id.ll_lose);
		// Recorded before any action; the reply arrives after back is pressed, so this same dialog
		// must still be the latest one.
		Dialog before = ShadowDialog.getLatestDialog();
		reported.findViewById(R.id.btndismissloss).performClick();
		reported.findViewById(R.id.llBack).performClick();
		// The toast shows that the reply was handled even though the screen was left.
		Backend.waitFor(() -> "取消报失成功".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aClaimAnsweredAfterLeavingShowsNoDialog() throws Exception {
		App.login("13800000009", "999999");
		// Built through a controller rather than started by a click, so the test can tear it down
		// at the end.
		ActivityController<ApplyPayActivity> c = Robolectric.buildActivity(ApplyPayActivity.class).setup();
		Dialog before = ShadowDialog.getLatestDialog();
		((EditText) c.get().findViewById(R.id.edtbank)).setText("中国银行");
		((EditText) c.get().findViewById(R.id.edtbankaccount)).setText("6216610100001234567");
		c.get().findViewById(R.id.btnapplypay).performClick();
		c.get().findViewById(R.id.llBack).performClick();
		Backend.waitFor(() -> "申请理赔成功".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(before, ShadowDialog.getLatestDialog());
		// Destroying the form also clears the static ApplyPayActivity.isTrue, as the filing test
		// below shows.
		c.pause().stop().destroy();
	}

	@Test
	public void anActivationAnsweredAfterLeavingShowsNoDialog() throws Exception {
		App.login("13800000001", "111111");
		// The detail screen takes the policy id, company and period as string extras.
		Activity detail = App.start(new Intent(app, SafeDetailActivity.class).putExtra("id", "4006")
				.putExtra("company", "中华联合财产保险").putExtra("period", "2"));
		Dialog before = ShadowDialog.getLatestDialog();
		((CheckBox) detail.findViewById(R.id.checkbox)).setChecked(true);
		detail.findViewById(R.id.btnGet).performClick();
		detail.findViewById(R.id.llBack).performClick();
		// The button's label changing is the sign that the activation reply was handled.
		Backend.waitFor(() -> ((Button) detail.findViewById(R.id.btnGet)).getText().toString().equals("已领取"));
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aLossBeingHandledShowsItsScreen() throws Exception {
		// lossState 2 opens the handling screen; its back button only finishes it.
		Activity handling = open(my("13800000006", "666666", () -> UserStatic.lossState == 2), R.id.ll_lose);
		assertTrue(handling instanceof LossHandingActivity);
		handling.findViewById(R.id.llBack).performClick();
		assertTrue(handling.isFinishing());
	}

	@Test
	public void myInsuranceListsThePoliciesAndActivatesAnUntakenOne() throws Exception {
		// No server state is awaited here, because the policy list is fetched by the opened screen
		// itself.
		Activity list = open(my("13800000001", "111111", () -> true), R.id.lblmysafe);
		ListView lv = (ListView) list.findViewById(R.id.lv);
		// The adapter is set when the reply arrives; this account holds two policies.
		Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		String end = row("insurance", "id", "4005").getString("endTime");
		// A taken policy shows its end time, read back from the backend row; an untaken one shows
		// the untaken label and the take button.
		assertEquals("中华联合财产保险 | " + end + " | 已领取 |", App.texts(lv.getAdapter().getView(0, null, lv)));
		assertEquals("中华联合财产保险 | 未领取 | 领取 |", App.texts(lv.getAdapter().getView(1, null, lv)));
		// Position 1 is the untaken policy 4006, whose detail screen opens next.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		Activity detail = App.next();
		assertTrue(detail instanceof SafeDetailActivity);
		assertEquals("LV162002 | 张伟 | 4006 | 中华联合财产保险", text(detail, R.id.lbllvbbid) + " | " + text(detail, R.id.lblname)
				+ " | " + text(detail, R.id.lblid) + " | " + text(detail, R.id.lblcontent));
		Button get = (Button) detail.findViewById(R.id.btnGet);
		// Without the agreement ticked, the click only shows the toast below.
		get.performClick();
		assertEquals("请同意中华保险协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) detail.findViewById(R.id.checkbox)).setChecked(true);
		get.performClick();
		Backend.waitFor(() -> get.getText().toString().equals("已领取"));
		// Once the policy is taken, the button turns the gray colour and the backend stores status
		// "2" for it.
		assertEquals(detail.getResources().getColor(R.color.gray), ((ColorDrawable) get.getBackground()).getColor());
		assertEquals("2", row("insurance", "id", "4006").getString("status"));
	}

	/** Tapped before the server's reply, a policy of the cached list opens with its content. */
	@Test
	public void aCachedPolicyOpensWithItsContent() throws Exception {
		Activity home = my("13800000001", "111111", () -> true);
		// The first visit fills the cache that the second visit falls back on.
		ListView first = (ListView) open(home, R.id.lblmysafe).findViewById(R.id.lv);
		Backend.waitFor(() -> first.getAdapter() != null && first.getAdapter().getCount() == 2); // the reply is cached
		Backend.failNext("insurance"); // the list stays the cached one
		ListView lv = (ListView) open(home, R.id.lblmysafe).findViewById(R.id.lv);
		// Tapped straight away, before any reply, so the screen can only be using the cached list.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		// The detail intent carries the policy's content as the "content" extra, matching the
		// backend row.
		assertEquals(row("insurance", "id", "4006").getString("content"), shadowOf(app).getNextStartedActivity().getStringExtra("content"));
	}

	@Test
	public void theClaimButtonOpensTheFormOnceAllowedAndTheClaimIsFiled() throws Exception {
		Activity reported = open(my("13800000009", "999999", () -> UserStatic.lossState == 0 && lossFlag()), R.id.ll_lose);
		Button claim = (Button) reported.findViewById(R.id.btnapplypay);
		// A label with no day count means the claim is now allowed and the button has a listener.
		Backend.waitFor(() -> claim.getText().toString().equals("申请理赔"));
		claim.performClick();
		// Built from the intent that the click started, so the form receives that intent's extras.
		ActivityController<ApplyPayActivity> c = Robolectric.buildActivity(ApplyPayActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		Activity form = c.get();
		assertEquals("孙丽 | 330108198309090029 | 13800000009 | LV162008 | 浙A·4F630 | 2016-02-26",
				String.join(" | ", text(form, R.id.lblname), text(form, R.id.lblidcard), text(form, R.id.lblphone),
						text(form, R.id.lbllvbbid), text(form, R.id.lblcarnum), text(form, R.id.lbltime)));
		// isTrue stays set while the form lives and is cleared when it is destroyed (checked at
		// the end).
		assertTrue(ApplyPayActivity.isTrue);
		((EditText) form.findViewById(R.id.edtbank)).setText("中国银行");
		((EditText) form.findViewById(R.id.edtbankaccount)).setText("6216610100001234567");
		form.findViewById(R.id.btnapplypay).performClick();
		Backend.waitFor(() -> "申请理赔成功".equals(ShadowToast.getTextOfLatestToast()));
		// A new claim is stored with claimStatus "1" together with the bank name and account
		// entered above.
		JSONObject filed = row("claims", "vehicleId", "2008");
		assertEquals("1 | 中国银行 | 6216610100001234567", filed.getString("claimStatus") + " | " + filed.getString("bank")
				+ " | " + filed.getString("bankNo"));
		assertFalse(Backend.cleartext("claim/addClaim"));
		// Closing the success dialog opens the status screen, which shows claimStatus 1 with the
		// pre-acceptance label.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnclose).performClick();
		Activity status = App.next();
		assertTrue(status instanceof ApplyInfoActivity);
		assertEquals("预受理", text(status, R.id.lblstatus));
		c.pause().stop().destroy();
		assertFalse(ApplyPayActivity.isTrue); // claim notifications come again
	}

	@Test
	public void theClaimStatusShowsItsCaseNumberAndState() throws Exception {
		// payStatus 3 sends the claim entry to the status screen with its case number.
		Activity status = open(my("13800000011", "112233", () -> UserStatic.payStatus == 3), R.id.lblapplypay);
		assertTrue(status instanceof ApplyInfoActivity);
		assertEquals("LP2016100003", text(status, R.id.lblcaseSn));
		assertEquals("受理", text(status, R.id.lblstatus));
	}

	@Test
	public void anApprovedClaimIsAccepted() throws Exception {
		// lossState 4 together with payStatus 6 means a claim awaits the owner's answer; the loss
		// entry leads to a screen whose lblmypay opens the review.
		Activity home = my("13800000005", "555555", () -> UserStatic.lossState == 4 && UserStatic.payStatus == 6);
		Activity review = open(open(home, R.id.ll_lose), R.id.lblmypay);
		assertTrue(review instanceof MyApplyPayInfoInsureActivity);
		assertEquals("陈强 | 2480.00 | 同意 | 同意", text(review, R.id.lblusername) + " | " + text(review, R.id.lblpaymoney)
				+ " | " + text(review, R.id.lblflinefxAuditResult) + " | " + text(review, R.id.lblbxgsAuditResult));
		review.findViewById(R.id.btnok).performClick();
		// Accepting finishes the review and sets claimStatus "7" on the vehicle 2004 claim.
		Backend.waitFor(review::isFinishing);
		assertEquals("同意理赔成功，请等待付款", ShadowToast.getTextOfLatestToast());
		assertEquals("7", row("claims", "vehicleId", "2004").getString("claimStatus"));
	}

	@Test
	public void anApprovedClaimIsRefusedWithAReason() throws Exception {
		// With payStatus 6 the claim entry opens the same review screen directly.
		Activity review = open(my("13800000005", "555555", () -> UserStatic.payStatus == 6), R.id.lblapplypay);
		review.findViewById(R.id.btnrefuce).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// An empty reason is refused with a toast, and the dialog stays open for a second try.
		ask.findViewById(R.id.lblok).performClick();
		assertEquals("请输入拒绝理由", ShadowToast.getTextOfLatestToast());
		((EditText) ask.findViewById(R.id.edtreason)).setText("赔付金额过低");
		ask.findViewById(R.id.lblok).performClick();
		Backend.waitFor(review::isFinishing);
		assertEquals("拒绝理赔成功", ShadowToast.getTextOfLatestToast());
		// A refusal stores claimStatus "4", userResult "1" and the typed reason as userDesc.
		JSONObject claim = row("claims", "vehicleId", "2004");
		assertEquals("4 | 1 | 赔付金额过低", claim.getString("claimStatus") + " | " + claim.getString("userResult")
				+ " | " + claim.getString("userDesc"));
		assertFalse(Backend.cleartext("claim/confirmClaim"));
	}

	@Test
	public void aLaterOwnerWithoutAClaimSeesNoneOfTheLastOwners() throws Exception {
		// The previous owner of the vehicle logs in first, with a pending claim (payStatus 6).
		my("13800000005", "555555", () -> UserStatic.payStatus == 6);
		Activity status = open(my("13800000008", "888888", () -> UserStatic.payStatus == 0), R.id.lblapplypay);
		assertTrue(status instanceof ApplyInfoActivity);
		assertTrue(status.findViewById(R.id.lblnoinfo).isShown());
		// After the later owner logs in, the "PayinfoInsurance" preference is empty, so none of
		// the previous owner's claim is shown.
		assertEquals("", app.getSharedPreferences("PayinfoInsurance", 0).getString("PayinfoInsurance", ""));
	}

	@Test
	public void aClaimPushedWhileTheStatusShowsNoneShowsItsDetails() throws Exception {
		Activity status = open(my("13800000008", "888888", () -> UserStatic.payStatus == 0), R.id.lblapplypay);
		assertTrue(status.findViewById(R.id.lblnoinfo).isShown());
		// A type 10004 push with claimStatus 1 and a case number, arriving while the status screen
		// is open.
		PushManager.pushMessage(app, "{\"type\":\"10004\",\"mesgVaL\":{\"claimStatus\":\"1\",\"caseSn\":\"LP2016100009\"}}".getBytes());
		// Lets the push's handling run on the main looper before the views are checked.
		shadowOf(Looper.getMainLooper()).idle();
		// The screen swaps its no-info view for the details, showing the pushed state and case
		// number.
		assertFalse(status.findViewById(R.id.lblnoinfo).isShown());
		assertTrue(status.findViewById(R.id.llhasinfo).isShown());
		assertEquals("预受理 | LP2016100009", text(status, R.id.lblstatus) + " | " + text(status, R.id.lblcaseSn));
	}

	@Test
	public void aPaidClaimShowsThePaidScreen() throws Exception {
		// payStatus 9 sends the claim entry to the paid screen with the case number and paid
		// amount.
		Activity paid = open(my("13800000010", "101010", () -> UserStatic.payStatus == 9), R.id.lblapplypay);
		assertTrue(paid instanceof PayCompleteActivity);
		assertEquals("LP2016090002 | 1860.00", text(paid, R.id.lblcaseSn) + " | " + text(paid, R.id.lblpaymoney));
	}
}
