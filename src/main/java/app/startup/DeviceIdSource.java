package app.startup;

/** The device id held in memory for this process. */
public class DeviceIdSource {
	private static volatile String id;

	/** The id set in this process, or null. */
	public static String getId() {
		return id;
	}

	public static void setId(String value) {
		id = value;
	}
}
