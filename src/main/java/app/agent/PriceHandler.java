/*
 * Handler that redraws the order's deduction and payable amounts from the fragment's fields
 * whenever it gets a message; the message content is ignored.
 */
package app.agent;

import android.os.Handler;
import android.os.Message;

import com.callenor.haigou.R;

class PriceHandler extends Handler {
    final OrderConfirmFragment fragment;

    PriceHandler(OrderConfirmFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message message) {
        this.fragment.deductView.setText(this.fragment.getString(R.string.confirm_order_fee, this.fragment.formatter.format(this.fragment.deductAmount)));
        double remaining = this.fragment.totalAmount - this.fragment.deductAmount;
        // The payable amount floors at zero: a total of 50 with a deduction of 80 gives -30, shown
        // as 0.
        this.fragment.payableView.setText(this.fragment.getString(R.string.confirm_order_fee, this.fragment.formatter.format(remaining > 0.0D ? remaining : 0.0D)));
    }
}
