/*
 * Lets the user check, change or create a gesture unlock pattern, with the mode chosen from the
 * fragment arguments in onCreate. initView builds one GestureView for that mode and gives it a
 * VerifyPatternListener, ModifyPatternListener or SetupPatternListener. Those listeners reach back
 * into this fragment's package-private fields (tipText, gestureView, remainingTries, firstDraw,
 * firstPattern) to update the screen and count failed tries. The stored pattern lives in the
 * "gesture_password" preference, alongside the boolean "gesture_pw_show". Each flow ends in
 * goToMain, either directly or through LoginCallback or LogoutCallback.
 */
package com.drararia.westore.activity.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.drararia.westore.ApiExecutor;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.LoginSession;
import com.drararia.westore.activity.MainTabFragmentActivity;
import com.drararia.westore.ui.gesturelock.GestureView;
import com.drararia.westore.ui.gesturelock.LockIndicator;

import api.ApiRequest;
import api.ApiTask;
import api.ApiCallback;
import dialog.UpdateDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手势密码管理
 */
public class GesturePasswordFragment extends BaseFragment {

    /**
     * Argument key for modify mode; verify mode is checked first in onCreate and initView, so this
     * only takes effect when verify mode is off.
     */
    public static final String MODIFY_GESTURE_PASSWORD = "modifyGesturePassword";

    LoginSession loginSession;

    TextView tipText;

    FrameLayout gestureContainer;
    GestureView gestureView;
    /**
     * Stays true until SetupPatternListener accepts a pattern of at least 4 points; after that,
     * each new pattern is compared with firstPattern.
     */
    boolean firstDraw = true;
    /**
     * The first accepted pattern in setup mode, which the confirming drawing must equal.
     */
    String firstPattern;

    LockIndicator lockIndicator;

    TextView skipView;

    private TextView loginAccountView;

    /**
     * Shows the title bar and hides the bottom buttons; in the listeners, true means a success
     * just finishes the activity instead of navigating or logging in.
     */
    boolean showTitleBar = false;

    /**
     * When true, the skip button wipes the stored pattern, and a successful verify or setup goes
     * to the main screen without a login request.
     */
    boolean clearOnExit = false;

    /**
     * 是否验证
     */
    private boolean verifyMode;

    /**
     * 是否修改
     */
    private boolean modifyMode;

    /**
     * Loaded from preferences only in verify and modify modes and handed to GestureView; setup
     * mode passes "" instead.
     */
    private String savedPassword;

    /**
     * 最大尝试次数
     */
    private final int maxTries = 4;
    /**
     * 尝试次数底线
     */
    private final int maxTriesBackup = 4;
    /**
     * 剩余尝试次数
     */
    int remainingTries = maxTries;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loginSession = AgentApplication.getLoginSession(activity);
        Bundle bundle = getArguments();
        // With no arguments every flag stays false, so the screen opens in setup mode; with
        // arguments, verify mode defaults to true.
        if (bundle != null) {
            verifyMode = bundle.getBoolean("com.drararia.westore.EXTRA_VALUE", true);
            showTitleBar = bundle.getBoolean("com.drararia.westore.EXTRA_DATA");
            clearOnExit = bundle.getBoolean("com.drararia.westore.EXTRA_CLASS_ID", false);
            modifyMode = bundle.getBoolean(MODIFY_GESTURE_PASSWORD, false);
        }

        titleBar.setShowTitleBar(showTitleBar);
        // Verify wins over modify, matching the order of the branches in initView.
        if (verifyMode) {
            titleBar.setTitle("验证手势密码");
        } else {
            if (modifyMode) {
                titleBar.setTitle("修改手势密码");
            } else {
                titleBar.setTitle("设置手势密码");
            }
        }
    }

    @Override
    public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gesture_password, null);
        tipText = rootView.findViewById(R.id.text_tip);
        gestureContainer = findViewById(R.id.gesture_container);
        lockIndicator = findViewById(R.id.lock_indicator);
        skipView = findViewById(R.id.fragment_login_nouse);
        skipView.setOnClickListener(this);
        loginAccountView = findViewById(R.id.fragment_login_account);
        loginAccountView.setOnClickListener(this);

        if (!clearOnExit) {
        }

        // The bottom layout holds the skip and account buttons, so title-bar mode has no way to
        // skip.
        if (showTitleBar) {
            findViewById(R.id.bottom_layout).setVisibility(View.GONE);
        }

        if (verifyMode) {
            //验证密码
            tipText.setText("请输入原手势密码");
            skipView.setVisibility(View.GONE);
            lockIndicator.setVisibility(View.GONE);

            // Defaults to "" when no pattern has been saved.
            savedPassword = ApiExecutor.getPreference(activity, "gesture_password", "");
            gestureView = createVerifyView();
        } else if (modifyMode) {
            //修改密码
            tipText.setText("请输入原手势密码");
            skipView.setVisibility(View.GONE);
            lockIndicator.setVisibility(View.GONE);

            savedPassword = ApiExecutor.getPreference(activity, "gesture_password", "");
            gestureView = createModifyView();
        } else {
            //设置密码
            tipText.setText("绘制解锁图案");
            gestureView = createSetupView();
        }

        // The view is attached only after the branch above, so gestureView is never null at this
        // point.
        gestureView.setParentView(gestureContainer);
    }

    /**
     * Asks the server for version info and shows UpdateDialog whenever the cleaned "ver" differs
     * from the installed version name, not only when it is newer. For example, "V1.2.0 " becomes
     * "1.2.0" after lowercasing, removing every "v" and trimming.
     */
    private class VersionCheckCallback implements ApiCallback {
        @Override
        public ApiRequest buildRequest() {
            showLoadingDialog();
            return new ApiRequest("mobileapi.info.get_version").addParam("os", "android");
        }

        @Override
        @SuppressLint("DefaultLocale")
        public void onResponse(String content) {
            hideLoadingDialog();
            try {
                JSONObject ver = new JSONObject(content).optJSONObject("data");
                if (ver != null) {
                    String newVersion = ver.optString("ver")
                            .toLowerCase().replace("v", "").trim();
                    if (!TextUtils.equals(newVersion, VersionUtils.getVersionName(getActivity()))) {
                        new UpdateDialog(activity).show(ver.optString("down"), ver.optInt("ismust"), ver.optString("info"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Verify and modify build the same checking view with the stored pattern; they differ only in
     * the listener that reacts to the result.
     */
    GestureView createModifyView() {
        return new GestureView(activity, true, savedPassword, new ModifyPatternListener(this));
    }

    GestureView createVerifyView() {
        return new GestureView(activity, true, savedPassword, new VerifyPatternListener(this));
    }

    /**
     * Setup mode passes false with an empty pattern, since there is nothing to check against yet.
     */
    GestureView createSetupView() {
        return new GestureView(activity, false, "", new SetupPatternListener(this));
    }

    /**
     * The skip button clears the pattern only when clearOnExit is set, then leaves. The account
     * button always goes through clearCredentials.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_login_nouse:

                if (clearOnExit) {
                    ApiExecutor.putPreference(activity, "gesture_password", "");
                    ApiExecutor.putPreference(activity, "gesture_pw_show", false);
                }
                goToMain();
                break;
            case R.id.fragment_login_account:
                clearCredentials();
                break;
        }
    }

    /**
     * Blanks the saved login password, the pattern and its flag, then leaves for the main screen.
     * LogoutCallback also ends here, so this navigation is the last step of a forced logout.
     */
    void clearCredentials() {
        ApiExecutor.putPreference(activity, "logined_user_password", "");
        ApiExecutor.putPreference(activity, "gesture_password", "");
        ApiExecutor.putPreference(activity, "gesture_pw_show", false);
        goToMain();
    }

    /**
     * Logs in again with the username and password stored in preferences, and is used after a
     * successful verify or setup when the session is not logged in.
     */
    class LoginCallback implements ApiCallback {
        @Override
        public void onResponse(String content) {
            hideLoadingDialog();
            try {
                JSONObject respObj = new JSONObject(content);
                if (ApiExecutor.checkResponse(activity, respObj)) {
                    JSONObject loginData = respObj.getJSONObject("data");
                    LoginSession session = AgentApplication.getLoginSession(activity);
                    String memberId = loginData.optString("member_id");
                    // The response counts as a success only if member_id is non-empty and does not
                    // contain "null", so a literal "null" string from the server is rejected.
                    if (!TextUtils.isEmpty(memberId)) {
                        if (!memberId.contains("null")) {
                            ApiExecutor.putPreference(activity, "logined_user_memberId", memberId);
                            session.setLoggedIn(true);
                            session.setUserInfo(loginData);
                            goToMain();
                            return;
                        }
                    }
                    // On failure the gesture view resets at once so the user can draw again; if
                    // checkResponse rejects the response, only the loading dialog is hidden.
                    ApiExecutor.showToast(getActivity(), "登陆失败请稍后再试");
                    gestureView.setResetDelay(0);

                }
            } catch (JSONException e) {
                hideLoadingDialog();
                e.printStackTrace();
            }
        }

        @Override
        public ApiRequest buildRequest() {
            // Without a network connection, the notice is posted to the UI thread and a request
            // with an empty method name is returned instead of a login request.
            if (!ApiExecutor.isNetworkAvailable(activity)) {
                activity.runOnUiThread(new NoNetworkRunnable(this));
                return new ApiRequest("");
            }

            showLoadingDialog();
            String password = ApiExecutor.getPreference(activity, "logined_user_password", "");
            String userName = ApiExecutor.getPreference(activity, "logined_username", "");

            return new ApiRequest("mobileapi.passport.post_login")
                    .addParam("uname", userName)
                    .addParam("password", password);
        }

    }

    /**
     * Finishing the host activity after starting the main tab screen keeps Back from returning to
     * the lock screen.
     */
    final void goToMain() {
        startActivity(MainTabFragmentActivity.newIntent(activity));
        activity.finish();
    }

    /**
     * Server-side logout, used once the failed-try counter reaches 0. On an accepted response it
     * clears the session and then calls clearCredentials, which also navigates away. Any exception
     * is swallowed, and a rejected response leaves the screen as it is.
     */
    class LogoutCallback implements ApiCallback {

        @Override
        public ApiRequest buildRequest() {
            showLoadingDialog();
            return new ApiRequest("mobileapi.passport.logout");
        }

        @Override
        public void onResponse(String content) {
            hideLoadingDialog();
            try {
                JSONObject respObj = new JSONObject(content);
                if (ApiExecutor.checkResponse(activity, respObj)) {
                    AgentApplication.getLoginSession(activity).setLoggedIn(false);
                    AgentApplication.getLoginSession(activity).setUserInfo(null);
                    ApiExecutor.putPreference(activity, "logined_user_password", "");
                    clearCredentials();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Loads shop details for a member and merges them into the login data before marking the
     * session as logged in.
     */
    private class ShopDetailCallback implements ApiCallback {
        private String memberId;
        private JSONObject shopInfo;

        public ShopDetailCallback(String memberId, JSONObject shopInfo) {
            this.memberId = memberId;
            this.shopInfo = shopInfo;
        }

        @Override
        public void onResponse(String content) {
            hideLoadingDialog();

            try {
                JSONObject respObj = new JSONObject(content);
                if (ApiExecutor.checkResponse(activity, respObj)) {
                    // The detail sits two levels down, under data.data, in the response.
                    JSONObject shopDetail = respObj.optJSONObject("data").optJSONObject("data");
                    if (shopDetail.getString("shop_id") != null) {
                        LoginSession session = AgentApplication.getLoginSession(activity);
                        session.setLoggedIn(true);
                        // shopInfo is replaced by its own "data" object, which then gets the
                        // detail under "microshop_info" and becomes the session's user info.
                        shopInfo = shopInfo.optJSONObject("data");
                        shopInfo.put("microshop_info", shopDetail);
                        session.setUserInfo(shopInfo);
                        if (shopInfo.optJSONObject("huanxin") != null) {
                        }
                        goToMain();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public ApiRequest buildRequest() {
            // Reuses a loading dialog that is already open, so a chained request does not stack a
            // second one.
            if (!getLoadingDialog().isShowing()) {
                showLoadingDialog();
            }
            return new ApiRequest("microshop.shop.detail").addParam("member_id", memberId);
        }
    }

}
