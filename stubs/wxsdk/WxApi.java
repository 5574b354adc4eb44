// Stands in for the WeChat SDK's api (payment service, not rebuilt). It answers unpaid: the
// WeChat app reads as not installed, and once a test's own call has set it installed, a sent
// request comes back to the app's entry activity as not paid unless a test's own call set paid.
// The last sent request is kept for tests.
package wxsdk;

import android.content.Context;
import android.content.Intent;

import wxmodel.WxPayRequest;

public class WxApi {

	/** Intent extra carrying the error code WeChat returns with; 0 is paid. */
	public static final String EXTRA_ERR_CODE = "wxapi_err_code";

	private static boolean installed;
	private static boolean payResult;
	private static WxPayRequest lastRequest;

	private final Context context;

	WxApi(Context context) {
		this.context = context;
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

	/** As the WeChat app does, answers at the app's entry activity: 0 paid, -2 not paid. */
	public boolean sendRequest(WxPayRequest request) {
		lastRequest = request;
		if (installed) {
			context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_ERR_CODE, payResult ? 0 : -2));
		}
		return installed;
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
