package org.zenvavo.commons.utils;

public class WaitForThreads
{
	// ✠------------------------------------------------------------------------------------------
	// PROTECTED INSTANCE MEMBERS
	protected int mFinished = 0;

	// threshold
	protected Integer mThreshold;

	// ✠-----------------------------------------------------------------------------------------
	// ✠------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	// ✠------------------------------------------------------------------------------------------
	/**
	 * Threshold is the amount of threads to be waited for
	 *
	 * @param nThreshold number of threads to wait for
	 */
	public WaitForThreads ( int nThreshold )
	{
		mThreshold = nThreshold;
	}

	// ✠------------------------------------------------------------------------------------------
	// PUBLIC INSTANCE METHODS
	// ✠------------------------------------------------------------------------------------------
	/**
	 * Counts up the finished threads
	 */
	public void finishedThread ()
	{
		// Each finish wakes all waiters so they recheck the count.
		synchronized ( mThreshold )
		{
			mFinished++;
			mThreshold.notifyAll ();
		}
	}

	// ✠------------------------------------------------------------------------------------------
	/**
	 * Waits until the number of finished threads reaches the threshold
	 */
	public void waitForThreads ()
	{
		try
		{
			// An interrupt ends the wait early and the method returns normally, even if fewer
			// threads have finished; the thread's interrupt flag is set again for the caller.
			synchronized ( mThreshold )
			{
				// The loop rechecks after every wakeup; a threshold of 0 or less returns at once.
				while ( mThreshold > mFinished )
					mThreshold.wait ();
			}
		}
		catch (InterruptedException e)
		{
			Thread.currentThread ().interrupt ();
		}
	}

	// ✠------------------------------------------------------------------------------------------
}
