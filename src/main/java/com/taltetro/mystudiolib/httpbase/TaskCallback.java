/*
 * Gives a request task's callbacks default bodies that only log. HttpRequestPool stores the task
 * id through setProgress and calls the other callbacks from a worker thread, so overrides run off
 * the main thread.
 */
package com.taltetro.mystudiolib.httpbase;

import app.util.AppLog;

public class TaskCallback {
	private int progress = 0;
	
	public void onStart()
	{
		AppLog.debug("BaseTask onStart");
	}
	
	public void onStop()
	{
		AppLog.debug("BaseTask onStop");
	}
	
	public void onComplete()
	{
		AppLog.debug("BaseTask onComplete");
	}
	
	public void onCompleteWithResult(String result)
	{
		AppLog.debug("BaseTask onComplete");
	}
	
	public void onError(String result)
	{
		AppLog.debug("BaseTask onError");
	}
	
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
