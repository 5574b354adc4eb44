package system;

import android.content.Context;
import android.provider.Settings;

/** Reads a device id kept in the system settings. */
public class SystemIdReader {
	public static final String KEY = "utdid_system_id";

	/** The value under {@link #KEY}, or null when absent or unreadable. */
	public static String read(Context context) {
		try {
			return Settings.System.getString(context.getContentResolver(), KEY);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
