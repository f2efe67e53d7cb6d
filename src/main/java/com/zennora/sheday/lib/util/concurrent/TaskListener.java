package com.zennora.sheday.lib.util.concurrent;

/**
 * Every callback is an empty default, so callers override only the ones they need; AsyncTask never
 * calls onError.
 */
public class TaskListener<Progress, Result> {

	/**
	 * 获取任务的结果.
	 * 
	 * @param result
	 */
	public void onResult(Result result) {
	}

	/**
	 * 获取异常.
	 * 
	 * @param throwable
	 */
	public void onError(Throwable throwable) {
	}

	/**
	 * 获取更新的进度.
	 * 
	 * @param values
	 */
	public void onProgress(Progress... values) {
	}

	/**
	 * 在doInBackground方法调用前被启动，完成界面的一些初始化操作，例如弹出进度表等
	 */
	public void onStart() {
	}

	/**
	 * 在任务结束时被调用.
	 */
	public void onFinish() {
	}

	/**
	 * 在任务取消时被调用
	 */
	public void onCancel() {
	}

	public TaskListener() {
	}

}
