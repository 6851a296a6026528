/*
 * Drives the news and questions screens through the app's real views under Robolectric, against
 * the backend started before each test. It covers news paging and refresh, opening a news item
 * either natively or as a web page, hot-question answers and their click counts, title search, and
 * sending a suggestion that succeeds or fails. The news() and consult() helpers log in, walk to
 * the screen and wait for its list adapter before returning, so tests can count rows or click
 * children right away. Row counting, settling and scrolling come from AlertTest. Backend state is
 * read back as JSON to check what the app sent.
 */
package com.selnefen.lvbb;

import static com.selnefen.lvbb.AlertTest.rows;
import static com.selnefen.lvbb.AlertTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnefen.lvbb.activity.DetailConsult;
import com.selnefen.lvbb.activity.NewsDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** News and questions: the news list and its items, hot questions, search, a question's answer. */
@RunWith(LvbbTestRunner.class)
public class NewsTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so counts such as the expected 97 clicks and the first
		// suggestion's index assume the state this start gives.
		Backend.start();
	}

	/** Logs in and opens the news list from the message centre. */
	private static ListView news() throws Exception {
		// Two taps are needed: the message centre first, then its news entry in the activity that
		// the first tap started.
		App.login("13800000002", "222222").findViewById(R.id.ll_message).performClick();
		App.next().findViewById(R.id.llinfo).performClick();
		Activity list = App.next();
		settle();
		ListView lv = (ListView) list.findViewById(R.id.pulldown_listview);
		// Returning only once the adapter is set lets callers count rows and click children
		// without waiting themselves.
		Backend.waitFor(() -> lv.getAdapter() != null);
		return lv;
	}

	/** Logs in and opens the questions page from the side menu. */
	private static Activity consult() throws Exception {
		App.login("13800000002", "222222").findViewById(R.id.ll_counsel).performClick();
		Activity consult = App.next();
		ListView hot = (ListView) consult.findViewById(R.id.listview);
		Backend.waitFor(() -> hot.getAdapter() != null);
		// populateItems lays out the rows, so getChildAt returns views without a real layout pass.
		shadowOf(hot).populateItems();
		return consult;
	}

	@Test
	public void newsListLoadsMoreToTheLastPageAndRefreshes() throws Exception {
		ListView lv = news();
		// A first page holds 10 rows plus a load-more footer. Scrolling to the end brings the
		// total to 12 and drops the footer, since no further page follows.
		assertEquals(10, rows(lv));
		assertEquals(1, lv.getFooterViewsCount());
		AlertTest.scrollToEnd(lv);
		Backend.waitFor(() -> rows(lv) == 12);
		assertEquals(0, lv.getFooterViewsCount());
		// Back at the top, a pull refresh reloads only the first page, so the count falls from 12
		// to 10 again.
		lv.setSelection(0);
		settle();
		AlertTest.pull((View) lv.getParent());
		Backend.waitFor(() -> rows(lv) == 10);
	}

	@Test
	public void newsWithoutLinkOpensItsDetail() throws Exception {
		ListView lv = news();
		// Row 0 is an item without a link, so its click opens NewsDetail with title and content
		// shown as text.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		Activity detail = App.next();
		assertTrue(detail instanceof NewsDetail);
		assertEquals("电动自行车新国标征求意见稿发布", ((TextView) detail.findViewById(R.id.lbltitle)).getText().toString());
		assertEquals("新标准对整车质量、最高车速和脚踏骑行能力提出了新的要求。", ((TextView) detail.findViewById(R.id.lblcontent)).getText().toString());
	}

	@Test
	public void newsWithLinkOpensItsWebPage() throws Exception {
		ListView lv = news();
		// Row 1 carries a link, so it opens a web view titled after the item and loading that
		// item's page.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Activity web = App.next();
		assertEquals("【资讯】驴宝宝防盗器全新升级", ((TextView) web.findViewById(R.id.tv_webview_title)).getText().toString());
		assertEquals("http://www.app-backend.example/lvbbwx/news?id=2", shadowOf((WebView) web.findViewById(R.id.webvi)).getLastLoadedUrl());
	}

	@Test
	public void hotQuestionOpensItsAnswerAndCountsTheClick() throws Exception {
		ListView hot = (ListView) consult().findViewById(R.id.listview);
		assertEquals("车辆被盗了怎么办？", ((TextView) hot.getChildAt(0).findViewById(R.id.tv_contitle)).getText().toString());
		hot.performItemClick(hot.getChildAt(0), 0, 0);
		Activity answer = App.next();
		assertTrue(answer instanceof DetailConsult);
		assertTrue(App.texts(answer.getWindow().getDecorView()).contains("进行报失。\n报失后警方会协助追查。"));
		// Hot row 0 corresponds to entry 1 of the backend's qa array. The click is counted
		// asynchronously, so the test polls until that entry reaches 97.
		Backend.waitFor(() -> Backend.state().getJSONArray("qa").getJSONObject(1).getInt("clicks") == 97);
	}

	/** Opens the search popup, types the words and presses the keyboard's search key. */
	private static ListView search(Activity consult, String words) throws Exception {
		// The search box and its result list live in a popup window, not in the activity, so both
		// are found through the latest popup's content view.
		consult.findViewById(R.id.llmessage).performClick();
		View popup = shadowOf(consult.getApplication()).getLatestPopupWindow().getContentView();
		EditText edit = (EditText) popup.findViewById(R.id.editext);
		edit.setText(words);
		// Simulates pressing the keyboard's search key, which starts the query.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return (ListView) popup.findViewById(R.id.listview);
	}

	@Test
	public void searchFindsQuestionsByTitle() throws Exception {
		ListView found = search(consult(), "密码");
		// Results arrive asynchronously, so the adapter is awaited before laying out rows.
		Backend.waitFor(() -> found.getAdapter() != null);
		shadowOf(found).populateItems();
		assertEquals(1, found.getCount());
		found.performItemClick(found.getChildAt(0), 0, 0);
		assertTrue(App.texts(App.next().getWindow().getDecorView()).contains("通过短信验证码重设密码"));
	}

	@Test
	public void searchWithoutMatchSaysSo() throws Exception {
		ListView found = search(consult(), "火星");
		// With no match, only a toast reports it and the result list stays empty.
		Backend.waitFor(() -> "没有找到相关问题".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, found.getCount());
	}

	@Test
	public void suggestionIsSent() throws Exception {
		Activity consult = consult();
		((EditText) consult.findViewById(R.id.edt_consult)).setText("希望增加夜间模式");
		consult.findViewById(R.id.tv_submit).performClick();
		// On success the screen finishes and toasts, and the backend stores the text as its first
		// suggestion.
		Backend.waitFor(consult::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("希望增加夜间模式", Backend.state().getJSONArray("suggestions").getJSONObject(0).getString("suggestion"));
	}

	@Test
	public void failedSuggestionSaysSo() throws Exception {
		// Armed before navigating, so the suggestion request made on submit fails and the screen
		// must stay open with an error toast.
		Backend.failNext("suggestion");
		Activity consult = consult();
		((EditText) consult.findViewById(R.id.edt_consult)).setText("希望增加夜间模式");
		consult.findViewById(R.id.tv_submit).performClick();
		Backend.waitFor(() -> "提交数据异常".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(consult.isFinishing());
	}
}
