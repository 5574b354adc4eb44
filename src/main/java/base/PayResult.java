package base;

import android.text.TextUtils;

/**
 * Alipay's answer, resultStatus={..};memo={..};result={..}; parseResult() splits it.
 */
public class PayResult {

	private static final String[] KEYS = { "resultStatus", "memo", "result" };

	private final String raw;
	private String resultStatus = "";
	private String memo = "";
	private String result = "";

	public PayResult(String raw) {
		this.raw = raw;
	}

	public void parseResult() {
		if (TextUtils.isEmpty(raw)) {
			return;
		}
		resultStatus = field(KEYS[0]);
		memo = field(KEYS[1]);
		result = field(KEYS[2]);
	}

	/**
	 * The text inside key={..}: up to the "};" that starts the next field, else the last "}".
	 * A value may itself hold braces and semicolons.
	 */
	private String field(String key) {
		String prefix = key + "={";
		int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
		if (start < 0) {
			return "";
		}
		start = raw.indexOf(prefix, start) + prefix.length();
		int end = -1;
		for (String other : KEYS) {
			int next = raw.indexOf("};" + other + "={", start);
			if (next >= 0 && (end < 0 || next < end)) {
				end = next;
			}
		}
		if (end < 0) {
			end = raw.lastIndexOf('}');
		}
		return end < start ? "" : raw.substring(start, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
