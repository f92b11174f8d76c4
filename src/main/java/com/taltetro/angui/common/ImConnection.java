/*
 * Keeps one websocket push channel open for the logged-in user and sends each incoming JSON
 * message to the manager for its type. connect builds the socket. Its callbacks move a shared
 * static status through Connecting, Open and Closed, and disconnect sets it to Canceled.
 * startHeartbeat runs beat every 30 seconds: beat pings an open socket and reconnects a closed
 * one, so a dropped channel returns within one period. All public entry points and beat lock on
 * the class, so the timer thread and callers never change client and status at the same time.
 */
package com.taltetro.angui.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taltetro.angui.message.BookMessageManager;
import com.taltetro.angui.message.CheckMessageManager;
import com.taltetro.angui.message.CommentMessageManager;
import com.taltetro.angui.message.ExamMessageManager;
import com.taltetro.angui.message.VerifyMessageManager;
import com.taltetro.angui.model.net.Bookmsg;
import com.taltetro.angui.model.net.CheckDetail;
import com.taltetro.angui.model.net.Comment;
import com.taltetro.angui.model.net.ExamDetail;
import com.taltetro.mystudiolib.httpbase.UserSession;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.Timer;
import java.util.TimerTask;

import app.util.AppLog;

/**
 * The push channel of the logged-in user: a websocket to baseUrl + user id. Messages come as
 * {"type","data"} and go to the message manager of their type. The heartbeat keeps the channel
 * open and opens it again after a drop, until disconnect.
 */
public class ImConnection {
    public static String baseUrl;
    private static final long HEARTBEAT_PERIOD = 30 * 1000;
    private static WebSocketClient client;
    private static Timer timer;
    /**
     * Only disconnect sets Canceled; it keeps beat from reconnecting until connect is called
     * again.
     */
    private static ConnectStatus status = ConnectStatus.Closed;

    public static synchronized void connect() {
        // Returns early while a client exists whose status is not Closed, or when no user id is
        // set. After disconnect the client is null, so a new one is built even though status is
        // Canceled.
        if (client != null && status != ConnectStatus.Closed || UserSession.userId == null) {
            return;
        }
        status = ConnectStatus.Connecting;
        // The address is baseUrl with the user id appended; for user 42 it is baseUrl followed by
        // "42".
        client = new WebSocketClient(URI.create(baseUrl + UserSession.userId)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                status = ConnectStatus.Open;
            }

            @Override
            public void onMessage(String text) {
                dispatch(text);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // A client replaced by a newer connect must not mark the channel Closed, or beat
                // would open a second socket.
                if (client == this && status != ConnectStatus.Canceled) {
                    status = ConnectStatus.Closed;
                }
            }

            @Override
            public void onError(Exception e) {
                AppLog.error("im connection: " + e.getMessage());
            }
        };
        client.connect();
    }

    public static synchronized void startHeartbeat() {
        if (timer != null) {
            return;
        }
        // A daemon timer, so it does not keep the process alive. Later calls are ignored until
        // cancelTimer clears it.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                beat();
            }
        }, HEARTBEAT_PERIOD, HEARTBEAT_PERIOD);
    }

    private static synchronized void beat() {
        // Connecting and Canceled fall through, so a slow handshake is not started twice and a
        // disconnect stays closed.
        if (status == ConnectStatus.Open) {
            try {
                client.send("heartbeat");
            } catch (Exception e) {
                AppLog.error("im heartbeat: " + e.getMessage());
            }
        } else if (status == ConnectStatus.Closed) {
            connect();
        }
    }

    public static synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static synchronized void disconnect() {
        if (client != null) {
            status = ConnectStatus.Canceled;
            client.close();
            client = null;
        }
    }

    /**
     * Not synchronized, so managers run without the class lock. Unknown types are dropped
     * silently. A parse failure or an exception from a manager is caught and logged with the raw
     * text.
     */
    private static void dispatch(String text) {
        try {
            JSONObject message = JSON.parseObject(text);
            String type = message.getString("type");
            if ("check".equals(type)) {
                CheckMessageManager.getInstance().receive(message.getObject("data", CheckDetail.class));
            } else if ("comment".equals(type)) {
                CommentMessageManager.getInstance().receive(message.getObject("data", Comment.class));
            } else if ("verify".equals(type)) {
                VerifyMessageManager.getInstance().receive(message.getObject("data", Bookmsg.class));
            } else if ("book".equals(type)) {
                BookMessageManager.getInstance().receive(message.getObject("data", Bookmsg.class));
            } else if ("exam".equals(type)) {
                ExamMessageManager.getInstance().receive(message.getObject("data", ExamDetail.class));
            }
        } catch (Exception e) {
            AppLog.error("im message not handled: " + text);
        }
    }
}
