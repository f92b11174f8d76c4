/*
 * Background service that logs in silently with credentials saved in preferences. An ACTION_START
 * intent queues a job that makes sure a device identity is stored, then stops the service when
 * there is no username and no email, or no password. Otherwise it sends an email login tagged
 * 1120, or a name login tagged 1003. handleResponse treats both tags alike: on code "0" it fills
 * the app user and the static UserSession fields, stores the uid that the message and note
 * services read, connects the IM link and starts its heartbeat. Success, a failed response and an
 * exception each end by shutting the executor and stopping the service.
 */
package com.taltetro.angui.services;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import app.util.AppLog;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.common.ImConnection;
import com.taltetro.angui.model.net.User;
import com.taltetro.angui.util.DeviceUtil;
import com.taltetro.mystudiolib.httpbase.BaseService;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginService extends BaseService
{

	private ExecutorService executor;
	AnguiApp app;
	Context context;
	/**
	 * Intents must carry this class name plus ".ACTION_START" or ".ACTION_STOP" as their action.
	 */
	private final static String actionPrefix = LoginService.class.getName();

	@Override
	public void onCreate()
	{
		super.onCreate();
		executor = Executors.newSingleThreadExecutor();
		app = (AnguiApp) getApplication();
		context = getApplicationContext();
	}

	@Override
	public void onDestroy()
	{
		AppLog.info("login service be destroyed");
		executor.shutdownNow();
	}

	@Override
	public void handleResponse(final int msgHandler,final HttpResponse response)
	{

		switch(msgHandler)
		{
			// Both login endpoints answer with the same User object, so one branch handles them.
			case 1003:
			case 1120:
			try
			{
				String flag = response.getCode();
				if (flag.equals("0"))
				{
					try
					{
						User user = response.getObject(User.class);
						app.setUser(user);
						UserSession.sid=user.getSid();
						// The user id must be a decimal number, or parseInt throws and the catch
						// below stops the service before the uid is saved.
						UserSession.userId=Integer.parseInt(user.getId());
						UserSession.userName=user.getName();
						SharedPreferences sp =HttpUtil.getPreferences(context);
						// apply writes asynchronously; the in-memory preferences already hold the
						// uid for readers in this process.
						sp.edit().putString("uid", user.getId()).apply();
						// The IM connection starts only after the session fields are set.
						ImConnection.connect();
						ImConnection.startHeartbeat();
						executor.shutdown();
						stopSelf();
					} catch (Exception e)
					{
						e.printStackTrace();
						executor.shutdown();
						stopSelf();
					}
				}
				else
				{
					// A non-zero code leaves the session untouched and just stops the service.
					executor.shutdown();
					stopSelf();
				}

			} catch (Exception e) {
				e.printStackTrace();
				executor.shutdown();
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
					String username = pre.getString("username", null);
					String userEmail = pre.getString("userEmail", null);
					String userPwd = pre.getString("pwd", null);
					String identity=pre.getString("identity", null);
					// The device identity is generated once and reused for every later login
					// request.
					if(identity==null)
					{
						identity=String.valueOf(DeviceUtil.generateDeviceId());
						pre.edit().putString("identity",identity).apply();
					}
					// With no saved account there is nothing to send, so the service ends at once.
					if(username==null&&userEmail==null)
					{
						AppLog.debug("未保存用户名密码");
						executor.shutdown();
						stopSelf();

					}
					else if(userPwd==null)
					{
						executor.shutdown();
						stopSelf();
					}
					else
					{
						HashMap<String, String> mapRequest = new HashMap<String, String>();
						mapRequest.put("pwd", userPwd);
						mapRequest.put("identity",identity);
						// When both are saved, the email wins over the username.
						if (userEmail != null)
						{
							mapRequest.put("email", userEmail);
							startTaskWithParams(1120,
									"user/loginByEmail4Android", mapRequest);
						} else
						{
							mapRequest.put("name", username);
							startTaskWithParams(1003, "user/loginByName4Android",
									mapRequest);
						}
					}
				} catch (Exception e)
				{
					// Any failure while reading preferences or starting the request ends the
					// service.
					executor.shutdown();
					stopSelf();
					e.printStackTrace();
				}
			}
		});
	}
}
