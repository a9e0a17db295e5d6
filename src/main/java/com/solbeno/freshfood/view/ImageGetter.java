/*
 * Fetches bitmaps for queued ImageGetterEntity entries and sends each result to that entry's
 * Handler. addTask appends to a shared list and schedules a Task through WorkerTaskWipeRepeat.
 * Each Task drains the list, loading each URL through ImageStore, and calls done when it finishes.
 */
package com.solbeno.freshfood.view;

import android.graphics.Bitmap;
import android.os.Message;

import com.solbeno.util.thread.WorkerTask;
import com.solbeno.util.thread.WorkerTaskWipeRepeat;

import java.util.ArrayList;
import java.util.List;

/**
 * 专门处理图片BitMAP的网络访问
 * 
 */
public class ImageGetter {

	private List<ImageGetterEntity> scheduledTask = new ArrayList<ImageGetterEntity>();
	private WorkerTaskWipeRepeat wipeRepeat = new WorkerTaskWipeRepeat();
	private static ImageGetter mInstance;

	/**
	 * Created lazily on first call; the constructor stays public, so separate instances with their
	 * own queues can exist.
	 */
	public static ImageGetter getInstance() {
		if (mInstance == null) {
			mInstance = new ImageGetter();
		}
		return mInstance;
	}

	public ImageGetter() {
	}

	public void addTask(ImageGetterEntity getterParams) {
		synchronized (scheduledTask) {
			// Null entries are dropped without scheduling a task.
			if (getterParams == null) {
				return;
			}
			scheduledTask.add(getterParams);
			// One task is scheduled per entry, but any task drains the whole list, so a later task
			// may find it empty.
			wipeRepeat.scheduleWorkerTask(new Task(wipeRepeat));
		}
	}

	class Task extends WorkerTask {

		WorkerTaskWipeRepeat wipeRepeat;

		public Task(WorkerTaskWipeRepeat wipeRepeat) {
			this.wipeRepeat = wipeRepeat;
		}

		@Override
		public void run() {
			while (scheduledTask.size() > 0) {
				// Entries are served first in, first out, taken under addTask's lock.
				ImageGetterEntity entity;
				synchronized (scheduledTask) {
					entity = scheduledTask.remove(0);
				}
				// If loading throws, null is still sent, so every entry's handler gets exactly one
				// message.
				Bitmap bitmap = null;
				try {
					bitmap = ImageStore.getInstance().getBitmap(entity.imgUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = bitmap;
				entity.callBackHandler.sendMessage(msg);
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			wipeRepeat.done();
		}
	}
}
