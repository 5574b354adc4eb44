package com.drararia.westore.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.callenor.haigou.wxapi.WXPayEntryActivity;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.ShopTestBase;
import com.github.velnelin.GridPasswordView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import alipay.PayTask;
import wxsdk.WxApi;

public class ConfirmOrderTest extends ShopTestBase {

	/**
	 * Key under which screen data goes in and chosen results come back.
	 */
	static final String EXTRA_DATA = "com.drararia.westore.EXTRA_DATA";
	/**
	 * Activity and fragment of the latest open(); promotionTapBeforeTheTotalShowsNothing replaces
	 * both.
	 */
	AgentActivity a;
	ConfirmOrderFragment f;

	/**
	 * The stubs keep these settings in static fields, so without this reset they would carry into
	 * the next test.
	 */
	@After
	public void reset() {
		PayTask.setResultForTest(null);
		WxApi.setInstalledForTest(false);
		WxApi.setPayResultForTest(false);
	}

	/** Confirm order as the cart opens it, with the cart checkout's answer. */
	void open() throws Exception {
		// The server keeps one session for every caller, so this direct call needs no login of its
		// own and returns what the cart screen would pass.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url()).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write("method=mobileapi.cart.checkout&isfastbuy=false".getBytes());
		}
		String cart = new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("data");
		a = Robolectric.buildActivity(AgentActivity.class, AgentActivity.createIntent(RuntimeEnvironment.getApplication(), 8010)
				.putExtra(EXTRA_DATA, cart).putExtra("com.drararia.westore.EXTRA_CLASS_ID", "c9")).setup().get();
		f = (ConfirmOrderFragment) a.getSupportFragmentManager().findFragmentById(R.id.agent_content);
		// Both fields are filled from server answers, so the looper runs until they are set, then
		// settle() lets the remaining requests finish.
		waitFor(() -> f.payment != null && f.orderTotal != null);
		settle();
	}

	/**
	 * Texts of the three separately held views, root first.
	 */
	List<String> texts() {
		List<String> t = visibleTexts(f.rootView);
		t.addAll(visibleTexts(f.expressView));
		t.addAll(visibleTexts(f.bottomView));
		return t;
	}

	String text(int id) {
		return ((TextView) f.rootView.findViewById(id)).getText().toString();
	}

	/**
	 * By the tests below, row 0 pays by deposit, 1 through the Alipay stub, 2 through WeChat and 3
	 * on delivery.
	 */
	void submit(int row) throws Exception {
		((ViewGroup) f.bottomView.findViewById(R.id.confirm_order_pay_items)).getChildAt(row).performClick();
		settle();
		f.bottomView.findViewById(R.id.confirm_order_submit).performClick();
		settle();
	}

	void waitPanel() throws Exception {
		waitFor(() -> f.rootView.findViewById(R.id.confirm_order_paystate).isShown());
	}

	static GridPasswordView grid(Dialog d) {
		return d.findViewById(R.id.gridPasswordView1);
	}

	/**
	 * Each digit is appended to the grid's first child, an EditText, as typing would.
	 */
	static void type(Dialog d, String digits) {
		for (char c : digits.toCharArray()) {
			((EditText) grid(d).getChildAt(0)).append("" + c);
		}
	}

	/**
	 * 0 when the intent carries no screen id.
	 */
	static int screen(Intent i) {
		return i.getIntExtra("com.drararia.westore.EXTRA_SCREEN", 0);
	}

	@Test
	public void paysByDeposit() throws Exception {
		open();
		// 300 points at the checkout's discount rate give the 3.00 deduction.
		assertTrue(texts().containsAll(List.of("进口奶粉900g", "保湿面霜50ml", "x2", "张三", "收货人：张小店", "¥325.00",
				"广东省深圳市南山区科技园路1号", "预存款支付", "余额：¥500.00", "满100减10", "-¥10.00", "该笔订单可用300樱镑，抵扣3.00元")));
		ViewGroup rows = f.bottomView.findViewById(R.id.confirm_order_pay_items);
		// Deposit, the first row, is chosen before any tap.
		assertTrue(rows.getChildAt(0).isSelected() && !rows.getChildAt(1).isSelected());
		submit(0);
		type(ShadowDialog.getLatestDialog(), "123456");
		waitPanel();
		assertTrue(f.paySuccess);
		// Once paid, the goods list gives way to the status panel.
		assertFalse(f.rootView.findViewById(android.R.id.list).isShown());
		f.rootView.findViewById(R.id.confirm_order_pay_state_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Both the OK button and the back key lead to screen 594211.
		assertEquals(594211, screen(nextStarted(a)));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(594211, screen(nextStarted(a)));
		assertTrue(a.isFinishing());
	}

	@Test
	public void passwordDialog() throws Exception {
		open();
		submit(0);
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog shows the amount with one decimal, unlike the ¥325.00 on the page.
		assertTrue(visibleTexts(d.getWindow().getDecorView()).contains("¥325.0"));
		type(d, "123");
		// DEL removes the last digit: 123 becomes 12.
		grid(d).getChildAt(0).onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("12", grid(d).getPassWord());
		// Four more digits fill the six places, so the dialog closes and sends 121111, which the
		// server rejects with the toast below.
		type(d, "1111");
		assertFalse(d.isShowing());
		waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password opens a new dialog, not the old one.
		Dialog again = ShadowDialog.getLatestDialog();
		assertTrue(again != d && again.isShowing());
		again.findViewById(R.id.payment_amount_tv_close).performClick();
		assertFalse(again.isShowing());
		assertFalse(f.rootView.findViewById(R.id.confirm_order_paystate).isShown());
	}

	@Test
	public void sdkAndOtherPayments() throws Exception {
		// This result makes the page count the Alipay payment as paid.
		PayTask.setResultForTest("resultStatus={9000};memo={};result={success=\"true\"}");
		open();
		submit(1);
		waitPanel();
		assertTrue(f.paySuccess);
		// The stub keeps the order string the app built.
		assertTrue(PayTask.getLastOrderInfo().contains("total_fee=\"325.00\""));

		// Creating an order empties the server's cart, so each further payment needs a fresh
		// server from the seed and a new open().
		stopServer();
		startServer();
		open();
		submit(2);
		waitPanel();
		assertFalse(f.paySuccess);
		// WeChat counts as not installed, the stub's default, so this row ends in failure.
		assertEquals("支付失败", text(R.id.confirm_order_pay_state_text));

		WxApi.setInstalledForTest(true);
		for (boolean paid : new boolean[] { false, true }) {
			stopServer();
			startServer();
			WxApi.setPayResultForTest(paid);
			open();
			submit(2);
			// One-element array so the lambda can store the intent it found.
			Intent[] answer = { null };
			waitFor(() -> (answer[0] = nextStarted(a)) != null);
			assertEquals(WXPayEntryActivity.class.getName(), answer[0].getComponent().getClassName());
			// Starting the WeChat callback screen with that intent hands the stub's pay result
			// back to the fragment.
			Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).setup();
			waitPanel();
			assertEquals(paid, f.paySuccess);
		}

		stopServer();
		startServer();
		open();
		submit(3);
		waitPanel();
		assertTrue(f.paySuccess);
		assertEquals("订单已提交，请在收货时付款", text(R.id.confirm_order_pay_state_text));
	}

	/**
	 * Taps a chooser, checks which screen it starts, and answers as that screen would with
	 * RESULT_OK and the given data.
	 */
	void choose(View v, int id, String data) throws Exception {
		v.performClick();
		Intent[] i = { null };
		waitFor(() -> (i[0] = nextStarted(a)) != null);
		assertEquals(id, screen(i[0]));
		shadowOf(a).receiveResult(i[0], Activity.RESULT_OK, new Intent().putExtra(EXTRA_DATA, data));
		settle();
	}

	@Test
	public void choicesAndResults() throws Exception {
		open();
		// Choosing member m2 shows m2's default address from the server.
		choose(f.addressView.findViewById(R.id.my_address_book_item_member), 9642802,
				"{\"member_id\":\"m2\",\"cs_mem_id\":\"m2\",\"name\":\"李娜\"}");
		assertTrue(texts().containsAll(List.of("李娜", "浙江省杭州市西湖区文三路99号")));
		choose(f.addressView, 1085970, "{\"addr_id\":\"2\",\"area\":\"mainland:广东省/广州市/天河区:1901\",\"addr\":\"体育西路8号\"}");
		choose(f.expressView, 1122305, "{\"dt_name\":\"EMS\",\"detail\":\"运费\",\"shipping\":\"{\\\"id\\\":2}\"}");
		choose(f.ticketView, 2097426, "{\"md5_cart_info\":\"\",\"coupon_info\":[{\"name\":\"满500减50\"}]}");
		choose(f.invoiceView, 17900339, "{\"dt_name\":\"公司\",\"detail\":\"办公\"}");
		assertTrue(texts().containsAll(List.of("广东省广州市天河区体育西路8号", "EMS 运费", "¥335.00", "满500减50")));
		assertEquals("公司\n办公", ((TextView) f.invoiceView.findViewById(R.id.confirm_order_express_message)).getText().toString());

		f.rootView.findViewById(R.id.confirm_order_promotion_img).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// This text comes from the server's totals, built from the coupon in its own cart; the
		// chosen coupon above was never sent, so the first one is still named.
		assertTrue(visibleTexts(d.getWindow().getDecorView()).contains("优惠券：满100减10，优惠¥10.00"));
		ViewGroup box = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		((ViewGroup) box.getChildAt(2)).getChildAt(1).performClick();
		assertFalse(d.isShowing());

		f.titleBar.getBackButton().performClick();
		Intent back = nextStarted(a);
		// Back carries on the class id open() passed in.
		assertEquals(593923, screen(back));
		assertEquals("c9", back.getStringExtra("com.drararia.westore.EXTRA_CLASS_ID"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void promotionTapBeforeTheTotalShowsNothing() throws Exception {
		open();
		// No server of this test listens on that port, so the recreated screen never gets a total.
		ApiExecutor.putPreference(a, "api_server", "http://127.0.0.1:1/api");
		a = Robolectric.buildActivity(AgentActivity.class, a.getIntent()).setup().get();
		f = (ConfirmOrderFragment) a.getSupportFragmentManager().findFragmentById(R.id.agent_content);
		settle();
		Dialog before = ShadowDialog.getLatestDialog();
		f.rootView.findViewById(R.id.confirm_order_promotion_img).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	/**
	 * Runs the first declared method with this name, whatever its parameters; null when none
	 * matches.
	 */
	Object call(String name, Object... args) throws Exception {
		for (Method m : ConfirmOrderFragment.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(f, args);
			}
		}
		return null;
	}

	@Test
	public void noticesInOrder() throws Exception {
		open();
		assertEquals(true, call("validateOrder"));
		// null stands for the identity flag instead of a field.
		String[] fields = { "payment", "shipping", null, "address", "member" };
		String[] notices = { "请选择支付方式", "请选择配送方式", "没有实名验证", "请选择收货地址", "请先选择会员" };
		// Fields cleared in earlier rounds stay null, so each round adds one failing check and
		// expects the notice of the newest one.
		for (int i = 0; i < 5; i++) {
			if (fields[i] == null) {
				f.identityRequired = true;
			} else {
				Field x = ConfirmOrderFragment.class.getDeclaredField(fields[i]);
				x.setAccessible(true);
				x.set(f, null);
			}
			assertEquals(false, call("validateOrder"));
			assertEquals(notices[i], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void deliveryTime() throws Exception {
		open();
		// Trailing space, so times are built as date plus range.
		String today = new SimpleDateFormat("yyyy-MM-dd ").format(new Date());
		for (String t : new String[] { "2000-01-01 09:00-11:00", "2000-01-01", today + "00:00-00:01" }) {
			assertEquals(t, true, call("isDeliveryTimePassed", t));
		}
		// Words, a future date, an all-day range and another date pattern do not count as passed.
		for (String t : new String[] { "立即送", "2999-01-01", today + "00:00-23:59", "0000/00/00" }) {
			assertEquals(t, false, call("isDeliveryTimePassed", t));
		}
		f.onActivityResult(0x1001, Activity.RESULT_OK, new Intent().putExtra(EXTRA_DATA, "{\"shipping\":\"{\\\"id\\\":1}\",\"time\":\"2000-01-01 09:00-11:00\"}"));
		submit(1);
		// The stale time stops the submit with a notice and no payment panel.
		assertEquals("请重新选择时间", ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(f.rootView.findViewById(R.id.confirm_order_paystate).isShown());
	}
}
