package app.startup;

/** A device id read from the app's store. */
public class IdRecord {
	private final String id;

	public IdRecord(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
