/*
 * Handles taps in the share panel's menu according to the tapped item's type. Types 0 and 4 set
 * the panel's share text and URL and then call its listener's onShare. Types 1 to 3 each open
 * AgentActivity with a different code, and any other type is ignored.
 */
package app.agent;

import android.view.View;
import android.widget.AdapterView;

import com.callenor.haigou.R;
import com.drararia.westore.activity.AgentActivity;

class SharePanelItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final SharePanel owner;

    SharePanelItemClickListener(SharePanel panel) {
        this.owner = panel;
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The type comes from the adapter's item at the tapped position, not from the position
        // itself.
        switch (owner.menuAdapter.getItem(position).type) {
            case 0:
                owner.shareText = owner.getString(R.string.share_text_newcustomer);
                // The share link carries the account's member id as the member_id query parameter,
                // and it is assigned before onShare is called.
                owner.shareUrl = String.format("%swap/?member_id=%s", "", owner.account.getMemberId());
                owner.listener.onShare();
                break;
            case 1:
                owner.startActivity(AgentActivity.createIntent(owner.activity, 148));
                break;
            case 2:
                owner.startActivity(AgentActivity.createIntent(owner.activity, 151));
                break;
            case 3:
                owner.startActivity(AgentActivity.createIntent(owner.activity, 4391));
                break;
            case 4:
                owner.shareText = owner.getString(R.string.share_text_app_download);
                owner.shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.distributiondemo.androidclient";
                owner.listener.onShare();
                break;
            default:
                break;
        }
    }

}
