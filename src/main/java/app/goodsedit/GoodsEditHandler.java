/*
 * Redraws the fragment's count label on MSG_UPDATE_COUNT as the label text followed by
 * (selected/total), e.g. 3 of 10 items gives "(3/10)"; other message codes are ignored.
 */
package app.goodsedit;

import android.os.Handler;
import android.os.Message;

class GoodsEditHandler extends Handler {
	final GoodsEditFragment owner;

	GoodsEditHandler(GoodsEditFragment fragment) {
		owner = fragment;
	}

	@Override
	public void handleMessage(Message message) {
		super.handleMessage(message);
		switch (message.what) {
			case GoodsEditFragment.MSG_UPDATE_COUNT:
				owner.countText.setText((new StringBuilder()).append("\u9009\u62E9\u5546\u54C1(").append(owner.selectedCount).append("/").append(owner.goods.size()).append(")").toString());
				break;
		}
	}
}
