/*
 * Starts a WeChat payment for either an existing order or a recharge. Each entry point checks that
 * the WeChat app is installed and supports the API, then queues a "mobileapi.pay.weixinpay"
 * request through ApiExecutor with a PrepayCallback. The callback reads the server's prepay
 * fields, fills the shared WxPayRequest with them and passes it to the WeChat API. onCreate must
 * run before either entry point, because it creates payApi and payRequest.
 */
package com.callenor.haigou.wxapi;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.drararia.westore.ApiExecutor;
import com.drararia.westore.BaseFragment;

import api.ApiCallback;
import api.ApiRequest;
import api.ApiTask;

import logging.Logger;

import wxmodel.WxPayRequest;

import wxsdk.WxApi;
import wxsdk.WxApiFactory;

import org.json.JSONObject;

public class WeixinPayActivity extends BaseFragment {
	WxPayRequest payRequest; // 向微信申请的的支付请求
	private WxApi payApi; // 微信支付api
	StringBuffer logBuffer;

	/**
	 * These static fields keep the most recent payment's values across all instances: payOrder
	 * sets orderId and totalAmount, onResponse replaces orderId, and buildPayRequest sets paySign.
	 */
	public static String orderId;
	public static String paySign;
	public static String totalAmount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		payApi = WxApiFactory.create(activity, "");
		payApi.registerApp("");
		
		logBuffer = new StringBuffer();
		payRequest = new WxPayRequest();
	}

	/**
	 * Returns true once the request is queued, not when payment succeeds. It returns false if the
	 * app check fails, order_id is blank, or any exception is caught.
	 */
	public boolean payOrder(JSONObject orderInfo) {
		Log.d("test", orderInfo.toString());
		boolean success = false;
		if (!(payApi.isAppInstalled() && payApi.isApiSupported())) {
			Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
		} else {
			try {
				if (TextUtils.isEmpty(orderInfo.toString())) {
					Toast.makeText(activity, "订单信息出错了！", Toast.LENGTH_LONG).show();
				} else {
					// getString throws JSONException when "order_id" is absent; the catch below
					// then leaves success false.
					orderId = orderInfo.getString("order_id");
					if (TextUtils.isEmpty(orderId)) {
						Toast.makeText(activity, "订单信息出错了！", Toast.LENGTH_LONG).show();
					} else {
						totalAmount = orderInfo.optString("total_amount");	
						ApiRequest apiRequest = new ApiRequest(
								"mobileapi.pay.weixinpay")
								.addParam("payment_order_id", orderId)
								.addParam("payment_cur_money",  totalAmount)
								.addParam("payment_pay_app_id", orderInfo.optString("pay_app_id"));
						ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new PrepayCallback(apiRequest) });
						success = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return success;
	}

	/**
	 * Sends pay_object "recharge" in place of an order id. The amount is turned into text by
	 * concatenation, so 50 becomes "50.0".
	 */
	public boolean payRecharge(double money, String payAppId) {
		boolean success = false;

		if (!(payApi.isAppInstalled() && payApi.isApiSupported())) {
			Toast.makeText(activity, "", Toast.LENGTH_LONG).show();
		} else {
			ApiRequest apiRequest = new ApiRequest("mobileapi.pay.weixinpay")
					.addParam("pay_object", "recharge")
					.addParam("payment_cur_money", money + "")
					.addParam("payment_pay_app_id", payAppId);
			ApiExecutor.execute(new ApiTask(), new ApiCallback[] { new PrepayCallback(apiRequest) });
			success = true;
		}

		return success;
	}

	// 构造支付请求
	private void buildPayRequest(String prepayId, String paySign,
			String nonceStr, String partnerId, String timeStamp) {
		payRequest.appId = "";
		payRequest.partnerId = partnerId;
		payRequest.prepayId = prepayId;
		// Fixed package value used by WeChat app payments.
		payRequest.packageValue = "Sign=WXPay";
		payRequest.nonceStr = nonceStr;
		payRequest.timeStamp = timeStamp;

		// The server signs the request with the merchant key, which never leaves it.
		payRequest.sign = paySign;
		// The sign is copied to the static field so that it stays readable after the request is
		// sent.
		WeixinPayActivity.paySign=payRequest.sign;
		Log.d("test", WeixinPayActivity.paySign+"_______"+orderId);
		logBuffer.append("sign\n" + payRequest.sign + "\n\n");
	}

	private void sendPayRequest() {
		// The result only says whether the request was handed to WeChat, and it is just logged.
		boolean sent = payApi.sendRequest(payRequest);
		ApiExecutor.printLog(new Object[] { "snedReq:", sent });
	}

	/**
	 * buildRequest shows the loading dialog and onResponse hides it, so the two calls run as a
	 * pair around each request.
	 */
	public class PrepayCallback implements ApiCallback {

		private ApiRequest request;

		public PrepayCallback(ApiRequest apiRequest) {
			request = apiRequest;
		}

		@Override
		public ApiRequest buildRequest() {
			showLoadingDialog();
			return request;
		}

		@Override
		public void onResponse(String content) {
			Logger.instance.logMessage(content+"");
			hideLoadingDialog();
			Logger.instance.logWithTag("test", content);
			try {
				JSONObject response = new JSONObject(content);
				if (!ApiExecutor.checkResponse(activity, response)) {
					Toast.makeText(activity, "请求出错了，请稍后重试！", Toast.LENGTH_LONG).show();
					return;
				}
				if (content != null)
					ApiExecutor.logObject(content);
				JSONObject data = response.optJSONObject("data");
				// A missing key yields null, so the isEmpty check below treats missing and blank
				// fields alike. If "data" itself is absent, the resulting exception reaches the
				// catch and its toast.
				String prepayId = data.optString("prepayid", null);
				String paySign = data.optString("pay_sign", null);
				String nonceStr = data.optString("nonce_str", null);
				String timeStamp = data.optString("timestamp", null);
				String partnerId = data.optString("partnerid", null);
				// Replaces the caller's order id with the server's payment id, or "" when absent.
				orderId = data.optString("payment_id");
			
				if (TextUtils.isEmpty(prepayId)
						|| TextUtils.isEmpty(paySign)
						|| TextUtils.isEmpty(nonceStr)
						|| TextUtils.isEmpty(timeStamp)
						|| TextUtils.isEmpty(partnerId)) {
					Toast.makeText(activity, "服务器返回信息出错了，请重试！", Toast.LENGTH_LONG).show();
					return;
				}
				
				// The request must be filled before it is sent, since sendPayRequest sends the
				// shared payRequest as it stands.
				buildPayRequest(prepayId, paySign, nonceStr, partnerId,
						timeStamp);
				sendPayRequest();
				
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(activity, "服务器返回信息出错了，请重试！", Toast.LENGTH_LONG).show();
			}
		}

	}
}
