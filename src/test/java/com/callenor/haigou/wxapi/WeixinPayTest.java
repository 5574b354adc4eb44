/*
 * Robolectric test of paying an order or a recharge through WeChat from the pay screen. The SDK's
 * installed flag is switched by a test hook and reset after the test. Payment is refused with a
 * toast while WeChat is missing. Once it is present, each request sent must carry an MD5 signature
 * over its fields in key order plus the key. A final prepay response given to the callback must
 * produce an error toast.
 */
package com.callenor.haigou.wxapi;

import static org.junit.Assert.*;

import android.app.Activity;

import com.callenor.haigou.R;
import com.drararia.westore.ShopTestBase;
import com.drararia.westore.activity.AgentActivity;

import java.math.BigInteger;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import wxmodel.WxPayRequest;
import wxsdk.WxApi;

public class WeixinPayTest extends ShopTestBase {

	@After
	public void reset() {
		WxApi.setInstalledForTest(false);
	}

	@Test
	public void paysThroughWeChat() throws Exception {
		AgentActivity a = Robolectric.buildActivity(AgentActivity.class,
				AgentActivity.createIntent(RuntimeEnvironment.getApplication(), 8011)).setup().get();
		WeixinPayActivity w = (WeixinPayActivity) a.getSupportFragmentManager().findFragmentById(R.id.agent_content);
		JSONObject order = new JSONObject("{\"order_id\":\"20150614027\",\"total_amount\":\"158.00\",\"pay_app_id\":\"wxpaysdk\"}");
		ShadowToast.reset();
		assertFalse(w.payOrder(order));
		assertFalse(w.payRecharge(10, "wxpaysdk"));
		assertEquals(2, ShadowToast.shownToastCount());

		WxApi.setInstalledForTest(true);
		for (boolean recharge : new boolean[] { false, true }) {
			// Remembers the previous prepay id, so that in the second round the wait ends only
			// when a new request replaces the first one.
			String before = WxApi.getLastRequest() == null ? "" : WxApi.getLastRequest().prepayId;
			assertTrue(recharge ? w.payRecharge(10, "wxpaysdk") : w.payOrder(order));
			waitFor(() -> WxApi.getLastRequest() != null && !before.equals(WxApi.getLastRequest().prepayId));
			WxPayRequest r = WxApi.getLastRequest();
			// The expected sign is the MD5 of the fields in key order with an empty appid,
			// followed by the key, written as 32 uppercase hex digits with zero padding.
			assertEquals(String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(("appid=&noncestr=" + r.nonceStr
					+ "&package=Sign=WXPay&partnerid=1900000109&prepayid=" + r.prepayId + "&timestamp=" + r.timeStamp
					+ "&key=0123456789abcdef0123456789abcdef").getBytes()))), r.sign);
		}

		// A callback built with null, given a success response carrying prepay fields, shows the
		// server error toast instead of sending a request.
		w.new PrepayCallback(null).onResponse("{\"rsp\":\"succ\",\"data\":{\"prepayid\":\"p\",\"nonce_str\":\"n\",\"timestamp\":\"1\",\"partnerid\":\"q\"}}");
		assertEquals("服务器返回信息出错了，请重试！", ShadowToast.getTextOfLatestToast());
	}
}
