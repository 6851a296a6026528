/*
 * Exercises the wallet screens through their UI under Robolectric and checks results in two
 * places: the text the screens show, and the JSON that Backend.state() holds, looked up by wallet
 * id through walletOf. Most tests go through wallet(), which logs in, taps the home tile and waits
 * for the first answer, and then open() a form from it. payWith() drives the pay-password dialog
 * shared by withdraw and phone top-up. Alipay payment goes through PayTask, whose answer
 * answerPaidForTest sets for one call and tearDown clears; balances are doubles compared within
 * 0.001.
 */
package com.selnefen.lvbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.selnefen.lvbb.activity.ActivityMoney;
import com.selnefen.lvbb.activity.ActivityRecharge;
import com.selnefen.lvbb.activity.ActivityRecords;
import com.selnefen.lvbb.activity.BindPay;
import com.selnefen.lvbb.activity.PayDetails;
import com.selnefen.lvbb.util.MyTimer;
import com.selnefen.lvbb.util.wight.PopupwndowBindpay;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The wallet: balance, binding Alipay, recharge, withdraw, phone top-up, records. */
@RunWith(LvbbTestRunner.class)
public class WalletTest {
	/**
	 * The application context, used to reach the latest popup window through its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Backend.start();
		MyTimer.isRuning = false; // a code countdown left by an earlier test's screen, whose looper is gone
	}

	@After
	public void tearDown() {
		// pay() clears the flag itself only when it is called; this clears it when a test set it
		// but never reached pay(), so the next test starts with the cancelled answer.
		PayTask.answerPaidForTest(false);
	}

	/** Logs in and opens the wallet from its tile on the home tab, and waits for the server's answer. */
	private static Activity wallet(String phone, String password) throws Exception {
		App.login(phone, password).findViewById(R.id.llloss).performClick();
		Activity wallet = App.next();
		// The progress view also hides after a failed answer, so this returns in the failure test
		// too, which then reads the error text.
		Backend.waitFor(() -> !wallet.findViewById(R.id.loading_prompt_progress).isShown());
		return wallet;
	}

	private static Activity open(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		return App.next();
	}

	private static String text(Object in, int id) {
		// A Dialog or Activity is searched through its own findViewById; anything else is cast to
		// View, so passing another type throws ClassCastException.
		View v = in instanceof Dialog ? ((Dialog) in).findViewById(id) : in instanceof Activity ? ((Activity) in).findViewById(id)
				: ((View) in).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static JSONObject walletOf(String id) throws Exception {
		JSONArray rows = Backend.state().getJSONArray("wallets");
		// No bound: an id that is not in wallets runs past the end, and getJSONObject then throws
		// JSONException instead of returning null.
		for (int i = 0;; i++) {
			if (rows.getJSONObject(i).getString("id").equals(id)) {
				return rows.getJSONObject(i);
			}
		}
	}

	/** Types the pay password into the dialog the form asks it with, and waits for the answer's dialog. */
	private static Dialog payWith(Activity form, String password) throws Exception {
		form.findViewById(R.id.tv_ok).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.edtext_notice)).setText(password);
		ask.findViewById(R.id.tbt_right).performClick();
		// Waits for a dialog other than the password one that also has text_notice; that view
		// marks the answer's dialog and rules out any other dialog shown meanwhile.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != ask && ShadowDialog.getLatestDialog().findViewById(R.id.text_notice) != null);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void theWalletGreetsAndShowsTheBalance() throws Exception {
		Activity wallet = wallet("13800000001", "111111");
		assertTrue(wallet instanceof ActivityMoney);
		assertEquals("您好:张伟", text(wallet, R.id.tv_hello));
		assertEquals("268.50", text(wallet, R.id.tv_remoner));
		// getLatestPopupWindow may be null when no popup was shown; instanceof is false then, so
		// the check passes either way.
		assertFalse(shadowOf(app).getLatestPopupWindow() instanceof PopupwndowBindpay); // Alipay is bound
	}

	@Test
	public void aFailedLoadShowsTheErrorViewAndRetryLoadsAgain() throws Exception {
		Backend.failNext("wallet/detail");
		Activity wallet = wallet("13800000001", "111111");
		// wallet() returned because the progress view hid; the error view now shows the failure
		// message.
		assertEquals("stub failure", text(wallet, R.id.loading_prompt_text));
		wallet.findViewById(R.id.ll_recharge).performClick(); // no wallet data to recharge from
		assertEquals("钱包加载失败", ShadowToast.getTextOfLatestToast());
		wallet.findViewById(R.id.loading_prompt_linear).performClick();
		// Advances the main looper's clock by one second so that anything the retry posts with a
		// delay up to then runs before the balance is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Backend.waitFor(() -> text(wallet, R.id.tv_remoner).equals("268.50"));
		assertFalse(wallet.findViewById(R.id.loading_prompt_linear).isShown());
	}

	@Test
	public void withNoAlipayBoundThePopupLeadsToBindPayWhichBindsTheAccount() throws Exception {
		Activity home = App.login("13800000002", "222222");
		Activity wallet = open(home, R.id.llloss);
		// The popup appears only after the wallet's answer, hence the wait.
		Backend.waitFor(() -> shadowOf(app).getLatestPopupWindow() instanceof PopupwndowBindpay);
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_set).performClick();
		Activity bind = App.next();
		assertTrue(bind instanceof BindPay);
		// Opening BindPay from the popup finishes the wallet underneath it.
		assertTrue(wallet.isFinishing());
		assertEquals("13800000002", text(bind, R.id.ed_phone));
		bind(bind, askCode(bind));
		Backend.waitFor(bind::isFinishing);
		// The bound account is read from Backend's state, not from the screen.
		assertEquals("lina@mail.example", walletOf("7002").getString("alipay_account"));
		assertFalse(Backend.cleartext("wallet/addAlipay"));
		Activity again = open(home, R.id.llloss);
		Backend.waitFor(() -> text(again, R.id.tv_remoner).equals("50.00"));
		// The latest popup is still the one from the first visit, so the second visit created no
		// popup of any kind.
		assertSame(popup, shadowOf(app).getLatestPopupWindow()); // no bind popup this time
	}

	@Test
	public void leavingTheWalletBeforeItsAnswerShowsNoBindPopup() throws Exception {
		Activity home = App.login("13800000002", "222222");
		// overrideExecutor makes AsyncTasks queue on this executor, so none of the wallet's
		// request runs until runAll.
		PausedExecutorService tasks = new PausedExecutorService(); // holds the wallet's request until the user left
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		Activity wallet = open(home, R.id.llloss);
		wallet.findViewById(R.id.llBack).performClick();
		// The request runs only now, after the back press, so its answer reaches a screen that is
		// already leaving.
		tasks.runAll();
		Backend.waitFor(() -> wallet.findViewById(R.id.loading_prompt_linear).getVisibility() == View.GONE); // answered
		assertFalse(shadowOf(app).getLatestPopupWindow() instanceof PopupwndowBindpay);
	}

	/** Asks for an SMS code and returns the one the stand-in sent. */
	private static String askCode(Activity bind) throws Exception {
		bind.findViewById(R.id.tv_que).performClick();
		// The toast is awaited first, so the code is in smsCodes before it is read.
		Backend.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// smsCodes is keyed by phone number.
		return Backend.state().getJSONObject("smsCodes").getString("13800000002");
	}

	/** Fills the form with the given code and sends it. */
	private static void bind(Activity bind, String code) throws Exception {
		((EditText) bind.findViewById(R.id.ed_payphone)).setText("lina@mail.example");
		((EditText) bind.findViewById(R.id.edtrename)).setText("李娜");
		((EditText) bind.findViewById(R.id.ed_yzm)).setText(code);
		bind.findViewById(R.id.btnOk).performClick();
	}

	@Test
	public void bindPayRefusesAWrongCode() throws Exception {
		App.login("13800000002", "222222");
		Activity bind = App.start(new Intent(RuntimeEnvironment.getApplication(), BindPay.class)); // as settings' ll_bindpayphone
		int code = Integer.parseInt(askCode(bind));
		// Adds one modulo a million and pads to six digits, so the code always differs but keeps
		// its form: 123456 becomes 123457 and 999999 becomes 000000.
		bind(bind, String.format("%06d", (code + 1) % 1000000));
		Backend.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(bind.isFinishing());
		// The account stays the empty string it had before the attempt.
		assertEquals("", walletOf("7002").getString("alipay_account"));
	}

	/** Opens the recharge form (model 1) and asks to pay 50 through Alipay. */
	private static Activity recharge() throws Exception {
		Activity form = open(wallet("13800000001", "111111"), R.id.ll_recharge);
		assertTrue(form instanceof ActivityRecharge);
		// The phone field comes filled from the logged-in account.
		assertEquals("13800000001", text(form, R.id.ed_phone));
		((EditText) form.findViewById(R.id.ed_remoney)).setText("50");
		form.findViewById(R.id.tv_ok).performClick();
		return form;
	}

	@Test
	public void rechargeThroughAnUnpaidAlipayLeavesTheBalance() throws Exception {
		Activity form = recharge();
		// The newest dialog right after the press is taken as the signing one.
		Dialog signing = ShadowDialog.getLatestDialog();
		Backend.waitFor(() -> !signing.isShowing());
		// Runs what the cancelled answer posted on the main looper before checking that nothing
		// changed.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(form.isFinishing());
		// No newer dialog appeared, so no result dialog was shown for the cancelled payment.
		assertSame(signing, ShadowDialog.getLatestDialog());
		// The default cancelled answer (status 6001) leaves the balance at 268.50.
		assertEquals(268.5, walletOf("7001").getDouble("balance"), 0.001);
	}

	@Test
	public void rechargePaidThroughAlipayRaisesTheBalance() throws Exception {
		// The next pay() call returns status 9000 with success true.
		PayTask.answerPaidForTest(true);
		Activity form = recharge();
		Backend.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_notice) != null);
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(" 充值成功", text(ShadowDialog.getLatestDialog(), R.id.text_notice));
		// 268.50 + 50 = 318.50.
		assertEquals(318.5, walletOf("7001").getDouble("balance"), 0.001);
		assertFalse(Backend.cleartext("alipay/sign") || Backend.cleartext("wallet/recharge"));
		// Confirming the result dialog finishes the recharge form.
		ShadowDialog.getLatestDialog().findViewById(R.id.tbt_right).performClick();
		assertTrue(form.isFinishing());
	}

	@Test
	public void withdrawToTheBoundAccount() throws Exception {
		Activity form = open(wallet("13800000001", "111111"), R.id.ll_withdraw);
		assertEquals("13800000001", text(form, R.id.ed_phone));
		((EditText) form.findViewById(R.id.ed_remoney)).setText("100");
		assertEquals("提现成功", text(payWith(form, "123456"), R.id.text_notice));
		// 268.50 − 100 = 168.50.
		assertEquals(168.5, walletOf("7001").getDouble("balance"), 0.001);
		assertFalse(Backend.cleartext("withdrawals/apply"));
	}

	@Test
	public void withdrawRefusesTooLittleMoreThanTheBalanceAndAWrongPayPassword() throws Exception {
		Activity form = open(wallet("13800000001", "111111"), R.id.ll_withdraw);
		EditText amount = (EditText) form.findViewById(R.id.ed_remoney);
		amount.setText("50");
		// Both refusals are read right after the click with no wait, so they come from the form
		// itself before any request: 50 is under the 100 minimum, and 300 exceeds the 268.50
		// balance.
		form.findViewById(R.id.tv_ok).performClick();
		assertEquals("提现金额必须大于100元", ShadowToast.getTextOfLatestToast());
		amount.setText("300");
		form.findViewById(R.id.tv_ok).performClick();
		assertEquals("您的余额不足", ShadowToast.getTextOfLatestToast());
		amount.setText("100");
		// 100 passes both checks, so the request goes out and the wrong password is refused in the
		// answer dialog.
		assertEquals("支付密码错误", text(payWith(form, "654321"), R.id.text_notice));
		// Still 268.50 after all three refusals.
		assertEquals(268.5, walletOf("7001").getDouble("balance"), 0.001);
	}

	@Test
	public void phoneTopUpWithAnAmountFromTheList() throws Exception {
		Activity form = open(wallet("13800000001", "111111"), R.id.ll_phone_recharge);
		assertEquals("13800000001", text(form, R.id.ed_phone));
		// Tapping the amount field opens a dialog; its bu_reque button fills in 30.
		form.findViewById(R.id.ed_remoney).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bu_reque).performClick();
		assertEquals("30", text(form, R.id.ed_remoney));
		assertEquals("充值成功", text(payWith(form, "123456"), R.id.text_notice));
		// 268.50 − 30 = 238.50.
		assertEquals(238.5, walletOf("7001").getDouble("balance"), 0.001);
		// The top-up is expected as the last walletRecords entry, with its remark and a negative
		// amount.
		JSONArray records = Backend.state().getJSONArray("walletRecords");
		assertEquals("为13800000001充值话费 -30.00", records.getJSONObject(records.length() - 1).getString("remark") + " "
				+ records.getJSONObject(records.length() - 1).getString("amount"));
	}

	@Test
	public void recordsListEachRecordAndOneOpensItsDetails() throws Exception {
		Activity records = open(wallet("13800000001", "111111"), R.id.llmessage);
		assertTrue(records instanceof ActivityRecords);
		ListView lv = (ListView) records.findViewById(R.id.lv);
		// Only the adapter's existence is awaited; all five rows are expected in the first fill.
		Backend.waitFor(() -> lv.getAdapter() != null);
		assertEquals(5, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		// Today at 09:30:00 in the default time zone, since the first record's time is expected on
		// the current date.
		String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + " 09:30:00";
		assertEquals("为13800000001充值话费 | 余额：268.50 | " + time + " | -20.00", String.join(" | ", text(first, R.id.tv_detail),
				text(first, R.id.tv_balance), text(first, R.id.tv_createTime), text(first, R.id.tv_amount)));
		// Clicking the row's back view opens that record's details.
		first.findViewById(R.id.back).performClick();
		Activity detail = App.next();
		assertTrue(detail instanceof PayDetails);
		assertEquals("LVW00000005 | 话费充值 | -20.00元 | 驴宝宝钱包 | " + time + " | 268.50元 | 为13800000001充值话费",
				String.join(" | ", text(detail, R.id.tv_id), text(detail, R.id.tv_type), text(detail, R.id.tv_add),
						text(detail, R.id.tv_payother), text(detail, R.id.tv_time), text(detail, R.id.tv_yu_e), text(detail, R.id.tv_remark)));
	}

	@Test
	public void recordsFilteredByThisMonth() throws Exception {
		Activity records = open(wallet("13800000001", "111111"), R.id.llmessage);
		ListView lv = (ListView) records.findViewById(R.id.lv);
		Backend.waitFor(() -> lv.getAdapter() != null);
		records.findViewById(R.id.llright).performClick();
		Dialog pick = ShadowDialog.getLatestDialog();
		// Current month as yyyy-MM, which the month picker is expected to show and which is used
		// below as the createTime prefix.
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		assertEquals(month, text(pick, R.id.lblday));
		pick.findViewById(R.id.lblok).performClick();
		JSONArray all = Backend.state().getJSONArray("walletRecords");
		// The expected count is taken from Backend's records for wallet 7001 in this month, so it
		// holds on whatever day the test runs.
		int inMonth = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.getJSONObject(i);
			inMonth += r.getString("walletId").equals("7001") && r.getString("createTime").startsWith(month) ? 1 : 0;
		}
		// Copied into an effectively final local so the lambda can use it.
		int expected = inMonth;
		Backend.waitFor(() -> lv.getAdapter().getCount() == expected);
	}

	@Test
	public void aWalletWithNoRecordsShowsTheEmptyText() throws Exception {
		Activity records = open(wallet("13800000007", "777777"), R.id.llmessage);
		// Waits for the empty-list text; the same loading_prompt view also serves as the empty
		// view.
		Backend.waitFor(() -> text(records, R.id.loading_prompt_text).equals("暂无数据"));
		assertTrue(records.findViewById(R.id.loading_prompt_linear).isShown());
	}
}
