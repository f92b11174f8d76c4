/*
 * Background service that syncs the user's notes from the server into the app and the local note
 * table. An ACTION_START intent queues a job that reads the last sync time and the stored uid,
 * waits for login the same way as the message service, and requests "tiku/note/getNotes". The
 * request carries the date, the app's db id and, only when logged in, the uid. handleResponse for
 * 1011 adds the notes to the app, inserts or updates each row through NoteDao, saves the current
 * time as the next sync date and stops the service. An ACTION_STOP intent shuts the executor down
 * and stops the service.
 */
package com.taltetro.angui.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.util.AppLog;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.dao.NoteDao;
import com.taltetro.angui.model.net.Note;
import com.taltetro.mystudiolib.httpbase.BaseService;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetNoteService extends BaseService
{

	private ExecutorService executor;
	AnguiApp app;
	Context context;
	/**
	 * Intents must carry this class name plus ".ACTION_START" or ".ACTION_STOP" as their action.
	 */
	private final static String actionPrefix = GetNoteService.class.getName();

	@Override
	public void onCreate()
	{
		super.onCreate();
		executor = Executors.newSingleThreadExecutor();
		NotificationManager notification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		app = (AnguiApp) getApplication();
		context = getApplicationContext();
	}

	@Override
	public void onDestroy()
	{
		// Interrupts a job still sleeping in the login wait.
		executor.shutdownNow();
		AppLog.info("getnote service be destroyed");
	}
	/**
	 * Writes the current local time as "yyyy-MM-dd HH:mm:ss" under "date"; commit writes it
	 * synchronously, and the next start sends it as the lower bound.
	 */
	private void saveSyncDate()
	{
		Date dt = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String now = sdf.format(dt);
		SharedPreferences pre = HttpUtil.getPreferences(context);
		pre.edit().putString("date", now).commit();
	}
	@Override
	public void handleResponse(final int msgHandler,final HttpResponse response)
	{
switch(msgHandler)
{
	case 1011:
	try
	{
		AppLog.debug("获取note-------------------");
		String flag = response.getCode();
		// The code is compared as the string "0", so any other value, including "00", is treated
		// as an error.
		if (!flag.equals("0"))
		{
			AppLog.debug("获取notes 出错");

			stopSelf();
		}
		else
		{
			try
			{

				ArrayList<Note> note_list = null;
				note_list = response.getListByName("Note");
				// The notes reach the app's memory before the database write, so they are kept
				// there even if that write fails.
				app.addNotes(note_list);
				// Serializes the database writes of concurrent responses in this process.
				synchronized (GetNoteService.class)
				{
					NoteDao dbHelper = new NoteDao(getApplicationContext(), app.getDbHelper());
					// Only notes changed since the last sync come, so the stored ones stay and a
					// changed note replaces its row.
					for (Note item : note_list)
					{

						// insert returning false means the row exists, so it is updated instead.
						if (!dbHelper.insert(item))
							dbHelper.update(item);

					}
				}
				// The sync date moves forward only after every row is written; a failure leaves
				// the old date, so the next run asks for the same range again.
				saveSyncDate();

				stopSelf();
			} catch (Exception e)
			{
				e.printStackTrace();
				stopSelf();
			}
		}

	} catch (Exception e) {
		e.printStackTrace();
		stopSelf();
	}
	break;
}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			if (intent.getAction().equals(actionPrefix + ".ACTION_START"))
				startService();
			if (intent.getAction().equals(actionPrefix + ".ACTION_STOP"))
			{
				executor.shutdown();
				stopSelf();
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void startService()
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{

					SharedPreferences pre = HttpUtil.getPreferences(context);
					String last_sync_date = pre.getString("date", null);
					String userId=pre.getString("uid", null);
					HashMap<String,String> param=new HashMap<String,String>();
					if(userId!=null)
					{
						// Waits at most a minute, longer than a login request may take.
						int waits = 0;
						while(!UserSession.isLoggedIn() && waits++ < 20)
						{
							Thread.sleep(3000);
						}
					}
					// When login does not happen, the request still goes out without a uid.
					if(UserSession.isLoggedIn())
					{
						userId=app.getCurrentUser().getId();
						param.put("uid", userId);
					}
					// On the first sync the lower bound is ten days before now, e.g. a run at
					// 08:00 asks for notes since 08:00 ten days earlier.
					if (last_sync_date == null)
					{
						Date dt = new Date();
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Calendar c = Calendar.getInstance();
						c.setTime(dt);
						// Calendar.DATE with -10 rolls back across month and year boundaries
						// correctly.
						c.add(Calendar.DATE, -10);
						Date tenDaysAgo = c.getTime();
						String since = sdf.format(tenDaysAgo);
						AppLog.debug("第一次获取notes:"+since);
						String db_type=app.getDbId();
						param.put("date", since);
						param.put("dbtype", db_type);
						startTaskWithParams(1011, "tiku/note/getNotes", param);
					}
					else
					{

						AppLog.debug("第n次获取notes");
						param.put("date", last_sync_date);
						param.put("dbtype", app.getDbId());
						startTaskWithParams(1011, "tiku/note/getNotes", param);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
}
