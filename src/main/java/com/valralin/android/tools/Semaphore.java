/*
 * A thread-shared counter that reports locked while the count is above zero. Callers set it to the
 * number of pending participants and each one calls decrease when done. All access goes through
 * the object's monitor.
 */
package com.valralin.android.tools;

/**
 * Simple counter-based semaphore.
 */
public class Semaphore {
	private int counter = 0;

	/**
	 * Tells whether or not the semaphore is locked.<br/>
	 * Semaphore locks if its counter is greater than zero, rather than if max has been reached.
	 * @return True if the semaphore is locked, False otherwise.
	 */
	public boolean isLocked() {
		synchronized (this) {
			return counter > 0;
		}
	}
	
	/**
	 * Decreases the counter.
	 */
	public void decrease() {
		synchronized (this) {
			counter--;
		}
	}

	/**
	 * Used to set the number of listener waiting for something.<br/>
	 * Generally you'll use n for n process waiting to avoid overwriting through a single method the
	 * counter.
	 * @param counter The current counter.
	 */
	public void set(int counter) {
		synchronized (this) {
			this.counter = counter;
		}
	}
}
