package com.drararia.westore.ui.gesturelock;

/**
 * Callbacks of the gesture lock. A pattern is the string of the cell numbers 1-9 in the order
 * they were drawn.
 */
public final class GestureLock {

	private GestureLock() {
	}

	public interface PatternListener {
		/** Setup mode: a pattern was drawn. */
		void onPatternComplete(String pattern);

		/** Verify mode: the drawn pattern differs from the saved one. */
		void onPatternError();

		/** Verify mode: the drawn pattern equals the saved one. */
		void onPatternMatched();
	}
}
