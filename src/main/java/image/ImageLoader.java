/*
 * Fetches a bitmap from a URL on a two-thread pool, then posts it to the main thread to set on the
 * view, setting the scale type first if one is given. Empty URLs and the literal string "null" are
 * skipped, and failures leave the view unchanged.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads a picture from its URL off the main thread and shows it in the view.
 */
public class ImageLoader {

	/**
	 * At most two downloads run at once; further requests wait in the queue.
	 */
	private final ExecutorService loader = Executors.newFixedThreadPool(2);
	private final Handler main = new Handler(Looper.getMainLooper());

	public void displayImage(ImageView view, String url) {
		displayImage(view, url, null);
	}

	public void displayImage(final ImageView view, final String url, final ImageView.ScaleType scaleType) {
		if (TextUtils.isEmpty(url) || "null".equals(url)) {
			return;
		}
		loader.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(url);
				// Views may only be changed on the main thread, so the result is posted there.
				main.post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							if (scaleType != null) {
								view.setScaleType(scaleType);
							}
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure, whether network or decoding, yields null, which the posted task
			// ignores.
			return null;
		}
	}
}
