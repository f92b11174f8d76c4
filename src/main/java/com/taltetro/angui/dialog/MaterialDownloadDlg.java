/*
 * Shows a dialog that fetches one Material file and copies it into a chosen folder. onCreate sets
 * up the views, a Handler and a DownloadCallback. refreshState then either copies an already
 * cached file at once or starts a background download whose callbacks post progress, failure or
 * success messages to the Handler. The cached file is named by the MD5 of the material location.
 * On success, saveToDirectory copies it to saveDir under the material's name and adds the material
 * id to the "share" string set in SharedPreferences.
 */
package com.taltetro.angui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.AppLog;

import com.taltetro.angui.R;
import com.taltetro.angui.config.ServerUrls;
import com.taltetro.angui.model.net.Material;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httputils.DiskCache;
import com.taltetro.mystudiolib.httputils.DownloadCallback;
import com.taltetro.mystudiolib.httputils.FileDownloader;
import com.taltetro.mystudiolib.httputils.HttpClient;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * 资料下载对话框
 */
public class MaterialDownloadDlg extends Dialog {

    private ProgressBar progressBar;
    private TextView tipText;
    private Button redoButton;
    private Button cancelButton;
    private LinearLayout controlLayout;
    private TextView titleText;

    private Material material;
    private String saveDir;

    /**
     * Chooses what the redo button does: true closes the dialog, and false restarts the download.
     */
    private Boolean downloadSuccess = false;
    DownloadCallback downloadCallback;
    private Handler handler;
    /**
     * Result of the last copy into saveDir; it is read right after saveToDirectory to pick the
     * success or failure text.
     */
    private boolean savedToDir;
    SharedPreferences preferences;


    public MaterialDownloadDlg(Context context, Material material, String saveDir, SharedPreferences pref) {
        super(context);
        this.material = material;
        this.saveDir = saveDir;
        this.preferences = pref;
    }

    /**
     * 刷新当前状态
     */
    private void refreshState() {
        //禁止点击窗口外事件
        setCancelable(false);
        // A max of 100 lets the percentages from onProgress go straight into setProgress.
        progressBar.setMax(100);
        String fileName = HttpUtil.md5(material.getLocation());
        // The lookup uses the same MD5 name as the download path, so a file fetched earlier is
        // copied without downloading again.
        Boolean downloaded = DiskCache.cacheExists(fileName);
        if (downloaded) {
            saveToDirectory();
            progressBar.setProgress(100);
            tipText.setText(savedToDir ? "下载成功" : "保存失败");
            controlLayout.setVisibility(View.VISIBLE);
            redoButton.setText("确定");
            downloadSuccess = true;
        } else {
            startDownload();
        }
    }

    private void bindListeners() {
        ButtonClickListener btnListener = new ButtonClickListener();
        redoButton.setOnClickListener(btnListener);
        cancelButton.setOnClickListener(btnListener);
    }

    @SuppressLint("HandlerLeak")
    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb_dlg_dl_main);
        tipText = (TextView) findViewById(R.id.tv_dlg_dl_tip);
        redoButton = (Button) findViewById(R.id.bt_dlg_dl_redo);
        cancelButton = (Button) findViewById(R.id.bt_dlg_dl_cancel);
        controlLayout = findViewById(R.id.ll_dlg_dl_ctrl);
        titleText = findViewById(R.id.tv_dlg_dl_title);
        titleText.setText("资料下载");

        // The Handler is bound to the thread running onCreate. Callbacks can post from any thread
        // while view changes stay on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Code 225 carries the percent in arg1; for example, arg1 of 42 shows 42% on
                    // the bar and in the text.
                    case 225:
                        progressBar.setProgress(msg.arg1);
                        tipText.setText("下载了：" + msg.arg1 + "%");
                        break;
                    // Failure shows the controls with the redo button labelled for retry. It also
                    // clears downloadSuccess, so the next tap restarts the download.
                    case -1:
                        tipText.setText("下载失败，请选择以下操作");
                        controlLayout.setVisibility(View.VISIBLE);
                        redoButton.setText("重试");
                        downloadSuccess = false;
                        break;
                    case 1:
                        // The copy into saveDir and the downloaded mark happen before the UI says
                        // success; if the destination name is rejected, the text says so.
                        saveToDirectory();
                        tipText.setText(savedToDir ? "下载成功" : "保存失败");
                        controlLayout.setVisibility(View.VISIBLE);
                        redoButton.setText("确定");
                        downloadSuccess = true;
                        break;
                }
            }
        };

        // 初始化下载回调
        downloadCallback = new DownloadCallback() {
            @Override
            public void onProgress(int progress) {
                // 向主线程Handler发送消息，报告下载进度。
                Message msg = new Message();
                msg.what = 225;
                msg.arg1 = progress;
                // handler is set to null in onDetachedFromWindow, so a callback that arrives after
                // the dialog is gone is dropped.
                Handler h = handler;
                if (h != null) h.sendMessage(msg);
            }

            @Override
            public void onFailure(Exception e) {
                Handler h = handler;
                if (h != null) h.sendEmptyMessage(-1);
            }

            @Override
            public void onSuccess(File file) {
                // 向主线程Handler发送消息，报告下载成功。
                Handler h = handler;
                if (h != null) h.sendEmptyMessage(1);
            }
        };
    }

    private void startDownload() {
        // downloadFileAsync is called from a new thread, and results come back only through
        // downloadCallback.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // This is the same cache path that saveToDirectory copies from; the URL appends
                // the raw location to shareDownloadUrl.
                String filePath = StoragePaths.facesDir + File.separatorChar + HttpUtil.md5(material.getLocation());
                String url = ServerUrls.shareDownloadUrl + material.getLocation();
                HttpClient.getInstance(getContext().getApplicationContext()).downloadFileAsync(url, filePath, downloadCallback);
            }
        }.start();
    }

    private void saveToDirectory() {
        String filePath = StoragePaths.facesDir + File.separatorChar + HttpUtil.md5(material.getLocation());
        // The extension is the text after the last dot of the location. For example, location
        // "files/rules.pdf" with name "Safety" gives saveDir/Safety.pdf.
        String[] temp = material.getLocation().split("\\.");
        String fileType = temp[temp.length - 1];
        String destPath = saveDir + "/" + material.getName() + "." + fileType;
        // A name that resolves outside saveDir, such as one containing ../, is refused, and
        // nothing is copied or marked.
        if (!isInsideDir(saveDir, destPath)) {
            AppLog.debug("invalid file name: " + destPath);
            savedToDir = false;
            return;
        }
        savedToDir = FileDownloader.copyFile(filePath, destPath);

        //标记文件已下载
        String key = "share";
        Set<String> downloaded = preferences.getStringSet(key, null);
        if (downloaded == null) {
            AppLog.debug("set is null");
            downloaded = new HashSet<>();
        } else {
            // 不可修改 getStringSet 返回的实例，否则改动不会被保存
            downloaded = new HashSet<>(downloaded);
        }
        AppLog.debug(downloaded.toString());
        // The preference is rewritten only when the id is new, so repeated saves of one material
        // leave it unchanged.
        if (!downloaded.contains(String.valueOf(material.getId()))) {
            downloaded.add(String.valueOf(material.getId()));
            preferences.edit().putStringSet(key, downloaded).apply();
        }
    }

    private static boolean isInsideDir(String dir, String path) {
        try {
            // Canonical paths resolve .. before the comparison. For example, dir /sd/docs and path
            // /sd/docs/../a.pdf give /sd/a.pdf, which fails the prefix test.
            String base = new File(dir + "/").getCanonicalPath();
            // Ending the prefix with a separator stops /sd/docs from matching /sd/docs2, and the
            // length check rejects the folder itself.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            String target = new File(path).getCanonicalPath();
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView. initViews must run before
        // refreshState, because refreshState uses the bar and may start a download that needs the
        // callback.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_dbdownload);

        initViews();
        refreshState();
        bindListeners();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler = null;
    }

    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_dlg_dl_cancel:
                    dismiss();
                    break;
                case R.id.bt_dlg_dl_redo:
                    // After success the button only closes the dialog; otherwise it resets the
                    // bar, hides the controls and downloads again.
                    if (downloadSuccess) {
                        dismiss();
                    } else {
                        progressBar.setProgress(0);
                        controlLayout.setVisibility(View.GONE);
                        startDownload();
                    }
                    break;
                default:
                    break;
            }
        }
    }


}
