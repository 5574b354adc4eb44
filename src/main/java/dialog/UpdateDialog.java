package dialog;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

/**
 * Tells about a new version: shows its notes; 更新 opens the download link in a browser. A
 * mandatory update (mustUpdate 1) has no 取消 and cannot be closed.
 */
public class UpdateDialog {

	private final Context context;

	public UpdateDialog(Context context) {
		this.context = context;
	}

	public void show(final String downloadUrl, int mustUpdate, String notes) {
		final boolean mandatory = mustUpdate == 1;
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage(notes)
				.setCancelable(!mandatory)
				.setPositiveButton("更新", null);
		if (!mandatory) {
			builder.setNegativeButton("取消", null);
		}
		final AlertDialog dialog = builder.create();
		dialog.show();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, "无法打开下载地址", Toast.LENGTH_SHORT).show();
				}
				if (!mandatory) {
					dialog.dismiss();
				}
			}
		});
	}
}
