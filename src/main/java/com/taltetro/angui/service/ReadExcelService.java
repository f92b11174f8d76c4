/*
 * Service that, on each start request, may launch three reader threads (BdReadThread,
 * XlReadThread, PdReadThread) on the application context, each gated by its own pair of static
 * MyDataSource flags; binding is not offered, since onBind returns null.
 */
package com.taltetro.angui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.taltetro.angui.MyDataSource;
import com.taltetro.angui.BdReadThread;
import com.taltetro.angui.PdReadThread;
import com.taltetro.angui.XlReadThread;

public class ReadExcelService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("csh", "service start");
		
		// A reader starts only when both its reading flag and its done flag are false, so a start
		// request adds no new reader while either flag is set.
		if(MyDataSource.mbBdIsReading == false && MyDataSource.mbBdReadDone == false){
			Log.i("csh", "read thread start");
			new BdReadThread(getApplicationContext()).start();
		}
		if(MyDataSource.mbXlIsReading == false && MyDataSource.mbXlReadDone == false){
			Log.i("csh", "read thread start");
			new XlReadThread(getApplicationContext()).start();
		}		
		if(MyDataSource.mbPdIsReading == false && MyDataSource.mbPdReadDone == false){
			Log.i("csh", "read thread start");
			new PdReadThread(getApplicationContext()).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
