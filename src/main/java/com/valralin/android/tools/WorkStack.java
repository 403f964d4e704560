/*
 * Runs submitted Runnables on a fixed number of worker threads started in the constructor, taking
 * the newest task first. add pushes a task onto the head of a shared LinkedList and wakes one
 * waiting worker. Each worker waits on the list's monitor until it holds a task, removes the head,
 * and runs it outside the lock. clear drops tasks that have not been taken yet; tasks already
 * running carry on.
 */
package com.valralin.android.tools;

import java.util.LinkedList;

/**
 * A LIFO stack, holds Runnable objects and starts previously added one before older one.
 */
public class WorkStack {
	/** Stack holding Runnable, managed LIFO style */
	private LinkedList<Runnable> stack = new LinkedList<Runnable>();

	/** List of created and running threads */
	private PoolWorker[] threads;

	/**
	 * Init stack.
	 * 
	 * @param numberOfThreads
	 *            max number of threads running
	 */
	public WorkStack(int numberOfThreads) {
		threads = new PoolWorker[numberOfThreads];

		for (int i = 0; i < numberOfThreads; i++) {
			threads[i] = new PoolWorker();
			threads[i].start();
		}
	}

	/**
	 * Add a Runnable to the stack.<br/>
	 * Will be run if a thread is available
	 * 
	 * @param task
	 */
	public void add(Runnable task) {
		synchronized (stack) {
			// addFirst here and removeFirst in the workers make the order last in, first out: if A
			// and then B are added while every worker is busy, B runs before A.
			stack.addFirst(task);
			stack.notify();
		}
	}
	
	/**
	 * Clears the stack.
	 */
	public void clear() {
		synchronized (stack) {
			Logger.d("Cleared! Size was " + stack.size());
			
			stack.clear();
		}
	}

	/**
	 * Child thread that will use Runnable object by removing them from the
	 * stack and running them.
	 */
	private class PoolWorker extends Thread {
		@Override
		public void run() {
			Runnable task;

			while (true) {
				
				// Critical code: thread checks if it can use the next
				// Runnable stored in stack.
				synchronized (stack) {
					// A loop rather than a single check, because another worker may empty the list
					// between the notify and this thread getting the lock back.
					while (stack.isEmpty()) {
						try {
							stack.wait();
						} catch (InterruptedException ignored) {
						}
					}

					task = stack.removeFirst();
				}

				// Run the task outside the lock
				try {
					// Runtime exceptions are swallowed so that one failing task does not end the
					// worker thread.
					task.run();
				} catch (RuntimeException ignored) {
				}
			}
		}
	}
}
