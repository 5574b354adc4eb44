/*
 * Robolectric tests for the cart, address and share screens. Each screen is opened in
 * AgentActivity by its screen id and driven through views, dialogs and touch events against the
 * base class's ShopServer. The cart test reaches into the server's private JSON store to seed cart
 * items and to inspect them afterwards. Helpers find views by predicate, press dialog buttons by
 * label and return the fragment in the agent content container. The waitFor and settle calls from
 * the base class let each load finish before the next step.
 */
package app.agent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.drararia.westore.ShopTestBase;
import com.drararia.westore.activity.AgentActivity;
import com.drararia.westore.ui.pulltorefresh.lib.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

public class CartAddressShareTest extends ShopTestBase {

	/**
	 * SCREEN is the extra holding a started screen's id. CLASS carries the class id given when a
	 * screen is opened, and it is checked again on the intent that back navigation starts.
	 */
	static final String SCREEN = "com.drararia.westore.EXTRA_SCREEN", CLASS = "com.drararia.westore.EXTRA_CLASS_ID";

	/**
	 * Builds and fully sets up the activity. It then casts the fragment in the agent content
	 * container to whatever type the caller assigns, so a wrong target type fails with
	 * ClassCastException at the call site.
	 */
	@SuppressWarnings("unchecked")
	static <T> T open(int id, String classId) {
		Intent in = AgentActivity.createIntent(RuntimeEnvironment.getApplication(), id).putExtra(CLASS, classId);
		return (T) Robolectric.buildActivity(AgentActivity.class, in).setup().get().getSupportFragmentManager().findFragmentById(R.id.agent_content);
	}

	/**
	 * Searches depth first. The loop only descends while v itself fails the predicate, so a
	 * matching parent wins over its children. Otherwise the first matching descendant in child
	 * order is returned, and null means nothing in the subtree matched.
	 */
	static View find(View v, Predicate<View> p) {
		for (int i = 0; !p.test(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View hit = find(((ViewGroup) v).getChildAt(i), p);
			if (hit != null) return hit;
		}
		return p.test(v) ? v : null;
	}

	static void press(String button) {
		// Clicks the first TextView in the latest dialog whose whole text equals the label, so the
		// test fails if no such button is shown.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(button)).performClick();
	}

	static String text(TextView v) {
		return v.getText().toString();
	}

	JSONArray cart() throws Exception {
		// Reads the server's private db field by reflection, so the test can add rows to the array
		// the server serves and later check that array.
		Field db = ShopServer.class.getDeclaredField("db");
		db.setAccessible(true);
		return ((JSONObject) db.get(server)).getJSONObject("cart").getJSONArray("items");
	}

	@Test
	public void cartPagesReloadsRemovesAndGoesBack() throws Exception {
		JSONArray items = cart();
		// Together with the three rows the server already holds, the cart has thirteen items: the
		// first page shows ten, and selecting row 9 loads the last three.
		for (int i = 0; i < 10; i++) items.put(new JSONObject("{obj_type:goods,goods_id:'102',quantity:1,obj_ident:g" + i + "}"));
		OrderConfirmFragment f = open(8012, "c9");
		PullToRefreshListView pull = f.findViewById(R.id.screen_cart_list);
		ListView list = pull.getRefreshableView();
		waitFor(() -> list.getCount() == 10);
		assertEquals("¥10.00", text(f.deductView));
		assertEquals("¥1105.00", text(f.payableView));
		list.setSelection(9);
		waitFor(() -> list.getCount() == 13);
		list.setSelection(0);
		settle();
		// Simulates a pull-down gesture: down at y 0, move to y 600, up at y 600 (action codes 0,
		// 2 and 1). The refresh resets the list to its first page of ten.
		for (int[] e : new int[][] { { 0, 0 }, { 2, 600 }, { 1, 600 } }) pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 9, e[1], 0));
		waitFor(() -> list.getCount() == 10);
		list.getChildAt(0).findViewById(R.id.screen_cart_item_remove).performClick();
		press("删除");
		// The removal is confirmed through the server, so the test waits for the recomputed
		// payable instead of asserting at once.
		waitFor(() -> text(f.payableView).equals("¥907.00"));
		// Checks that the server-side array itself, not only the list, lost the removed row.
		assertEquals("goods_103_1003", items.getJSONObject(0).get("obj_ident"));
		f.titleBar.getBackButton().performClick();
		Intent back = nextStarted(f.activity);
		// Back starts screen 259 carrying the class id the cart was opened with, and the cart
		// activity finishes.
		assertEquals(259, back.getIntExtra(SCREEN, 0));
		assertEquals("c9", back.getStringExtra(CLASS));
		assertTrue(f.activity.isFinishing());
	}

	@Test
	public void cartClampsPayableKeepsRowsOnFailureAndBackKeyFollowsClassId() throws Exception {
		OrderConfirmFragment f = open(8012, null);
		ListView list = ((PullToRefreshListView) f.findViewById(R.id.screen_cart_list)).getRefreshableView();
		waitFor(() -> list.getCount() == 3);
		// Sets a deduction larger than the total. The handler shows the deduction unchanged but
		// clamps the payable at zero, so 50 minus 80 shows ¥0.00, not a negative amount.
		f.totalAmount = 50;
		f.deductAmount = 80;
		new PriceHandler(f).handleMessage(null);
		assertEquals("¥80.00", text(f.deductView));
		assertEquals("¥0.00", text(f.payableView));
		// With the server stopped, the removal fails: a toast appears, all three rows stay and the
		// loading dialog is dismissed.
		server.stop();
		list.getChildAt(0).findViewById(R.id.screen_cart_item_remove).performClick();
		press("删除");
		waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, list.getCount());
		assertFalse(f.getLoadingDialog().isShowing());
		// Without a class id, the back key finishes the activity without starting another screen.
		// With a class id, it starts a screen carrying that id.
		f.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertNull(nextStarted(f.activity));
		assertTrue(f.activity.isFinishing());
		OrderConfirmFragment g = open(8012, "c9");
		g.activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals("c9", nextStarted(g.activity).getStringExtra(CLASS));
	}

	@Test
	public void addressesPopupDefaultPanelAndDelete() throws Exception {
		AddressFragment f = open(8015, null);
		ListView list = f.findViewById(R.id.screen_address_list);
		waitFor(() -> list.getCount() == 2);
		View popup = f.popupWindow.getContentView();
		// Each of these five popup controls dismisses the popup, and the row click reopens it
		// every round.
		for (int id : new int[] { R.id.screen_address_popup_mask, R.id.screen_address_popup_close, R.id.screen_address_popup_text,
				R.id.screen_address_popup_back, R.id.screen_address_popup_cancel }) {
			list.performItemClick(null, 1, 1);
			assertTrue(f.popupWindow.isShowing());
			popup.findViewById(id).performClick();
			assertFalse(f.popupWindow.isShowing());
		}
		list.performItemClick(null, 1, 1);
		popup.findViewById(R.id.screen_address_popup_default).performClick();
		// Setting the default moves address id 2 to the top once the reload arrives and the popup
		// has closed.
		waitFor(() -> !f.popupWindow.isShowing() && ((JSONObject) list.getItemAtPosition(0)).getString("addr_id").equals("2"));
		f.titleBar.getRightButton().performClick();
		Dialog panel = ShadowDialog.getLatestDialog();
		// Idles the main looper so the panel's list is populated before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		ListView options = (ListView) find(panel.getWindow().getDecorView(), v -> v instanceof ListView);
		assertEquals(2, options.getCount());
		options.performItemClick(null, 0, 0);
		assertFalse(panel.isShowing());
		// A long press on a row opens a dialog; its delete button closes that dialog and removes
		// one of the two addresses.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		Dialog row = ShadowDialog.getLatestDialog();
		press("删除");
		assertFalse(row.isShowing());
		waitFor(() -> list.getCount() == 1);
	}

	@Test
	public void shareItemsShareTextAndLinkOrOpenScreens() throws Exception {
		SharePanel f = open(8014, null);
		ListView list = f.findViewById(R.id.screen_share_list);
		// Expected text for each share row. Rows 0 and 4 send a share intent, whose EXTRA_TEXT is
		// matched by regex. Rows 1 to 3 start a screen, whose id is compared as a string.
		String[] want = { "邀请.*吧 .*member_id=m1", "148", "151", "4391", "下载.*物 http.*" };
		for (int i = 0; i < 5; i++) {
			list.performItemClick(null, i, i);
			Intent n = nextStarted(f.activity);
			Intent send = n.getParcelableExtra(Intent.EXTRA_INTENT);
			// A chooser-style intent carries the send intent in EXTRA_INTENT. Otherwise the
			// started screen's id is turned into a string, so both kinds can be matched against a
			// pattern.
			String got = send != null ? send.getStringExtra(Intent.EXTRA_TEXT) : "" + n.getIntExtra(SCREEN, 0);
			assertTrue(got, got.matches(want[i]));
		}
	}
}
