// Stands in for the support library's FragmentActivity: a platform Activity whose f() gives
// its fragment manager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
	private FragmentManager manager;

	/** The fragment manager of this activity (the platform one, wrapped). */
	public FragmentManager f() {
		if (manager == null) {
			manager = new FragmentManager(getFragmentManager());
		}
		return manager;
	}
}
