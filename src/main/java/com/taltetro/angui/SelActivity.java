/*
 * Menu screen for one major. Each entry opens its screen with the same MAJOR extra this menu
 * received, and the update entry reruns a version check. The SDK callback posts to SelHandler,
 * which closes the progress dialog if it is showing and sets the update label.
 */
package com.taltetro.angui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.taltetro.mystudiolib.mybases.ActivityBase;

public class SelActivity extends ActivityBase {

	private RelativeLayout downLayout;
	private RelativeLayout randomLayout;
	private RelativeLayout searchLayout;
	private RelativeLayout errorLayout;
	private RelativeLayout setLayout;
	private RelativeLayout updateLayout;
	private RelativeLayout helpLayout;
	
	/**
	 * Stays -1 when the caller sent no MAJOR extra, and is forwarded unchanged.
	 */
	int majorType=-1;
	
	ProgressDialog progressDialog;
	TextView updateTextView;

	Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sel_layout);
		
        Intent intent=getIntent();
        try {
			majorType=intent.getIntExtra("MAJOR", majorType);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
        Log.i("csh", "selActivity type:"+majorType);
		
		downLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_down);
		randomLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_random);
		searchLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_search);
		errorLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_error);
		setLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_set);
		updateLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_update);
		helpLayout=(RelativeLayout)findViewById(R.id.ly_tongyong_help);
		
		updateTextView=(TextView)findViewById(R.id.tv_tongyong_update);
		// One dialog is reused for every manual check; only the update entry shows it.
		progressDialog=new ProgressDialog(SelActivity.this);
		progressDialog.setIndeterminate(true);
		
		handler=new SelHandler(this);
		
		SelClickListener listener=new SelClickListener(this);
		downLayout.setOnClickListener(listener);
		randomLayout.setOnClickListener(listener);
		searchLayout.setOnClickListener(listener);
		errorLayout.setOnClickListener(listener);
		setLayout.setOnClickListener(listener);
		updateLayout.setOnClickListener(listener);
		helpLayout.setOnClickListener(listener);
		
		// This first check runs without the dialog, so SelHandler finds it not showing and only
		// sets the label.
		BDAutoUpdateSDK.cpUpdateCheck(this.getApplicationContext(), 
				new UpdateCheckCallback(this));


	}

	// Opens the entry of the menu for this major; "update" checks for a new version again
	static class SelClickListener implements View.OnClickListener {
		private final SelActivity activity;

		SelClickListener(SelActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Class<?> target;
			switch (v.getId()) {
			case R.id.ly_tongyong_down:
				target = DownActivity.class;
				break;
			case R.id.ly_tongyong_random:
				target = RandomActivity.class;
				break;
			case R.id.ly_tongyong_search:
				target = JiansActivity.class;
				break;
			case R.id.ly_tongyong_error:
				target = ErrorActivity.class;
				break;
			case R.id.ly_tongyong_set:
				target = SetActivity.class;
				break;
			case R.id.ly_tongyong_help:
				target = TryActivity.class;
				break;
			// Covers the update entry and any other id; it returns early, so no screen is opened.
			default:
				activity.progressDialog.show();
				BDAutoUpdateSDK.cpUpdateCheck(activity.getApplicationContext(),
						new UpdateCheckCallback(activity));
				return;
			}
			Intent intent = new Intent(activity, target);
			intent.putExtra("MAJOR", activity.majorType);
			activity.startActivity(intent);
		}
	}

	// what 1: a new version is out, 0: none
	static class SelHandler extends Handler {
		private final SelActivity activity;

		SelHandler(SelActivity activity) {
			// Main looper, so the label and dialog are changed on the UI thread whatever thread
			// the SDK calls back on.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
			// Any what other than 1 reads as already up to date.
			activity.updateTextView.setText(msg.what == 1 ? "有新版本" : "已是最新版本");
		}
	}

	static class UpdateCheckCallback implements CPCheckUpdateCallback {
		private final SelActivity activity;

		UpdateCheckCallback(SelActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckUpdateCallback(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
			// Either info object present counts as an update; only both null gives 0.
			activity.handler.sendEmptyMessage(info == null && infoForInstall == null ? 0 : 1);
		}
	}

}
