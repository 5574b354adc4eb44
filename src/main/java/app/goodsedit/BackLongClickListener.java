/*
 * On a long press of the back button, waits one second on the calling thread, opens the main tab
 * activity and finishes this one, returning false so the press is not consumed.
 */
package app.goodsedit;

import android.view.View;

import com.drararia.westore.activity.MainTabFragmentActivity;

class BackLongClickListener implements View.OnLongClickListener {
	final GoodsEditFragment owner;

	BackLongClickListener(GoodsEditFragment fragment) {
		owner = fragment;
	}

	@Override
	public boolean onLongClick(View view) {
		try {
			Thread.sleep(1000L);
			owner.startActivity(MainTabFragmentActivity.getInstance(owner.activity));
			owner.activity.finish();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return false;
	}
}
