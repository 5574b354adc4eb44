/*
 * Gives each screen fragment a title bar stacked above the view its subclass builds, plus back
 * handling and a loading dialog. onCreate keeps the host activity and builds the TitleBar with
 * this fragment as its click listener. onCreateView then calls initView, which subclasses override
 * to set rootView, and wraps the bar and rootView in a vertical LinearLayout.
 */
package com.drararia.westore;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.callenor.haigou.R;

/**
 * Base of every screen: the host activity, a title bar above the screen's own view, and a
 * loading dialog.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	public FragmentActivity activity;
	public TitleBar titleBar;
	public View rootView;
	private Dialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// The bar is inflated with activity, so activity must be set first; this fragment becomes
		// the back button's listener, which is why onClick below gets its taps.
		titleBar = new TitleBar(activity, this);
	}

	/**
	 * Builds rootView; screens override it.
	 */
	public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the page is built so rootView is ready; if a subclass leaves it null, only
		// the bar is shown.
		initView(inflater, container, savedInstanceState);
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		page.addView(titleBar.getTitleBar());
		if (rootView != null) {
			// Height 0 with weight 1 lets rootView take all the height the bar leaves.
			page.addView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		}
		return page;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		// Searches rootView only, not the title bar, so initView must have set rootView.
		return (T) rootView.findViewById(id);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.action_bar_titlebar_left_layout) {
			activity.finish();
		}
	}

	/**
	 * Keys forwarded by the host. Back finishes the screen, unless it was opened from the tab
	 * menu.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		// A missing extra reads as null and counts as not opened from the tab menu.
		if (!"isTrue".equals(activity.getIntent().getStringExtra("BackTabMenu"))) {
			activity.finish();
		}
		// Back is reported handled either way, so the host skips its default back handling.
		return true;
	}

	public void handleMessage(int type, Message msg) {
	}

	public void showLoadingDialog() {
		// Built on first use and reused after that; not cancelable, so the back key cannot close
		// it.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(activity);
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	public void hideLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public Dialog getLoadingDialog() {
		return loadingDialog;
	}
}
