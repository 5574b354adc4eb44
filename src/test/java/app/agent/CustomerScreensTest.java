/*
 * Robolectric tests of the customer list, the upgrade list, customer search, invite-and-upgrade
 * and the member picker. These screens are reached through the main tab activity or by opening
 * AgentActivity with a screen id. Field a holds the current activity and the helpers search that
 * activity's window, so start or open must run before they are used. Helpers simulate pulls,
 * paging, search submits and code entry in the upgrade dialog, settling after each so the
 * responses arrive. The started helper takes the next started intent and checks its screen id.
 */
package app.agent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.ShopTestBase;
import com.drararia.westore.activity.AgentActivity;
import com.drararia.westore.activity.MainTabFragmentActivity;
import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The customer screens, each job run from the launcher or its AgentActivity id. */
public class CustomerScreensTest extends ShopTestBase {
	/**
	 * Prefix shared by the intent extra keys these screens read and write.
	 */
	static final String X = "com.drararia.westore.";
	Activity a;

	void start() throws Exception {
		a = startMain(MainTabFragmentActivity.newIntent(RuntimeEnvironment.getApplication()));
		settle();
	}

	void open(int id) {
		a = Robolectric.buildActivity(AgentActivity.class, AgentActivity.createIntent(RuntimeEnvironment.getApplication(), id)).setup().get();
	}

	/** The first shown view with the id. */
	static View shown(View v, int id) {
		// Only views on screen count: a hidden view and its whole subtree are skipped, so an id
		// repeated in hidden tabs resolves to the visible copy.
		if (!onScreen(v)) return null;
		if (v.getId() == id) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = shown(((ViewGroup) v).getChildAt(i), id);
			if (f != null) return f;
		}
		return null;
	}

	View shown(int id) {
		return shown(a.getWindow().getDecorView(), id);
	}

	ListView list() {
		// Unwraps the pull-to-refresh wrapper to reach its inner ListView; this throws if no
		// visible listView1 exists.
		return ((PullToRefreshListView) shown(R.id.listView1)).getRefreshableView();
	}

	List<String> texts() {
		return visibleTexts(a.getWindow().getDecorView());
	}

	/** Picks a level from the popup the first tab opens; gives the levels it showed. */
	List<String> pickLevel(int row) throws Exception {
		shown(R.id.customer_item_1).performClick();
		settle();
		// The level list lives in the latest popup window of the application, not in the
		// activity's view tree.
		ListView levels = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView1);
		List<String> names = visibleTexts(levels);
		levels.performItemClick(null, row, row);
		settle();
		return names;
	}

	void pullDown() {
		View v = shown(R.id.listView1);
		// Sends down, move, move and up at x 50 with y at 0, 150, 300 and 450, which is a
		// 450-pixel downward drag that triggers the pull refresh.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], 50, i * 150, 0));
		}
	}

	/** Scrolls to the last row until no more pages come. */
	void scrollToEnd() throws Exception {
		// Each of the three rounds jumps to the current last row to request another page and then
		// settles for the response.
		for (int i = 0; i < 3; i++) {
			list().setSelection(list().getCount() - 1);
			settle();
		}
	}

	void search(int field, String text) throws Exception {
		((EditText) shown(field)).setText(text);
		shown(R.id.action_bar_titlebar_right).performClick();
		settle();
	}

	/** Types the code into the upgrade dialog and confirms. */
	void code(String code) throws Exception {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Every EditText among the dialog's focusable views gets the code before the positive
		// button is clicked.
		for (View v : d.getWindow().getDecorView().getFocusables(View.FOCUS_DOWN)) {
			if (v instanceof EditText) ((EditText) v).setText(code);
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	Intent started(int screen) {
		Intent i = nextStarted(a);
		assertEquals(screen, i.getIntExtra(X + "EXTRA_SCREEN", 0));
		return i;
	}

	@Test
	public void customerManagement() throws Exception {
		start();
		assertTrue(texts().contains("李娜"));
		// The popup lists all eight levels. Picking row 6 filters the list, so a customer of
		// another level disappears.
		assertEquals("[全部客户, 普通会员, VIP会员, 一级代理, 二级代理, 三级代理, 领导, 三级VIP代理]", pickLevel(6).toString());
		assertTrue(texts().contains("王总"));
		assertFalse(texts().contains("李娜"));
		pickLevel(5);
		assertEquals(1, list().getCount());
		list().performItemClick(null, 0, 0);
		Intent detail = started(149);
		assertEquals("m3", detail.getStringExtra(X + "PARTNER_MEMBER_ID"));
		assertEquals("赵敏", detail.getStringExtra(X + "PARTNER_NAME"));
		// Right after a pull, the list is empty until the reload's response is settled. The second
		// pull followed by settle shows the one matching row again.
		pullDown();
		assertEquals(0, list().getCount());
		pullDown();
		settle();
		assertEquals(1, list().getCount());
		assertTrue(texts().contains("赵敏"));
		pickLevel(7);
		assertEquals(1, list().getCount());
		shown(R.id.customer_search).performClick();
		started(594198);
		assertNotNull(shown(R.id.customer_item_2));

		// With empty user info, the second tab is hidden. Opening the main activity with
		// EXTRA_DATA "1" still lets the search button start the search screen.
		AgentApplication.getLoginSession(a).setUserInfo(new JSONObject("{}"));
		start();
		assertNull(shown(R.id.customer_item_2));
		a = startMain(new Intent(a, MainTabFragmentActivity.class).putExtra(X + "EXTRA_DATA", "1"));
		settle();
		shown(R.id.customer_search).performClick();
		started(594198);
	}

	@Test
	public void upgradeList() throws Exception {
		start();
		shown(R.id.customer_item_2).performClick();
		settle();
		pullDown();
		pullDown();
		settle();
		assertEquals(7, list().getCount());
		assertEquals("李娜", ((TextView) list().getChildAt(0).findViewById(R.id.name)).getText());
		shown(R.id.upgrade).performClick();
		// A wrong code shows the error toast and keeps all seven rows. The right code removes the
		// upgraded customer, leaving six.
		code("NOPE");
		assertEquals("升级码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(7, list().getCount());
		shown(R.id.upgrade).performClick();
		code("UP8801");
		assertEquals("升级成功", ShadowToast.getTextOfLatestToast());
		assertEquals(6, list().getCount());
		assertFalse(texts().contains("李娜"));
		shown(R.id.custom_head_top).performClick();
		started(65572);
	}

	@Test
	public void customerSearch() throws Exception {
		open(594198);
		TextView right = (TextView) shown(R.id.action_bar_titlebar_right);
		// The title's right button reads 取消 while the box is empty and 搜索 after text is entered.
		// Clearing the box restores 取消.
		assertEquals("取消", right.getText());
		search(R.id.partner_detail_search, "李");
		assertEquals("搜索", right.getText());
		assertEquals(1, list().getCount());
		list().performItemClick(null, 0, 0);
		assertEquals("m2", started(149).getStringExtra(X + "PARTNER_MEMBER_ID"));
		search(R.id.partner_detail_search, "1390000");
		// Paging to the end of this broader query gathers all thirteen results.
		scrollToEnd();
		assertEquals(13, list().getCount());
		search(R.id.partner_detail_search, "无此人");
		assertTrue(texts().contains("没有找到相关客户"));
		shown(R.id.member_search_clear_iv).performClick();
		assertEquals("", ((EditText) shown(R.id.partner_detail_search)).getText().toString());
		assertEquals("取消", right.getText());
	}

	@Test
	public void inviteAndUpgrade() throws Exception {
		open(65572);
		search(R.id.goods_class_search, "13900000");
		assertEquals(7, list().getCount());
		shown(R.id.upgrade).performClick();
		code("UP8802");
		// The correct code on this screen finishes it with RESULT_OK instead of refreshing a list.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void memberPicker() throws Exception {
		open(9642802);
		((EditText) shown(R.id.partner_detail_search)).setText("1390000");
		shown(R.id.action_bar_titlebar_right).performClick();
		search(R.id.partner_detail_search, "1390000");
		scrollToEnd();
		assertEquals(13, list().getCount());
		search(R.id.partner_detail_search, "赵");
		// Clicking a row returns that member's JSON as EXTRA_DATA with RESULT_OK and finishes the
		// picker.
		list().getChildAt(0).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		JSONObject member = new JSONObject(shadowOf(a).getResultIntent().getStringExtra(X + "EXTRA_DATA"));
		assertEquals("m3", member.getString("member_id"));
	}

	@Test
	public void pagingStopsOnAnEmptyPageAndAFailedPageKeepsTheList() throws Exception {
		start();
		ListView list = list();
		// Pointing the API at an unreachable port makes the next page request fail. The failure
		// toast shows and the ten loaded rows stay.
		ApiExecutor.putPreference(a, "api_server", "http://127.0.0.1:1/api");
		list.setSelection(9);
		settle();
		assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
		assertEquals(10, list.getCount());
		ApiExecutor.putPreference(a, "api_server", server.url());
		list.setSelection(0);
		settle();
		// After the server URL is restored, the pull resets paging. Thirteen rows then arrive over
		// pages of ten and three, and the third, empty page sets noMoreData with pageNo at 3.
		pullDown();
		settle();
		list.setSelection(9);
		settle();
		assertEquals(13, list.getCount());
		// The fragment is reached through the owner field of the list's click listener.
		CustomerListFragment2 page = ((PartnerClickListener) list.getOnItemClickListener()).owner;
		assertEquals(3, page.pageNo);
		assertTrue(page.noMoreData);
	}
}
