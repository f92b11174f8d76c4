/*
 * Displays an agreement dialog with links to the user and privacy agreements and two buttons that
 * report the choice to a Handler supplied by the caller. Tapping a link opens its web page with an
 * ACTION_VIEW intent. Cancel sends 36865 and agree sends 36866, then the dialog closes, leaving
 * the reaction to the Handler's owner.
 */
package com.taltetro.angui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.taltetro.angui.R;
import com.taltetro.angui.config.ApiPaths;
import com.taltetro.mystudiolib.httpbase.ServerUrls;

import java.util.List;

public class ProtocolDlg extends Dialog {

    TextView userProtocolText;
    TextView privacyText;
    Button cancelButton;
    Button agreeButton;

    Handler resultHandler;

    public ProtocolDlg(Context context, Handler h) {
        super(context);
        resultHandler = h;
    }

    private void openProtocol(int type) {
        // type 1 opens urpListPath, and any other value opens uppListPath. The URL is the library
        // ServerUrls.apiUrl followed by that path.
        String path = type == 1 ? ApiPaths.urpListPath : ApiPaths.uppListPath;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri contentUrl = Uri.parse(ServerUrls.apiUrl + path);
        intent.setData(contentUrl);
        getContext().startActivity(intent);
    }

    ProtocolClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_protocol);
        // The back key and outside taps cannot close the dialog, so the only ways out are the two
        // buttons.
        setCancelable(false);

        userProtocolText = findViewById(R.id.tv_dlg_protocol_urp);
        privacyText = findViewById(R.id.tv_dlg_protocol_upp);
        cancelButton = findViewById(R.id.bt_dlg_protocol_cancel);
        agreeButton = findViewById(R.id.bt_dlg_protocol_sure);

        clickListener = new ProtocolClickListener();
        userProtocolText.setOnClickListener(clickListener);
        privacyText.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        agreeButton.setOnClickListener(clickListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Empty body, so the dialog offers no keyboard shortcuts.
     */
    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }

    private class ProtocolClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_dlg_protocol_upp:
                    openProtocol(2);
                    break;
                case R.id.tv_dlg_protocol_urp:
                    openProtocol(1);
                    break;
                case R.id.bt_dlg_protocol_cancel: {
                    // sendEmptyMessage only queues the code, so the Handler processes it after
                    // this click returns.
                    resultHandler.sendEmptyMessage(36865);
                    ProtocolDlg.this.dismiss();
                    break;
                }
                case R.id.bt_dlg_protocol_sure: {
                    resultHandler.sendEmptyMessage(36866);
                    ProtocolDlg.this.setCancelable(true);
                    ProtocolDlg.this.dismiss();
                    break;
                }
                default:
                    break;
            }
        }
    }

}
