package com.taltetro.mystudiolib.httpbase;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.taltetro.mystudiolib.httputils.ApiClient;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.util.HashMap;

import app.util.AppLog;

/**
 * A started service that talks to the API: startTaskWithParams posts a form on its own thread and
 * hands the reply to handleResponse on that thread; a failed request stops the service.
 */
public class BaseService extends Service {

    /**
     * Starts cls with the action "<class name>.ACTION_START" that the services look for.
     */
    public static void startService(Context context, Class<? extends BaseService> cls) {
        Intent intent = new Intent(context, cls);
        intent.setAction(cls.getName() + ".ACTION_START");
        context.startService(intent);
    }

    public void startTaskWithParams(final int taskId, final String url, final HashMap<String, ? extends Object> params) {
        new Thread() {
            @Override
            public void run() {
                String result;
                try {
                    result = new ApiClient(url, getApplicationContext()).postForm(params);
                } catch (Exception e) {
                    AppLog.error("service task " + taskId + " failed: " + e.getMessage());
                    stopSelf();
                    return;
                }
                handleResponse(taskId, HttpUtil.parseResponse(result));
            }
        }.start();
    }

    public void handleResponse(int taskId, HttpResponse response) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
