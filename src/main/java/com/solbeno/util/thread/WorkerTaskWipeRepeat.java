/*
 * Keeps a running flag and a single pending slot, both guarded by the object's monitor; each start
 * spawns a new thread.
 */
package com.solbeno.util.thread;

/**
 * Runs one task at a time on a background thread: run, then onFinish. While a task runs, tasks
 * scheduled meanwhile collapse into one pending task (the latest), started when done() frees the
 * runner.
 */
public class WorkerTaskWipeRepeat {

	private boolean mRunning;
	private WorkerTask mPending;

	public synchronized void scheduleWorkerTask(WorkerTask task) {
		if (mRunning) {
			// A later schedule overwrites an earlier pending task: with A running and B then C
			// scheduled, only C runs after A.
			mPending = task;
		} else {
			start(task);
		}
	}

	/**
	 * Called by the task (from onFinish) when it is over.
	 */
	public synchronized void done() {
		// mRunning stays true until done is called, so a task whose onFinish never calls done
		// leaves every later task stuck in the pending slot.
		mRunning = false;
		if (mPending != null) {
			WorkerTask next = mPending;
			mPending = null;
			start(next);
		}
	}

	/**
	 * Only called while the monitor is held, since both callers are synchronized.
	 */
	private void start(final WorkerTask task) {
		mRunning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				task.run();
				task.onFinish();
			}
		}).start();
	}
}
