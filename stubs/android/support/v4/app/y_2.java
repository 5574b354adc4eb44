// Stands in for the support library's fragment pager adapter: pages are fragments kept in the
// given platform fragment manager, shown one at a time in the pager's container.
package android.support.v4.app;

import android.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

public abstract class y_2 {
	private final android.app.FragmentManager manager;
	private final List<Fragment> added = new ArrayList<Fragment>();

	public y_2(android.app.FragmentManager manager) {
		this.manager = manager;
	}

	public abstract Fragment getItem(int position);

	public abstract int getCount();

	/**
	 * Shows page {@code position} in the container: each page is added once, the page asked for
	 * is shown and the others are hidden.
	 */
	public void showPage(int containerId, int position) {
		FragmentTransaction transaction = manager.beginTransaction();
		for (int i = 0; i < getCount(); i++) {
			Fragment page = getItem(i);
			if (!added.contains(page)) {
				transaction.add(containerId, page);
				added.add(page);
			}
			if (i == position) {
				transaction.show(page);
			} else {
				transaction.hide(page);
			}
		}
		// The caller may still be building its view, so the commit runs later.
		transaction.commitAllowingStateLoss();
	}
}
