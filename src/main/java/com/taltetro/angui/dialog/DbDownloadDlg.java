/*
 * Makes sure a question database file is on disk, then lets the user switch to it. On create it
 * checks the disk cache for the database's resource. If the file is there, it shows full progress
 * and a use button; otherwise it starts a background download. The download thread reports
 * progress and outcome through a UI-thread handler, which updates the bar, the tip and dbReady.
 * The redo button either activates the database and notifies the caller with code 243, or restarts
 * the download when dbReady is false.
 */
package com.taltetro.angui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.util.AnguidbManager;
import com.taltetro.mystudiolib.httputils.DiskCache;
import com.taltetro.mystudiolib.httputils.FileDownloader;
import com.taltetro.mystudiolib.httputils.HttpUtil;

public class DbDownloadDlg extends Dialog {
    private Handler handler;
    private Anguidb db;
    private ProgressBar progressBar;
    private Button cancelButton;
    private Button redoButton;
    private LinearLayout controlLayout;
    private TextView tipText;
    /**
     * True only after the cached file was found or a download reported success; it decides whether
     * the redo button uses the database or retries.
     */
    private Boolean dbReady = false;
    private Handler callback;

    private void updateState() {

        // Back presses and outside taps cannot close the dialog; only the cancel button or a
        // successful use dismisses it.
        setCancelable(false);
        progressBar.setMax(100);
        // A hit in the disk cache, keyed by HttpUtil.md5 of the resource, counts as already
        // downloaded and skips the network.
        if (DiskCache.cacheExists(HttpUtil.md5(db.getRes()))) {
            progressBar.setProgress(100);
            tipText.setText("题库已下载，请选择以下操作");
            controlLayout.setVisibility(View.VISIBLE);
            redoButton.setText("使用");
            dbReady = true;
        } else {
            startDownload();
        }

    }

    private void bindListeners() {
        DbDownloadDlgClickListener listener = new DbDownloadDlgClickListener();
        redoButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
    }

    @SuppressLint("HandlerLeak")
    private void findViews() {
        progressBar =(ProgressBar) findViewById(R.id.pb_dlg_dl_main);
        tipText = (TextView) findViewById(R.id.tv_dlg_dl_tip);
        redoButton =(Button) findViewById(R.id.bt_dlg_dl_redo);
        cancelButton =(Button) findViewById(R.id.bt_dlg_dl_cancel);
        controlLayout = (LinearLayout) findViewById(R.id.ll_dlg_dl_ctrl);
        // The no-argument Handler binds to the looper of the thread running onCreate, so
        // handleMessage runs there and may update views.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Code 225 carries a percentage in arg1: 42 sets the bar to 42 of 100 and
                    // shows 42%. Codes 1 and -1 are the success and failure codes that
                    // startDownload sends.
                    case 225:
                        progressBar.setProgress(msg.arg1);
                        tipText.setText("下载了："+msg.arg1 +"%");
                        break;
                    case 1:
                        tipText.setText("下载成功，请选择以下操作");
                        controlLayout.setVisibility(View.VISIBLE);
                        redoButton.setText("使用");
                        dbReady = true;
                        break;
                    case -1:
                        tipText.setText("下载失败，请选择以下操作");
                        controlLayout.setVisibility(View.VISIBLE);
                        redoButton.setText("重试");
                        // Failure leaves dbReady false, so the same button now restarts the
                        // download instead of using the database.
                        dbReady = false;
                        break;
                }
            }
        };
    }

    /**
     * Each call starts a new thread. The retry path calls it only after hiding the controls, and
     * they reappear when this run reports success or failure.
     */
    private void startDownload() {
        final Handler h = handler;
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The download runs off the UI thread. The handler is captured when the download
                // starts, so it stays usable if the dialog is detached meanwhile.
                if(FileDownloader.downloadFileWithProgress(getContext(), db.getRes(), h)) {
                    h.sendEmptyMessage(1);
                }else {
                    h.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_dbdownload);
        findViews();
        updateState();
        bindListeners();
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        // Clearing these on detach means a download still running keeps its own captured handler,
        // and clicks after this cannot call back.
        handler = null;
        callback = null;
    }

    public  DbDownloadDlg(Context context, Handler callback, Anguidb db) {
        super(context);
        this.db = db;
        this.callback = callback;
    }

    private class DbDownloadDlgClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_dlg_dl_cancel:
                    dismiss();
                    break;
                case R.id.bt_dlg_dl_redo:
                    if (dbReady) {
                        AnguiApp app = (AnguiApp) getContext().getApplicationContext();
                        // useDB is called with this database before code 243, carrying it in obj,
                        // is sent to the caller.
                        AnguidbManager.getInstance().useDB(db);
                        Message msg = new Message();
                        msg.what = 243;
                        msg.obj = db;
                        callback.sendMessage(msg);
                        dismiss();
                    }else {
                        // Resets the bar and hides the controls so a retry starts from zero; the
                        // handler shows them again on the next result.
                        progressBar.setProgress(0);
                        controlLayout.setVisibility(View.GONE);
                        startDownload();
                    }
                    break;
            }
        }
    }
}
