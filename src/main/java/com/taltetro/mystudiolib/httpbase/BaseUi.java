/*
 * Activity base with the same request flow as BaseFragment: each start method shows progress once,
 * sends through the HttpRequestPool, and posts what=0 with the response or what=1 with no data to
 * messageHandler. The handler and pool are made in onCreate, so sends work only after it.
 * Lifecycle callbacks just log, and the task hooks are empty for subclasses to fill.
 */
package com.taltetro.mystudiolib.httpbase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.mystudiolib.httputils.HttpUtil;
import com.taltetro.mystudiolib.mybases.ActivityBase;

import app.util.AppLog;

import java.util.HashMap;
import java.util.List;

public class BaseUi extends ActivityBase {

	protected  com.taltetro.mystudiolib.httpbase.BaseUiHandler messageHandler;
	/**
	 * Set by the show methods and markProgressPending, cleared by hideProgressIfNeeded; while
	 * true, no new dialog is opened.
	 */
	protected boolean progressShowing =false;
	protected HttpRequestPool taskRunner;
	protected boolean loggable=true;


	public void logDebug(String msg){
		if(loggable) {
			Log.w(this.getClass().getSimpleName(), msg + ":" + HttpUtil.getUsedMemory());
		}
	}

	public void markProgressPending() {
		progressShowing=true;
	}
	
	public void closeActivity()
	{
		this.finish();
	}


	public void startGetRequest(int taskId,TaskCallback backTask,int Flag)
	{
		
		// No dialog is shown here; backTask gets the outcome directly instead of a Message.
		taskRunner.sendGet(taskId,backTask,Flag) ;
		
	}


	public void startTask(final int taskId, String url) {
		// The dialog stays up after the request, since the callbacks only post messages.
		showProgress();

			taskRunner.sendGetWithUrl(taskId, url, new TaskCallback() {
			@Override
			public void onError(String error) {
				AppLog.info("baseui-basetask onErro");
				// The task field carries getProgress() rather than taskId.
				sendTaskResult(1, getProgress(), null);
			}

			@Override
			public void onCompleteWithResult(String result) {
				AppLog.info("baseui-basetask onComplete");
				sendTaskResult(0, getProgress(), result);
			}
		}, 0);
	}
	public void startTaskWithTwoParams(final int taskId, String url, String file) {
		showProgress();

			// url and file go to downloadFile; its result arrives as the "data" string like any
			// other task.
			taskRunner.downloadFile(taskId, url, file, new TaskCallback() {
			@Override
			public void onError(String error) {
				sendTaskResult(1, getProgress(), null);
			}

			@Override
			public void onCompleteWithResult(String result) {
				sendTaskResult(0, getProgress(), result);
			}
		}, 0);
	}
	
	public void startTaskWithFlag(final int taskId, String url,String params,boolean showProgress) {
		// The dialog is shown whatever showProgress is; that flag is only handed to
		// sendGetWithParams.
		showProgress();

		taskRunner.sendGetWithParams(taskId, url, params, new TaskCallback() {
			@Override
			public void onError(String error) {
				sendTaskResult(1, getProgress(), null);
			}

			@Override
			public void onCompleteWithResult(String result) {
				sendTaskResult(0, getProgress(), result);
			}
		},showProgress,0);
	}

	public void startTaskWithParams(final int taskId, String url, HashMap<String, ? extends Object> params) {

		showProgress();

		
			taskRunner.sendPost(taskId, url, params, new TaskCallback() {
			@Override
			public void onError(String error) {
				sendTaskResult(1, getProgress(), null);
			}

			@Override
			public void onCompleteWithResult(String result) {
				sendTaskResult(0, getProgress(), result);
			}
		}, 0);

	}

	public void startTaskWithParamsList(final int taskId, String url, HashMap<String, ?> params, List<String> imageFiles) {

		showProgress();

		
			taskRunner.sendPostWithFiles(taskId, url, params, imageFiles, new TaskCallback() {
			@Override
			public void onError(String error) {
				sendTaskResult(1, getProgress(), null);
			}

			@Override
			public void onCompleteWithResult(String result) {
				sendTaskResult(0, getProgress(), result);
			}
		}, 0);

	}

	public void startActivityAndFinish(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		// With FLAG_ACTIVITY_CLEAR_TOP, if the target already runs in this task the activities
		// above it are closed; this activity then finishes as well.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	protected  com.taltetro.mystudiolib.httpbase.BaseUiHandler createHandler() {
		return new com.taltetro.mystudiolib.httpbase.BaseUiHandler(this);
	}

	public  com.taltetro.mystudiolib.httpbase.BaseUiHandler getHandler() {
		return messageHandler;
	}

	public  void hideProgressIfNeeded() {
		// If no dialog was ever shown, only the flag is cleared.
		if(progressShowing) {
			dismissProgress();
			progressShowing=false;
		}
	}

	public void showToastById(int resId)
	{
		 showToast(Messages.errorText);

	}
	
	/**
	 * Empty hooks for subclasses; nothing in this class calls them.
	 */
	public void onTaskProgress(int task) {
	}

	public void onTaskComplete(int task,HttpResponse response) {
		AppLog.info("base ui task complete");
	}

	public void onTaskError(int task) {
	}

	/**
	 * A result that carries no data (a local task that only reports it finished).
	 */
	public void onTaskEmpty(int task) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logDebug("onCreate");

		messageHandler=createHandler();

		taskRunner=new HttpRequestPool(this);

		// The cast requires the application class to be BaseApp or a subclass; otherwise onCreate
		// throws ClassCastException.
		BaseApp app = (BaseApp)this.getApplicationContext();

		StrictMode.ThreadPolicy policy = new  StrictMode.ThreadPolicy.Builder().permitAll().build();
		// permitAll lifts the policy for the calling thread, so network and disk work on the main
		// thread are not flagged.
		StrictMode.setThreadPolicy(policy);

	}

	@Override
	protected void onDestroy() {
		// Closes any pending dialog before the activity is torn down.
		hideProgressIfNeeded();
		super.onDestroy();

	}

	@Override
	protected void onPause() {

		super.onPause();
		logDebug("onPause");

	}

	@Override
	protected void onResume() {
		super.onResume();
		logDebug("onResume");


	}

	@Override
	public void onStart() {
		super.onStart();
		logDebug("onStart");

	}

	@Override
	public void onStop() {
		super.onStop();
		logDebug("onStop");


	}


	/*
	 * start activity by intent
	 */
	public void startActivityByClass(Class<?> cls) {

		// Unlike BaseFragment, this adds no NEW_DOCUMENT flag.
		Intent intent=new Intent("android.intent.action.VIEW");
		intent.setClass(this, cls);
		startActivity(intent);
	}

	public void startActivityWithBundle(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setClass(this, cls);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	
	public void sendMessageWhat(int message)
	{   
		Message msg=new Message();
		msg.what=message;
		messageHandler.sendMessage(msg);
	}


	/**
	 * Receivers read the "task" int and the "data" string; data is null for errors.
	 */
	public void sendTaskResult(int what,int task,String result) {
		Bundle bundle=new Bundle();
		bundle.putInt("task", task);
		bundle.putString("data", result);
		
		Message msg=new Message();
		msg.what=what;
		msg.setData(bundle);
		messageHandler.sendMessage(msg);
	}

	
	public void setMessageHandler(com.taltetro.mystudiolib.httpbase.BaseUiHandler messageHandler) {
		// onCreate assigns messageHandler, so a handler set before onCreate is replaced.
		this.messageHandler =messageHandler;
	}


	public void showProgress() {
		// showProgress("", "") is the two-argument overload, not this method, so the call does not
		// recurse.
		if(!progressShowing) {
			showProgress("", "");
			progressShowing=true;
		}
	}

	public void showProgressWithTitle(String title, String message) {
		if(!progressShowing) {
			showProgress(title, message);
			progressShowing=true;
		}
	}

	public void showToast(String message) {
		Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
	}

	public Context getContext() {
		return this;
	}


}
