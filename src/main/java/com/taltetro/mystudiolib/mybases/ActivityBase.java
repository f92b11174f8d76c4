/*
 * Base activity that gives subclasses one progress dialog and shortcuts for starting another
 * activity for a result. showProgress and dismissProgress are meant to be paired on the same
 * instance.
 */
package com.taltetro.mystudiolib.mybases;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityBase extends AppCompatActivity {

    /**
     * Holds only the latest dialog: calling showProgress twice replaces the reference, and
     * dismissProgress then closes only the second one.
     */
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // Stands in for super.onCreate and lets the callback set up the window before the layout.
    protected void applyWindowConfig(Bundle savedInstanceState, ActivityCallback callback) {
        super.onCreate(savedInstanceState);
        callback.configureWindow();
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //显示进度条对话框
    protected void showProgress(String dg_title, String dg_message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(dg_title);   //设置标题
        progressDialog.setMessage(dg_message);  //设置对话框内容
        progressDialog.show();
    }

    //销毁对话框
    protected void dismissProgress() {
        // Does nothing if showProgress was never called.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    //可以返回结果的activity
    protected void openActivityForResult(Class<?> activity, int req) {
        Intent intent = new Intent();
        intent.setClass(this, activity);
        // req is returned in onActivityResult so the subclass can tell which launch finished.
        startActivityForResult(intent, req);
    }

    //可以返回结果的activity
    protected void openActivityWithBundleForResult(Class<?> activity, Bundle bundle, int req) {
        Intent intent = new Intent();
        intent.setClass(this, activity);
        intent.putExtras(bundle);
        startActivityForResult(intent, req);
    }

}
