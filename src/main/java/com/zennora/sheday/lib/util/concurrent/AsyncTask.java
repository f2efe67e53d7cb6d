/*
 * Adapts the platform AsyncTask so a TaskListener follows the task's lifecycle: onStart before the
 * background work, onProgress for each published batch, onResult then onFinish after completion,
 * and onCancel then onFinish on cancellation. Subclasses supply only doInBackground. A null
 * listener makes every callback a no-op.
 */
package com.zennora.sheday.lib.util.concurrent;

import android.annotation.TargetApi;
import android.os.Build;

public abstract class AsyncTask<Params, Progress, Result> extends
		android.os.AsyncTask<Params, Progress, Result> {

	protected TaskListener<Progress, Result> listener = null;

	public AsyncTask(TaskListener<Progress, Result> listener) {
		this.listener = listener;
	}

	// 在doInBackground方法中进行异步任务的处理.
	@Override
	protected abstract Result doInBackground(Params... params);

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (listener != null) {
			listener.onCancel();
			// onFinish follows onCancel so that cleanup placed in onFinish runs whether the task
			// completes or is cancelled.
			listener.onFinish();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCancelled(Result result) {
		// API level 11 and above go to the result-taking super method, which calls onCancelled();
		// the rest fall back to the no-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			super.onCancelled(result);
		} else {
			super.onCancelled();
		}
	}

	// 当doInBackground方法完成后，系统会自动调用onPostExecute方法，并将doInBackground方法返回的值传入该方法。
	// 运行在UI线程当中，可以对UI空间进行设置
	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (listener != null) {
			// A null result skips onResult, but onFinish still runs, so listeners get no separate
			// signal for a null result.
			if (result != null) {
				listener.onResult(result);
			}
			listener.onFinish();
		}
	}

	// 会在doInBackground方法调用前被启动，完成界面的一些初始化操作，例如弹出进度表等
	// 运行在UI线程当中，可以对UI空间进行设置
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onStart();
		}

	}

	// 当doInBackground方法中调用了publishProgress方法，系统将会调用该方法，该方法中将运行访问主线程上的UI组件；例如实时更新下载的进度条
	// 运行在UI线程当中，可以对UI空间进行设置
	@Override
	protected void onProgressUpdate(Progress... values) {
		super.onProgressUpdate(values);
		if (listener != null) {
			listener.onProgress(values);
		}
	}

}
