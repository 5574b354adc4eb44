package text;

import java.util.Map;

public class StringUtils {
	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** The map's value for key as a string; def when the map or the value is null. */
	public static String getOrDefault(Map map, String key, String def) {
		if (map == null) {
			return def;
		}
		Object value = map.get(key);
		return value == null ? def : String.valueOf(value);
	}
}
