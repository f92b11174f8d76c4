/*
 * Background service that pulls messages for the logged-in user. An ACTION_START intent queues a
 * job on a single-thread executor, and when a uid is stored the job waits for the session to log
 * in. Once logged in, it sends a "tiku/msgs/getMsgs" request tagged 1022 with the current user id;
 * if no login happens, the service stops. handleResponse for 1022 saves each received message on
 * the app, raises the conversation flag, posts a "conversation" event and stops the service. An
 * ACTION_STOP intent shuts the executor down and stops the service.
 */
package com.taltetro.angui.services;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.util.AppLog;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.model.net.Bookmsg;
import com.taltetro.mystudiolib.httpbase.BaseService;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetMsgService extends BaseService
{

	private ExecutorService executor;
	AnguiApp app;
	Context context;
	/**
	 * Intents must carry this class name plus ".ACTION_START" or ".ACTION_STOP" as their action.
	 */
	private final static String actionPrefix = GetMsgService.class.getName();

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
		AppLog.info("getmsg service be destroyed");
		// shutdownNow interrupts a job still sleeping in the login wait; the job's catch then only
		// logs.
		executor.shutdownNow();
	}

	@Override
	public void handleResponse(final int msgHandler,final HttpResponse response)
	{
switch(msgHandler)
{
	case 1022:
	try
	{
		AppLog.debug("获取Msgs-------------------");
		// The response code is parsed as an int, so a non-numeric code throws into the outer
		// catch, which only logs.
		int errorCode = Integer.parseInt(response.getCode());
		if (errorCode != 0)
		{
			AppLog.debug("获取Msgs 出错");
			stopSelf();
		}
		else
		{
			try
			{   ArrayList<Bookmsg> msg_list=null;
				msg_list = response.getList(Bookmsg.class);
				// An empty or null list raises no flag and posts no event, but the service still
				// stops.
				if (msg_list != null && msg_list.size() > 0)
				{
					AppLog.debug("获取到了msg");
					for (Bookmsg item : msg_list)
					{
						app.saveMessage(item);
					}
					app.getSettings().setNotifyConversation(true);
					EventBus.notifyListeners("conversation", Boolean.TRUE);

				}
			} catch (Exception e)
			{
				e.printStackTrace();
				stopSelf();
			}
			stopSelf();
		}

	} catch (Exception e) {
		e.printStackTrace();
	}
	break;
}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			// A null intent or action throws here and is only logged.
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
					String userId=pre.getString("uid", null);
					HashMap<String,String> param=new HashMap<String,String>();
					// Without a stored uid there is no wait, so the session is checked once.
					if(userId!=null)
					{
						// Waits at most a minute, longer than a login request may take.
						int waits = 0;
						while(!UserSession.isLoggedIn() && waits++ < 20)
						{
							Thread.sleep(3000);
						}
					}
					if(UserSession.isLoggedIn())
					{
						userId=app.getCurrentUser().getId();
						param.put("uid", userId);
						startTaskWithParams(1022, "tiku/msgs/getMsgs", param);
					}
					else
					{
						stopSelf();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
}
