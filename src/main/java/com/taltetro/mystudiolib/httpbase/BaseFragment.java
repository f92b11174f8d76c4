/*
 * Each start method shows a progress dialog and then sends a request; its callback turns the
 * outcome into what=0 with the response text or what=1 with no data. progressShowing is the shared
 * flag that keeps showProgress from stacking dialogs and lets hideProgressIfNeeded dismiss only
 * when one is pending. Subclasses react by overriding the empty onTask hooks or the handler from
 * createHandler.
 */
package com.taltetro.mystudiolib.httpbase;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.util.AppLog;

import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.util.HashMap;
import java.util.List;

/**
 * Runs HTTP tasks through taskRunner and posts each result to messageHandler; both are created in
 * onCreate.
 */
public class BaseFragment extends Fragment {

    /**
     * Subclasses can supply their own handler by overriding createHandler.
     */
    protected com.taltetro.mystudiolib.httpbase.BaseFragmentHandler messageHandler;
    private ProgressDialog progressDialog;
    protected HttpRequestPool taskRunner;
    /**
     * Also set by markProgressPending without any dialog, which makes the next showProgress do
     * nothing.
     */
    protected boolean progressShowing = false;
    protected boolean loggable = true;

    public void startTask(final int taskId, String url) {
        // The dialog stays up after the request; the callbacks only post messages, so it waits for
        // hideProgressIfNeeded.
        showProgress();

        taskRunner.sendGetWithUrl(taskId, url, new TaskCallback() {
            @Override
            public void onError(String error) {
                AppLog.info("baseui-basetask onErro");

                // An error posts what=1 with null data; the task field carries getProgress()
                // rather than taskId.
                sendTaskResult(1, getProgress(), null);
            }

            @Override
            public void onCompleteWithResult(String result) {
                AppLog.info("baseui-basetask onComplete");

                // Success posts what=0 with the response text as "data".
                sendTaskResult(0, getProgress(), result);
            }
        }, 0);
    }

    public void startTaskWithParams(final int taskId, String url, HashMap<String, ? extends Object> params) {
        showProgress();
        // Same outcome mapping as startTask, but the request is sent as a POST with params.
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
        // Like startTaskWithParams, with imageFiles handed to sendPostWithFiles as well.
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


    protected com.taltetro.mystudiolib.httpbase.BaseFragmentHandler createHandler() {
        return new com.taltetro.mystudiolib.httpbase.BaseFragmentHandler(this);
    }

    public com.taltetro.mystudiolib.httpbase.BaseFragmentHandler getHandler() {
        return messageHandler;
    }

    public void hideProgressIfNeeded() {
        // If no dialog was ever created, dismissProgress finds null and only the flag is cleared.
        if (progressShowing) {
            dismissProgress();
            progressShowing = false;
        }
    }

    public void showToastById(int resId) {
        showToast(Messages.errorText);
    }

    /**
     * Empty hooks for subclasses; nothing in this class calls them.
     */
    public void onTaskProgress(int task) {
    }

    public void onDataReceived(HashMap<String, String> data) {
    }


    public void onTaskComplete(int task, HttpResponse response) {

        AppLog.info("base ui task complete");
    }

    public void onTaskError(int task) {
    }

    /**
     * A result that carries no data (a local task that only reports it finished).
     */
    public void onTaskEmpty(int task) {
    }

    /*
     * start activity by intent
     */
    public void startActivityByClass(Class<?> cls) {
        Intent intent = new Intent("android.intent.action.VIEW");

        // FLAG_ACTIVITY_NEW_DOCUMENT opens the target as its own document task in the recents
        // list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        // getActivity() is null once the fragment is detached, so call this only while attached.
        intent.setClass(getActivity(), cls);
        startActivity(intent);
    }

    public void startActivityWithBundle(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setClass(getActivity(), cls);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Needs messageHandler, so it only works after onCreate has run.
     */
    public void sendMessageWhat(int what) {
        Message msg = new Message();
        msg.what = what;
        messageHandler.sendMessage(msg);
    }


    /**
     * Receivers read the "task" int and the "data" string; data is null for errors.
     */
    public void sendTaskResult(int what, int task, String result) {
        Bundle bundle = new Bundle();
        bundle.putInt("task", task);
        bundle.putString("data", result);

        Message msg = new Message();
        msg.what = what;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }

    /**
     * Carries only "data", with no "task" entry.
     */
    public void sendDataMessage(int what, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("data", data);

        Message msg = new Message();
        msg.what = what;
        msg.setData(bundle);
        messageHandler.sendMessage(msg);
    }


    public void showProgress() {
        // Repeated calls while the flag is set are ignored, so only one dialog is shown at a time.
        if (!progressShowing) {
            createProgressDialog("", "");
            progressShowing = true;
        }
    }

    public void showProgressWithTitle(String title, String message) {
        if (!progressShowing) {
            createProgressDialog(title, message);
            progressShowing = true;
        }
    }

    protected void createProgressDialog(String title, String message) {
        // A new dialog is made on each show; the field keeps only the latest one for
        // dismissProgress.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate");
        messageHandler = createHandler();
        taskRunner = new HttpRequestPool(this);

        // The cast requires the application class to be BaseApp or a subclass; otherwise onCreate
        // throws ClassCastException.
        BaseApp app = (BaseApp) getActivity().getApplicationContext();

        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        // permitAll lifts the policy for the calling thread, so network and disk work on the main
        // thread are not flagged.
        StrictMode.setThreadPolicy(policy);

    }

    @Override
    public void onDestroy() {
        // Closes any pending dialog when the fragment is destroyed.
        hideProgressIfNeeded();
        super.onDestroy();

    }

    public void logDebug(String message) {
        if (loggable) {
            // The tag is the runtime subclass name; the message gets HttpUtil.getUsedMemory()
            // appended after a colon.
            Log.w(getClass().getSimpleName(), message + ":" + HttpUtil.getUsedMemory());
        }
    }

    public void markProgressPending() {
        progressShowing = true;
    }

    protected void dismissProgress() {
        // Null until the first createProgressDialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void startGetRequest(int taskId, TaskCallback backTask, int Flag) {
        // Unlike the start methods, shows no dialog and passes backTask straight to the pool, so
        // no Message is posted.
        taskRunner.sendGet(taskId, backTask, Flag);

    }

}
