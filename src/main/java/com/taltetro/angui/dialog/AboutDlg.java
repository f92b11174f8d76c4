/*
 * Shows a title-less about dialog. Its text combines the installed package's version name with
 * fixed contact lines. Two link texts open web pages built from the shared API base URL plus one
 * of two list paths. onCreate inflates the layout, looks up the views and attaches one shared
 * click listener, which routes each click by view id to openLink or dismiss. The view fields are
 * set in onCreate and cleared on detach.
 */
package com.taltetro.angui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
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

public class AboutDlg extends Dialog {

    Button sureButton;
    TextView urpText;
    TextView uppText;
    TextView contentText;
    AboutDlgClickListener clickListener;

    public AboutDlg(Context context) {
        super(context);
    }

    /**
     * Reads the version name of this app's own package from the package manager. It returns null
     * when the lookup throws or the name is null or empty, so callers must handle null; onCreate
     * turns it into an empty string.
     */
    public String getVersionName() {
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = packageInfo.versionName;
            int vo = packageInfo.versionCode;
            if (version != null && version.length() > 0) {
                return version;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void openLink(int type) {
        // Type 1 selects the urp path; any other value, including the 2 sent for the upp text,
        // selects the upp path.
        String path = type == 1 ? ApiPaths.urpListPath : ApiPaths.uppListPath;
        Intent intent = new Intent();
        // A VIEW intent with the parsed URL as its data lets the system pick an activity that
        // handles that address.
        intent.setAction("android.intent.action.VIEW");
        String url =  ServerUrls.apiUrl + path;
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_about);
        urpText = (TextView) findViewById(R.id.tv_dlg_about_urp);
        uppText = (TextView) findViewById(R.id.tv_dlg_about_upp);
        contentText = (TextView) findViewById(R.id.tv_dlg_about_content);
        sureButton = (Button) findViewById(R.id.bt_dlg_about_sure);
        String version = getVersionName();
        if (version == null) {
            version = "";
        }
        // With version name 1.2 the first line is the label followed by 1.2; a null version leaves
        // only the label.
        String content = "安规题库:" + version;
        content += "\n如升级后出现问题，请卸载重装";
        content += "\n客服QQ：10001";
        content += "\n客服微信：example_service";
        contentText.setText(content);
        clickListener = new AboutDlgClickListener();
        uppText.setOnClickListener(clickListener);
        urpText.setOnClickListener(clickListener);
        sureButton.setOnClickListener(clickListener);
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        // Releases the view references once the window is gone; they are only set again if
        // onCreate runs again.
        urpText = null;
        uppText = null;
        sureButton = null;
        contentText = null;
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }

    private class AboutDlgClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Routes by view id: the upp text opens link type 2, the urp text opens type 1, and
            // the confirm button closes the dialog; other ids do nothing.
            switch (v.getId()) {
                case R.id.tv_dlg_about_upp:
                    openLink(2);
                    break;
                case R.id.tv_dlg_about_urp:
                    openLink(1);
                    break;
                case R.id.bt_dlg_about_sure:
                    dismiss();
                    break;
            }
        }
    }
}
