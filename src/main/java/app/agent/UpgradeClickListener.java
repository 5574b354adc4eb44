/*
 * Opens an input dialog asking for an upgrade code for the tapped member row. The row index comes
 * from the button tag that getView sets on each bind.
 */
package app.agent;

import android.view.View;

import com.drararia.westore.activity.account.InputDialog;

class UpgradeClickListener implements View.OnClickListener {

	final InviteMemberFragment.MemberListAdapter adapter;

	UpgradeClickListener(InviteMemberFragment.MemberListAdapter adapter) {
		this.adapter = adapter;
	}

	public void onClick(View v) {
		int position = (Integer) v.getTag();
		InputDialog.show(adapter.fragment.activity, "请输入升级码",
				"平台方管理员生成用于升级会员等级或者代理商等级的升级码",
				new UpgradeCodeCallback(this, position));
	}
}
