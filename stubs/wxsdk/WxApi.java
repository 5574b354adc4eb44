// Stands in for the WeChat SDK's api (payment service, not rebuilt). It answers unpaid: the
// WeChat app reads as not installed and a sent request as failed, unless a test's own call sets
// otherwise. The last sent request is kept for tests.
package wxsdk;

import android.content.Intent;

import wxmodel.WxPayRequest;

public class WxApi {

	/** Intent extra carrying the error code WeChat returns with; 0 is paid. */
	public static final String EXTRA_ERR_CODE = "wxapi_err_code";

	private static boolean installed;
	private static boolean payResult;
	private static WxPayRequest lastRequest;

	WxApi() {
	}

	public static void setInstalledForTest(boolean value) {
		installed = value;
	}

	public static void setPayResultForTest(boolean value) {
		payResult = value;
	}

	public static WxPayRequest getLastRequest() {
		return lastRequest;
	}

	public boolean isAppInstalled() {
		return installed;
	}

	public boolean isApiSupported() {
		return installed;
	}

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean sendRequest(WxPayRequest request) {
		lastRequest = request;
		return installed && payResult;
	}

	/**
	 * Reads the answer WeChat returned with; false when the intent carries none.
	 */
	public boolean handleIntent(Intent intent, ResponseHandler handler) {
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
			return false;
		}
		Response response = new Response();
		response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
		handler.onResponse(response);
		return true;
	}

	public static class Response {
		public int errCode;
	}

	public interface ResponseHandler {
		void onResponse(Response response);
	}
}
