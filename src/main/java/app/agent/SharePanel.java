package app.agent;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.callenor.haigou.R;
import com.drararia.westore.AgentApplication;
import com.drararia.westore.BaseFragment;
import com.drararia.westore.LoginSession;

/**
 * The share menu: items 0 (invite a new customer) and 4 (the app's download) share a text and a
 * link through the platform's share chooser; items 1 to 3 open other screens.
 */
public class SharePanel extends BaseFragment {

	/** A menu row: its type (0 to 4) picks what a tap does. */
	static class ShareMenuItem {
		final int type;
		final String label;

		ShareMenuItem(int type, String label) {
			this.type = type;
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	interface ShareListener {
		void onShare();
	}

	ArrayAdapter<ShareMenuItem> menuAdapter;
	String shareText, shareUrl;
	LoginSession account;

	/** Hands shareText and shareUrl to the platform's share chooser. */
	ShareListener listener = new ShareListener() {
		@Override
		public void onShare() {
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
					.putExtra(Intent.EXTRA_SUBJECT, shareText)
					.putExtra(Intent.EXTRA_TEXT, shareText + " " + shareUrl);
			startActivity(Intent.createChooser(send, getString(R.string.screen_share_title)));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		account = AgentApplication.getLoginSession(activity);
	}

	@Override
	public void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.screen_share_panel, null);
		titleBar.setTitle(R.string.screen_share_title);
		String[] labels = getResources().getStringArray(R.array.screen_share_items);
		menuAdapter = new ArrayAdapter<ShareMenuItem>(activity, android.R.layout.simple_list_item_1);
		for (int type = 0; type < labels.length; type++) {
			menuAdapter.add(new ShareMenuItem(type, labels[type]));
		}
		ListView list = findViewById(R.id.screen_share_list);
		list.setAdapter(menuAdapter);
		list.setOnItemClickListener(new SharePanelItemClickListener(this));
	}
}
