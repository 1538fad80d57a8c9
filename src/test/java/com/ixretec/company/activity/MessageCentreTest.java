/*
 * Tests paging in the message centre with the list helpers from JobManagementTest: pull(list,
 * false) pulls up for the next page and pull(list, true) pulls down to reload page one. The seed
 * company has twelve messages of its own, so page one holds ten, page two adds two and a third
 * pull finds nothing. The second test empties the store's message list for one request to show
 * that a refused page ends the pull and is asked for again.
 */
package com.ixretec.company.activity;

import static com.ixretec.company.activity.JobManagementTest.count;
import static com.ixretec.company.activity.JobManagementTest.pull;
import static com.ixretec.company.activity.JobManagementTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixretec.company.Backend;
import com.ixretec.company.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stub.server.Store;

/** Message centre (NewsActivity, bottom tab 消息): the company's own messages, ten a page. */
@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {

	@Rule
	public final ExternalResource backend = Backend.running();

	@Test
	public void listsTheCompanysMessagesTenAPage() throws Exception {
		Backend.login("13800000001", "123456");
		PositionManagmentActivity home = Robolectric.buildActivity(PositionManagmentActivity.class).setup().get();
		home.findViewById(R.id.id_am_page3).performClick();
		// The message screen is built from the intent the tab tap started.
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		assertEquals("消息中心", ((TextView) news.findViewById(R.id.id_main_title)).getText().toString());
		PullToRefreshListView list = news.findViewById(R.id.id_news_listview);
		// The first page loads asynchronously after setup, so the count is polled.
		Backend.waitFor(() -> count(list) == 10);
		assertTrue(shows(list, 0, "赵磊报名了您的职位“超市促销导购员”。"));
		// Pulling up asks for page two, which adds only two rows.
		pull(list, false);
		Backend.waitFor(() -> count(list) == 12);
		assertTrue(shows(list, 0, "新的报名") && shows(list, 11, "欢迎使用企业招聘服务"));
		for (int i = 0; i < 12; i++) {
			// The notice the company sent to a student (seed message 13) is not its own.
			assertFalse(shows(list, i, "报名结果通知"));
		}
		pull(list, false);
		// Page three is empty, so the screen answers with the no-more toast and keeps its twelve
		// rows.
		Backend.waitFor(() -> "已无更多工作记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, count(list));
		// Pulling down shows the already-latest toast at once; the reload then replaces the rows
		// with page one, ten again.
		pull(list, true);
		assertEquals("已是最新数据", ShadowToast.getTextOfLatestToast());
		Backend.waitFor(() -> count(list) == 10);
	}

	@Test
	public void refusedPageEndsThePullAndIsAskedAgain() throws Exception {
		Backend.login("13800000001", "123456");
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
		PullToRefreshListView list = news.findViewById(R.id.id_news_listview);
		Backend.waitFor(() -> count(list) == 10);
		Store store = Backend.server.store();
		List<Store.Message> messages = store.messages;
		store.messages = null; // the stand-in answers Result -500
		// The next-page request is refused while the list is null, and the footer hiding shows
		// that the pull is ended anyway.
		pull(list, false);
		Backend.waitFor(() -> !list.isFooterShown());
		store.messages = messages;
		// With the messages back, the same pull gets page two, so the refused page was not counted
		// as loaded.
		pull(list, false);
		Backend.waitFor(() -> count(list) == 12);
	}
}
