// Stands in for the support library's FragmentManager: wraps the platform fragment manager.
package android.support.v4.app;

public class FragmentManager {
	private final android.app.FragmentManager manager;

	public FragmentManager(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	/** Begins a transaction. */
	public ac_2 a() {
		return new ac_2(manager.beginTransaction());
	}
}
