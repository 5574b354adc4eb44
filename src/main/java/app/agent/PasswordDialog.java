/*
 * Modal payment password dialog kept as one shared instance in the static current field.
 * showPayDialog creates it once and shows it; the grid's PasswordChangeListener passes a finished
 * password to PaymentCallback, and both that listener and CloseClickListener close it through
 * dismissCurrent, which also clears current so the next showPayDialog builds a fresh dialog.
 */
package app.agent;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.callenor.haigou.R;
import com.github.velnelin.GridPasswordView;

public class PasswordDialog extends Dialog {
    private Context context;
    PaymentCallback callback;
    /**
     * Set only by showPayDialog and cleared by dismissCurrent.
     */
    static PasswordDialog current = null;


    private GridPasswordView passwordView;

    public PasswordDialog(Context context, PaymentCallback callback) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.item_input_pay_password_dialog);
        passwordView = findViewById(R.id.gridPasswordView1);
        passwordView.setOnPasswordChangedListener(new PasswordChangeListener(this));
        // Without a callback the amount line shows 0.
        if (callback != null) {
            ((TextView) findViewById(R.id.payment_amount_tv)).setText(context.getString(R.string.shopping_car_price, callback.getAmount()));
        } else {
            ((TextView) findViewById(R.id.payment_amount_tv)).setText(context.getString(R.string.shopping_car_price, 0));
        }

        findViewById(R.id.payment_amount_tv_close).setOnClickListener(new CloseClickListener(this));
    }

    /**
     * A non-zero size n leaves out 1/n of the screen by integer division, so a 1080 px width with
     * width 10 gives 1080 - 108 = 972 px; 0 means wrap content.
     */
    public void setDialogSize(int width, int height) {
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        if(width == 0) width = ViewGroup.LayoutParams.WRAP_CONTENT;
        else width = display.widthPixels - display.widthPixels / width;
        if(height == 0) height = ViewGroup.LayoutParams.WRAP_CONTENT;
        else height = display.heightPixels - display.heightPixels / height;
        getWindow().setLayout(width, height);
    }



    public interface PaymentCallback {
        void onPasswordEntered(String password);
        double getAmount();
    }

    public static synchronized void showPayDialog(Context context, PaymentCallback callback) {
        // An existing dialog is reused as it is, so a second call keeps the first call's context
        // and callback.
        if (current == null) {
            current = new PasswordDialog(context, callback);
            current.setCancelable(false);

        }
        current.show();
    }



    public void dismissCurrent() {
        // When the dialog isn't showing, current is left as it is.
        if(current != null && current.isShowing())
        {
            current.dismiss(); current = null;
        }
    }

    @Override
    protected void onStop() {
        // Stopping the dialog also releases the shared instance.
        dismissCurrent();
        super.onStop();
    }



}
