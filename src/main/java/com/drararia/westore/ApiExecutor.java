/*
 * Static helpers shared by the screens: starting an ApiTask, reading a server reply, toasts, the
 * default shared preferences, and small view, text and network utilities. The class keeps no
 * state; preferences live in the app's default SharedPreferences and logs go under one tag.
 */
package com.drararia.westore;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import org.json.JSONObject;

import api.ApiCallback;
import api.ApiTask;

/**
 * Helpers shared by the screens: server calls, messages, preferences and views.
 */
public class ApiExecutor {

	private static final String TAG = "ApiExecutor";

	public static void execute(ApiTask task, ApiCallback[] callbacks) {
		// A pass-through; the task asks each callback for its request on this thread.
		task.execute(callbacks);
	}

	/**
	 * True when the server answered "succ"; otherwise its message is shown.
	 */
	public static boolean checkResponse(Context context, JSONObject response) {
		// Only an rsp of exactly "succ" counts; a missing rsp reads as empty and fails.
		if ("succ".equals(response.optString("rsp"))) {
			return true;
		}
		String message = response.optString("res");
		// An empty or missing res shows nothing; ApiTask's network failure body always carries
		// one.
		if (message.length() > 0) {
			showToast(context, message);
		}
		return false;
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showNotice(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	private static SharedPreferences preferences(Context context) {
		// One store for every key used here, including api_server and WXPayResult.
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void putPreference(Context context, String key, String value) {
		// apply() writes in the background, but reads in this process see the new value at once.
		preferences(context).edit().putString(key, value).apply();
	}

	public static void putPreference(Context context, String key, boolean value) {
		preferences(context).edit().putBoolean(key, value).apply();
	}

	public static String getPreference(Context context, String key, String defValue) {
		return preferences(context).getString(key, defValue);
	}

	public static boolean getPreference(Context context, String key, boolean defValue) {
		return preferences(context).getBoolean(key, defValue);
	}

	/**
	 * Takes a view out of its parent, so that it can be placed elsewhere, such as the title bar.
	 */
	public static void detachFromParent(View view) {
		// A view with no parent is left as it is.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public static void showSoftInput(Activity activity, View view) {
		// Focus comes first, so the input method has a focused view to attach to.
		view.requestFocus();
		InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static String join(Object... parts) {
		StringBuilder text = new StringBuilder();
		for (Object part : parts) {
			// A null part appends "null".
			text.append(part);
		}
		return text.toString();
	}

	/**
	 * The area as the server takes it: "mainland:A/B/C:12" with the region id last.
	 */
	public static String formatArea(JSONObject address) {
		return address.optString("area");
	}

	public static boolean isOfflinePayment(JSONObject payment) {
		// A null payment counts as not offline.
		return payment != null && "offline".equals(payment.optString("app_pay_type"));
	}

	public static void measureView(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With a parent spec of 0, a fixed width is measured exactly, while MATCH_PARENT or
		// WRAP_CONTENT is measured without a bound.
		int width = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		// A positive height is exact; any other value, such as WRAP_CONTENT, lets the view take
		// its natural height.
		int height = params.height > 0 ? View.MeasureSpec.makeMeasureSpec(params.height, View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the info is null, which reads as offline.
		return info != null && info.isConnected();
	}

	public static void printLog(Object[] parts) {
		Log.d(TAG, join(parts));
	}

	public static void logObject(String content) {
		Log.d(TAG, content);
	}
}
