// Stands in for the support library's fragment transaction: wraps the platform transaction.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class ac_2 {
	private final FragmentTransaction transaction;

	public ac_2(FragmentTransaction transaction) {
		this.transaction = transaction;
	}

	/** Replaces whatever is in the container with the given fragment. */
	public ac_2 b(int containerId, Fragment fragment) {
		transaction.replace(containerId, fragment);
		return this;
	}

	/** Commits; the host may already have saved its state, so the loss is allowed. */
	public int h() {
		return transaction.commitAllowingStateLoss();
	}
}
