/*
 * Base for tasks run by WorkerTaskWipeRepeat; its onFinish hook does nothing unless overridden.
 */
package com.solbeno.util.thread;

/**
 * A background task: run does the work, then onFinish is called on the same thread.
 */
public abstract class WorkerTask implements Runnable {

	public void onFinish() {
	}
}
