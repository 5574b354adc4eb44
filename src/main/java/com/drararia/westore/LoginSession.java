/*
 * Reads and writes the login state through ApiExecutor preferences under fixed keys. The login
 * flag, member id and user info are stored separately. setUserInfo stores the JSON as a string,
 * and each user-info accessor calls getMemberData, which parses that string again on every call.
 */
package com.drararia.westore;

import android.content.Context;

import org.json.JSONObject;

/**
 * The logged-in member, kept in preferences: the member id and the user info the login answered.
 */
public class LoginSession {

	private final Context context;

	LoginSession(Context context) {
		this.context = context;
	}

	public String getMemberId() {
		return ApiExecutor.getPreference(context, "logined_user_memberId", "");
	}

	public boolean isLoggedIn() {
		return ApiExecutor.getPreference(context, "logined", false);
	}

	public void setLoggedIn(boolean loggedIn) {
		ApiExecutor.putPreference(context, "logined", loggedIn);
	}

	public void setUserInfo(JSONObject userInfo) {
		ApiExecutor.putPreference(context, "logined_user_info", userInfo == null ? "" : userInfo.toString());
	}

	/**
	 * The stored user info; empty when nobody is logged in.
	 */
	public JSONObject getMemberData() {
		try {
			// An empty or unparsable stored string makes the constructor throw; the catch returns
			// an empty object, so the opt getters give false or "".
			return new JSONObject(ApiExecutor.getPreference(context, "logined_user_info", ""));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	public boolean hasPartnerAccess() {
		return getMemberData().optBoolean("is_partner");
	}

	public boolean hasPayPassword() {
		return getMemberData().optBoolean("has_pay_password");
	}

	public String getMobile() {
		return getMemberData().optString("mobile");
	}

	public String getAvatar() {
		return getMemberData().optString("avatar");
	}

	public String getWxName() {
		return getMemberData().optString("wx_name");
	}

	public String getName(Context context) {
		String name = getMemberData().optString("name");
		// Uses the stored username when the info has no name, read through the context passed in
		// rather than the field.
		return name.length() > 0 ? name : ApiExecutor.getPreference(context, "logined_username", "");
	}
}
