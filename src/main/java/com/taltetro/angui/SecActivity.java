/*
 * Starting screen where one of three majors is chosen. onCreate restores saved class and progress
 * counters into MyDataSource statics and starts ReadExcelService. While any bank is unread, it
 * shows a loading dialog that ReadDataThread closes through SecHandler on the main thread. It also
 * opens the database and sets up usage statistics and an interstitial ad. onDestroy stops the
 * service and the poller and writes the counters back, which is the only place they are saved.
 */
package com.taltetro.angui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.taltetro.angui.db.DatabaseHelper;
import com.taltetro.angui.service.ReadExcelService;
import com.taltetro.mystudiolib.mybases.ActivityBase;
import com.taltetro.mystudiolib.mybases.ActivityCallback;

public class SecActivity extends ActivityBase{
		
	private RelativeLayout bianDianLayout;
	private RelativeLayout xianLuLayout;
	private RelativeLayout peiDianLayout;
	
	SharedPreferences prefs;
	Handler handler;
	ProgressDialog loadingDialog;
	Thread readDataThread;
	
	/**
	 * Static, so every instance shares them; onResume clears both and onStop sets isStopped.
	 */
	static Boolean isResumed=false,isStopped=false;
	
	InterstitialAd interstitialAd; 
	String adSlotId="YOUR_AD_PLACE_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.applyWindowConfig(savedInstanceState, new ActivityCallback(this));
		
		setContentView(R.layout.sec_layout);	
				
		bianDianLayout=(RelativeLayout) findViewById(R.id.ly_biandian);
		xianLuLayout=(RelativeLayout)findViewById(R.id.ly_xianlu);
		peiDianLayout=(RelativeLayout)findViewById(R.id.ly_peidian);

		// Each counter falls back to 1 when its key was never saved; onDestroy writes the same
		// nine keys back.
		prefs=getSharedPreferences("csh", MODE_PRIVATE);
		if (prefs!=null) {
			MyDataSource.mnBdClass=prefs.getInt("BdClass", 1);
			MyDataSource.mnBdProg=prefs.getInt("BdProg", 1);
			MyDataSource.mnXlClass=prefs.getInt("XlClass", 1);
			MyDataSource.mnXlProg=prefs.getInt("XlProg", 1);
			MyDataSource.mnPdClass=prefs.getInt("PdClass", 1);
			MyDataSource.mnPdProg=prefs.getInt("PdProg", 1);	
			
			MyDataSource.mnYcBdProg=prefs.getInt("YcBdProg", 1);
			MyDataSource.mnYcXlProg=prefs.getInt("YcXlProg", 1);	
			MyDataSource.mnYcPdProg=prefs.getInt("YcPdProg", 1);				
		}
		
		SecClickListener secClickListener=new SecClickListener(this);
		bianDianLayout.setOnClickListener(secClickListener);
		xianLuLayout.setOnClickListener(secClickListener);
		peiDianLayout.setOnClickListener(secClickListener);
		
		
		// Baidu statistics setup
		StatService.setSessionTimeOut(30);
        StatService.setOn(this, 1);
        StatService.setLogSenderDelayed(0);
        StatService.setSendLogStrategy(this,SendStrategyEnum.APP_START, 0);
        
        StatService.setDebugOn(true);
        
        // Once loaded, the ad is shown from onAdReady; a failed load is only logged.
        interstitialAd = new InterstitialAd(this,adSlotId);           
        interstitialAd.setListener(new AdEventListener(this));
        interstitialAd.loadAd();		
        
        
        DatabaseHelper.init(getApplicationContext());
		DatabaseHelper.getInstance().open("angui.db");
        
        Intent intent=new Intent(this, ReadExcelService.class);
        startService(intent);
        
        handler=new SecHandler(this);
        // The blocking, non-cancelable dialog is shown only while one or more of the three banks
        // are still unread. ReadDataThread has SecHandler dismiss it.
        if(!MyDataSource.mbBdReadDone||!MyDataSource.mbXlReadDone||!MyDataSource.mbPdReadDone){
        	Log.i("csh", "start read");
        	loadingDialog=ProgressDialog.show(this, "提醒", "正在读取数据,请稍后", true, false);
        	readDataThread=new ReadDataThread(this);
        	readDataThread.start();
		} 			
	}
	

	
	/**
	 * Interrupting the poller ends its sleep early, so it returns without sending a message; the
	 * dialog is dismissed and nulled here instead. commit writes the counters synchronously before
	 * the activity goes.
	 */
	@Override
	protected void onDestroy() {
		Log.i("csh", "Ondestory");

		Intent intent=new Intent(this, ReadExcelService.class);
		stopService(intent);

		if (readDataThread!=null) {
			readDataThread.interrupt();
		}
		if (loadingDialog!=null) {
			loadingDialog.dismiss();
			loadingDialog=null;
		}
		if (interstitialAd!=null) {
			interstitialAd.destroy();
		}

		if (prefs!=null) {

			SharedPreferences.Editor editor=prefs.edit();

			editor.putInt("BdClass", MyDataSource.mnBdClass);
			editor.putInt("BdProg", MyDataSource.mnBdProg);

			editor.putInt("XlClass", MyDataSource.mnXlClass);
			editor.putInt("XlProg", MyDataSource.mnXlProg);

			editor.putInt("PdClass", MyDataSource.mnPdClass);
			editor.putInt("PdProg", MyDataSource.mnPdProg);
			
			editor.putInt("YcBdProg", MyDataSource.mnYcBdProg);
			editor.putInt("YcXlProg", MyDataSource.mnYcXlProg);
			editor.putInt("YcPdProg", MyDataSource.mnYcPdProg);

			editor.commit();
		}
				
		
		super.onDestroy();
	}




	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		StatService.onResume(this);
		isResumed=false;
		isStopped=false;
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		isStopped=true;
		super.onStop();
	}

	// Opens the menu of the chosen major; the error review of YcActivity follows that major too
	static class SecClickListener implements View.OnClickListener {
		private final SecActivity activity;

		SecClickListener(SecActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			int major;
			// Any id other than the first two, ly_peidian included, gives major 3; mnSetting keeps
			// the zero-based form, 0 to 2.
			switch (v.getId()) {
			case R.id.ly_biandian:
				major = 1;
				break;
			case R.id.ly_xianlu:
				major = 2;
				break;
			default:
				major = 3;
				break;
			}
			MyDataSource.mnSetting = major - 1;
			Intent intent = new Intent(activity, SelActivity.class);
			intent.putExtra("MAJOR", major);
			activity.startActivity(intent);
		}
	}

	// Closes the loading dialog once the banks are read
	static class SecHandler extends Handler {
		private final SecActivity activity;

		SecHandler(SecActivity activity) {
			// Bound to the main looper, so the dismiss runs on the UI thread even though the
			// message comes from ReadDataThread.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			Log.i("csh", "read done");
			if (activity.loadingDialog != null) {
				activity.loadingDialog.dismiss();
			}
		}
	}

	// Waits for the three read threads of ReadExcelService
	static class ReadDataThread extends Thread {
		private final SecActivity activity;

		ReadDataThread(SecActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Checks the three flags every 100 ms until all are set; an interrupt ends the thread
			// without a message.
			while (!MyDataSource.mbBdReadDone || !MyDataSource.mbXlReadDone || !MyDataSource.mbPdReadDone) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
			// handler is assigned in onCreate before the thread starts, so it is never null here.
			activity.handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Shows the interstitial as soon as it is ready; every other event is only logged.
	 */
	static class AdEventListener implements InterstitialAdListener {
		private final SecActivity activity;

		AdEventListener(SecActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAdReady() {
			activity.interstitialAd.showAd(activity);
		}

		@Override
		public void onAdPresent() {
			Log.i("csh", "interstitial ad shown");
		}

		@Override
		public void onAdClick(InterstitialAd ad) {
			Log.i("csh", "interstitial ad clicked");
		}

		@Override
		public void onAdDismissed() {
			Log.i("csh", "interstitial ad dismissed");
		}

		@Override
		public void onAdFailed(String reason) {
			Log.i("csh", "interstitial ad failed: " + reason);
		}
	}
}
