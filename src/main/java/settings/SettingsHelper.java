package settings;

import android.content.Context;
import android.provider.Settings;

/** Reads the device's Android id. */
public class SettingsHelper {
	/** Settings.Secure.ANDROID_ID, or null when unreadable. */
	public static String read(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
