/*
 * Shows a database update prompt that compares the local version held by AnguiApp with the remote
 * Anguidb version and shows its change text. Tapping the update button sends message 242 to the
 * caller's Handler and closes the dialog.
 */
package com.taltetro.angui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Anguidb;

import java.util.List;

public class UpDbDlg extends Dialog {

    TextView localVersionText;
    TextView remoteVersionText;
    TextView contentText;
    Button updateButton;

    Handler resultHandler;
    Anguidb dbInfo;


    public UpDbDlg(Context context, Anguidb db, Handler h) {
        super(context);
        dbInfo = db;
        resultHandler = h;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_updb);

        localVersionText = findViewById(R.id.tv_dlg_updb_from);
        remoteVersionText = findViewById(R.id.tv_dlg_updb_to);
        contentText = findViewById(R.id.tv_dlg_updb_content);
        updateButton = findViewById(R.id.bt_dlg_updb_do);

        // The cast requires the application object to be an AnguiApp; any other Application class
        // throws ClassCastException here.
        AnguiApp app = (AnguiApp) getContext().getApplicationContext();
        localVersionText.setText(app.getDbVersion());
        remoteVersionText.setText(dbInfo.getVersion());
        contentText.setText(dbInfo.getContent());
        // setCancelable is never called, so under Dialog's default the back key can close the
        // dialog without sending 242.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultHandler.sendEmptyMessage(242);
                UpDbDlg.this.dismiss();
            }
        });
    }

    /**
     * Empty, so no keyboard shortcuts are offered.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }
}
