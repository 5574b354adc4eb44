package com.callenor.haigou.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drararia.westore.ApiExecutor;

import wxsdk.WxApi;
import wxsdk.WxApiFactory;

/**
 * The activity WeChat returns to after a payment: it records a success in the "WXPayResult"
 * preference, tells the registered listener and finishes.
 */
public class WXPayEntryActivity extends Activity implements WxApi.ResponseHandler {

	public interface WXPayListener {
		void onPayResult(boolean success);
	}

	private static WXPayListener payListener;

	public static void setPayListener(WXPayListener listener) {
		payListener = listener;
	}

	private WxApi api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WxApiFactory.create(this, "");
		handle(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handle(intent);
	}

	private void handle(Intent intent) {
		// An intent without WeChat's answer only closes the screen.
		if (!api.handleIntent(intent, this)) {
			finish();
		}
	}

	@Override
	public void onResponse(WxApi.Response response) {
		boolean success = response.errCode == 0;
		if (success) {
			ApiExecutor.putPreference(this, "WXPayResult", true);
		}
		if (payListener != null) {
			payListener.onPayResult(success);
		}
		finish();
	}
}
