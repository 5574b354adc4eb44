/*
 * Robolectric tests of the order screens. They cover the main activity's order tab, my orders,
 * partner orders with status tabs and search, per-status order lists and the order id search. Each
 * screen is opened by an AgentActivity screen id with optional string extras. The tests check list
 * contents and paging against the test server, the dialogs that rows open, clipboard copies, and
 * how back and results finish the activity. Helpers read the visible texts of the activity or the
 * latest dialog and click dialog views by text.
 */
package app.agent;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.drararia.westore.ShopTestBase;
import com.drararia.westore.activity.AgentActivity;
import com.drararia.westore.activity.MainTabFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderScreensTest extends ShopTestBase {

	static AgentActivity start(int id, String... extras) throws Exception {
		Intent i = AgentActivity.createIntent(RuntimeEnvironment.getApplication(), id);
		// Extras come as key and value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the last key.
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		AgentActivity a = Robolectric.buildActivity(AgentActivity.class, i).setup().get();
		settle();
		return a;
	}

	static List<String> texts(Activity a) {
		return visibleTexts(a.getWindow().getDecorView());
	}

	static List<String> dialogTexts() {
		return visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	static void tap(String text) {
		ArrayList<View> found = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Clicks the first view whose text contains the string. findViewsWithText matches
		// substrings ignoring case, so the label must be unique in the dialog.
		found.get(0).performClick();
	}

	static String clip() {
		// Reads the clipboard through the framework's clipboard service; this fails with a
		// NullPointerException when nothing was copied.
		return ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService("clipboard")).getText().toString();
	}

	static boolean back(Activity a) {
		// Sends a back key-down and reports whether the activity began finishing.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		return a.isFinishing();
	}

	@Test
	public void orderTabSwapsMyAndPartnerOrders() throws Exception {
		Activity main = startMain(MainTabFragmentActivity.newIntent(RuntimeEnvironment.getApplication()));
		main.findViewById(R.id.main_tab_order).performClick();
		waitFor(() -> texts(main).containsAll(asList("20150614028", "20150614027")));
		assertFalse(texts(main).contains("20150613026"));
		// The partner and my buttons swap whole fragments, so after each switch the other view's
		// list is gone from the window.
		main.findViewById(R.id.order_radioBtn_panter).performClick();
		waitFor(() -> texts(main).contains("孙丽") && main.findViewById(R.id.screen_orders_list) == null);
		main.findViewById(R.id.order_radioBtn_my).performClick();
		waitFor(() -> texts(main).contains("20150614028") && main.findViewById(R.id.all_partner_order_group) == null);
	}

	@Test
	public void backFinishesUnlessOpenedFromTabMenu() throws Exception {
		// With only BackTabMenu set, the back key keeps the activity open. Adding Fragement, or
		// passing neither extra, lets back finish it.
		assertFalse(back(start(8004, "BackTabMenu", "isTrue")));
		assertTrue(back(start(8004, "BackTabMenu", "isTrue", "Fragement", "code")));
		assertTrue(back(start(8004)));
	}

	@Test
	public void myOrderDetailAndSubmitFinishWithOk() throws Exception {
		Activity a = start(8013);
		// Checks the exact visible texts in order: the back label, the title and the two order
		// numbers.
		assertEquals(asList("返回", "我的订单", "20150614028", "20150614027"), texts(a));
		ListView list = a.findViewById(R.id.screen_orders_list);
		// Selecting a row opens a dialog; 详情 starts the detail screen with that row's order id.
		list.performItemClick(list.getChildAt(1), 1, 1);
		tap("详情");
		Intent detail = nextStarted(a);
		assertEquals(24449554, detail.getIntExtra("com.drararia.westore.EXTRA_SCREEN", 0));
		assertEquals("20150614027", detail.getStringExtra("orderId"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		tap("提交");
		// Submitting the first order shows the result dialog, and confirming it finishes the
		// activity with RESULT_OK.
		waitFor(() -> dialogTexts().equals(asList("提交结果", "订单已完成", "确定")));
		tap("确定");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	@Test
	public void refusedSubmitToastsAndStays() throws Exception {
		Activity a = start(8013);
		ListView list = a.findViewById(R.id.screen_orders_list);
		// Submits the same order twice. The server refuses the second attempt, which is shown as a
		// toast, and the activity stays open.
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getChildAt(0), 0, 0);
			tap("提交");
			settle();
		}
		assertEquals("订单已完成", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void partnerSearchGoesToTheShownTab() throws Exception {
		Activity a = start(8005);
		// Four status tabs show their counts capped as 99+.
		assertEquals(4, Collections.frequency(texts(a), "99+"));
		a.findViewById(R.id.order_statue_2).performClick();
		waitFor(() -> texts(a).contains("已完成订单共计佣金： "));
		EditText box = a.findViewById(R.id.order_customer_search);
		// A name padded with spaces and sent with the IME search action filters out other
		// customers' orders.
		box.setText(" 何平 ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> !texts(a).contains("郑凯"));
		assertTrue(texts(a).containsAll(asList("20150613025", "20150607013")));
		// An empty query sent with the Enter key restores the full list.
		box.setText("");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> texts(a).contains("郑凯"));
		box.setText("何平");
		// The right title button inside the order header also submits the box's text.
		a.findViewById(R.id.order_custom_head_ll).findViewById(R.id.action_bar_titlebar_right).performClick();
		waitFor(() -> !texts(a).contains("郑凯"));
		box.setText("x");
		a.findViewById(R.id.iv_search_clear_icon).performClick();
		assertEquals("", box.getText().toString());
	}

	@Test
	public void statusRowDialogCopiesCourierNo() throws Exception {
		Activity a = start(8006, "order_statue", "3");
		// With order_statue 3, the sum label, the sum and then the first row's fields lead the
		// visible texts.
		assertEquals(asList("未完成订单共计佣金： ", "¥56.20", "林峰", "20150613026", "9.90"), texts(a).subList(0, 5));
		((ListView) a.findViewById(R.id.customer_order_listview)).getChildAt(1).performClick();
		// The row dialog shows the agent chain and then the courier and tracking number; its copy
		// button puts only the number on the clipboard.
		assertEquals(asList("林峰", "三级代理商：赵敏\n二级代理商：张小店\n一级代理商：王总\n\n圆通速递\t\tYT2000000026",
				"复制快递单号", "确定"), dialogTexts());
		tap("复制快递单号");
		assertEquals("YT2000000026", clip());
		assertEquals("已将快递单号复制到粘贴板", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void loadMoreOnlyAfterAFullPageAndNotForASearch() throws Exception {
		AgentActivity a = start(8006);
		ListView list = a.findViewById(R.id.customer_order_listview);
		// The adapter's view at position 21 holds the load-more control as its first child.
		View more = ((ViewGroup) list.getAdapter().getView(21, null, list)).getChildAt(0);
		assertEquals(View.VISIBLE, more.getVisibility());
		OrderStatusFragment f = (OrderStatusFragment) a.getSupportFragmentManager().findFragmentById(R.id.agent_content);
		// A refresh followed by a scroll leaves the count at 22, so scrolling alone does not fetch
		// another page here.
		f.onRefresh();
		list.scrollListBy(list.getHeight());
		waitFor(() -> list.getCount() == 22);
		// A search with no results shows a zero sum and the empty text and hides the load-more
		// control. Clearing the search brings the control back. One click then loads six more rows
		// (22 to 28), a short page that hides the control again.
		f.search("无此人");
		waitFor(() -> texts(a).containsAll(asList("¥0.00", "暂无订单")));
		assertEquals(View.GONE, more.getVisibility());
		f.search("");
		waitFor(() -> list.getCount() == 22);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> list.getCount() == 28);
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void summaryLabelPerType() throws Exception {
		String[] labels = { "订单共计佣金： ", "待付款订单共计佣金： ", "已完成订单共计佣金： ", "未完成订单共计佣金： ", "退款订单共计佣金： " };
		String[] sums = { "¥343.30", "¥97.30", "¥139.40", "¥56.20", "¥50.40" };
		// Each order_statue from 0 to 4 puts its own label and sum at the head of the visible
		// texts.
		for (int t = 0; t < 5; t++) {
			assertEquals(asList(labels[t], sums[t]), texts(start(8006, "order_statue", "" + t)).subList(0, 2));
		}
	}

	@Test
	public void resultOkForRequestOneDropsTheSelectedRow() throws Exception {
		Activity a = start(8006, "order_statue", "1");
		ListView list = a.findViewById(R.id.customer_order_listview);
		// Only request code 1 with RESULT_OK removes the selected row. Code 2, or a cancel, leaves
		// nine rows; the OK result then drops the count to eight.
		shadowOf(a).callOnActivityResult(2, Activity.RESULT_OK, null);
		shadowOf(a).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
		assertEquals(9, list.getCount());
		shadowOf(a).callOnActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(8, list.getCount());
		waitFor(() -> !texts(a).contains("20150612023"));
	}

	@Test
	public void orderSearchRowCopiesOrderId() throws Exception {
		Activity a = start(8007);
		TextView go = a.findViewById(R.id.action_bar_titlebar_right);
		// The right button's tag tracks whether the box has text: false while it is empty, true
		// after input.
		assertEquals(false, go.getTag());
		assertTrue(go.isShown() && "搜索".equals(go.getHint().toString()));
		((EditText) a.findViewById(R.id.goods_class_search)).setText("c15");
		assertEquals(true, go.getTag());
		go.performClick();
		waitFor(() -> texts(a).contains("20150613026"));
		((ListView) a.findViewById(android.R.id.list)).getChildAt(0).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// The row dialog shows the searched text and the order id, and its positive button copies
		// the id and closes the dialog.
		assertTrue(dialogTexts().contains("c15\n\n20150613026"));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("20150613026", clip());
		assertFalse(d.isShowing());
	}

	@Test
	public void searchStopsAtTotalResultsAndEmptyButtonCloses() throws Exception {
		Activity a = start(8007);
		EditText box = a.findViewById(R.id.goods_class_search);
		box.setText("c");
		a.findViewById(R.id.action_bar_titlebar_right).performClick();
		ListView list = a.findViewById(android.R.id.list);
		// Four rounds of scrolling to the last row page through every result. Paging stops at 26
		// rows, and the id set proves none were repeated.
		for (int i = 0; i < 4; i++) {
			settle();
			list.setSelection(list.getCount() - 1);
		}
		settle();
		Set<String> ids = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++) {
			ids.add(((JSONObject) list.getItemAtPosition(i)).optString("order_id"));
		}
		assertEquals(26, list.getCount());
		assertEquals(26, ids.size());
		// With an empty box, the right button closes the screen instead of searching.
		box.setText("");
		a.findViewById(R.id.action_bar_titlebar_right).performClick();
		assertTrue(a.isFinishing());
	}
}
