/*
 * Lets the user import a question bank from a single .xls file, or export the bundled template.xls
 * to a chosen folder. The search and export buttons each set mode and then call
 * requestStoragePermission. That method opens a picker at once, or first shows a dialog and the
 * system permission screen; the grant comes back in onActivityResult or
 * onRequestPermissionsResult, where mode picks the picker. An import is checked on
 * DatabaseCheckThread, which returns its status to ResultHandler in a message with what 241.
 * Status 0 starts uploadCatalog, and a server reply of 0 to request 1090 finishes the screen with
 * RESULT_OK.
 */
package com.taltetro.angui.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.R;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.model.net.ExamCatalog;
import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.angui.util.DatabaseImporter;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import com.taltetro.lfilepickerlibrary.FilePicker;
import app.util.AppLog;

public class ExamDatabaseAddActivity extends BaseUi {

    // 请求码常量定义
    private static final int REQUEST_CODE_FILE_PICKER = 2000;
    private static final int REQUEST_CODE_TEMPLATE_PICKER = 1000;
    /**
     * Shared by two paths: the settings screen, answered in onActivityResult, and the runtime
     * request, answered in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 1024;

    // 业务模式：-1无，1导入，2导出
    private int mode = -1;

    // 导入数据错误
    private String[] errorMsg = {"题目为空", "选项ABC或答案为空", "答案不符合要求", "答案有D,选项D为空", "答案有E,选项E为空", "答案有F,选项F为空", "题型必须包含单选，多选，判断", "数据条数太少"};

    // 控件
    private Toolbar toolbar;
    /**
     * Their text is read twice: once in submitImport for the check, and again in uploadCatalog
     * when the upload is sent after a successful check.
     */
    private EditText nameInput, pathInput;
    /**
     * sureButton starts disabled in initViews and is enabled only when the file picker returns at
     * least one path.
     */
    private Button searchButton, sureButton, outButton, tipButton;

    // 按钮点击事件处理
    private class ButtonClickListener implements View.OnClickListener {
        /**
         * Dispatches by view id; bindListeners shares one instance across all four buttons, and
         * any other id is ignored.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_search_activity_dbadd:
                    onSearchClicked();
                    break;
                case R.id.bt_out_activity_dbadd:
                    onOutClicked();
                    break;
                case R.id.bt_sure_activity_dbadd:
                    submitImport();
                    break;
                case R.id.bt_tip_activity_dbadd:
                    showTipDialog();
                    break;
            }
        }
    }

    // 数据库检查线程
    private class DatabaseCheckThread extends Thread {
        /**
         * The record to validate and the handler that receives the outcome; run reads no fields of
         * the activity.
         */
        LocalDb db;
        Handler handler;

        public DatabaseCheckThread(LocalDb db, Handler handler) {
            this.db = db;
            this.handler = handler;
        }

        /**
         * Runs importer.importExcel off the UI thread and always posts exactly one message. arg1
         * holds the returned status, or -1 if anything throws, so ResultHandler always gets the
         * chance to close the progress dialog.
         */
        @Override
        public void run() {
            DatabaseImporter importer = new DatabaseImporter();
            AppLog.info("*-----------*start read");
            Message msg = new Message();
            // 241 is the tag that ResultHandler.handleMessage matches; change both together.
            msg.what = 241;
            try {
                int status = importer.importExcel(db, false);
                AppLog.info("*-----------*read data done");
                msg.arg1 = status;
            } catch (Exception e) {
                e.printStackTrace();
                msg.arg1 = -1;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 点击搜索按钮
     */
    private void onSearchClicked() {
        // mode is set before the permission check because the grant may arrive later in a callback
        // that reads mode to choose between the file picker and the template picker.
        mode = 1;
        requestStoragePermission();
    }

    /**
     * 点击导出按钮
     */
    private void onOutClicked() {
        // Any mode other than 1 leads to the template picker in every branch that opens one.
        mode = 2;
        requestStoragePermission();
    }

    /**
     * 提交导入
     */
    private void submitImport() {
        String title = nameInput.getText().toString();
        String filePath = pathInput.getText().toString();
        // Both fields are required; if either is empty the method stops here and sureButton stays
        // enabled.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(filePath)) {
            showToast("信息不完整，请重试");
            return;
        }
        // Disabled before the check starts so another tap cannot launch a second check thread; in
        // this class only a successful file pick re-enables it.
        sureButton.setEnabled(false);
        verifyAndSave(title, filePath);
    }

    /**
     * 检查并保存
     *
     * @param dbName 数据集名字
     * @param dbPath 数据集路径
     */
    private void verifyAndSave(String dbName, String dbPath) {
        // Builds the LocalDb for the new bank. The typed name goes into discription and its MD5
        // hash from HttpUtil.md5 becomes name. id, version and isactive are fixed at "0", "1" and
        // "1", and res holds the .xls path.
        LocalDb db = new LocalDb();
        db.setId("0");
        db.setRes(dbPath);
        db.setName(HttpUtil.md5(dbName));
        db.setDiscription(dbName);
        db.setVersion("1");
        db.setIsactive("1");
        db.setDate(new Date().toString());
        // The progress shown here stays up until ResultHandler receives the thread's 241 message.
        showProgressWithTitle("提醒", "正在校验数据");
        new DatabaseCheckThread(db, getHandler()).start();
    }

    /**
     * Opens a single-selection picker at the external storage root that lists only .xls files,
     * with a size cap of 1024000. The result returns to onActivityResult under
     * REQUEST_CODE_FILE_PICKER as the "paths" string list.
     */
    private void openFilePicker() {
        // 设置选择的文件的type
        String[] docs = {".xls"};
        FilePicker filePicker = new FilePicker();
        filePicker.setTitle("选择文件");
        filePicker.setActivity(this);
        filePicker.setRequestCode(REQUEST_CODE_FILE_PICKER);
        filePicker.setStartPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        filePicker.setShowHidden(false);
        filePicker.setMaxFileSize(1024000L);
        filePicker.setFileFilter(docs);
        filePicker.setMultiMode(false);
        filePicker.start();
    }

    /**
     * Opens the picker with setChooseMode(false). Its result arrives as a single "path" extra,
     * which saveTemplate treats as a folder by appending /template.xls.
     */
    private void openTemplatePicker() {
        FilePicker filePicker = new FilePicker();
        filePicker.setTitle("输出模板");
        filePicker.setActivity(this);
        filePicker.setRequestCode(REQUEST_CODE_TEMPLATE_PICKER);
        filePicker.setStartPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        filePicker.setChooseMode(false);
        filePicker.start();
    }

    /**
     * Supplies ResultHandler, which processes the check thread's 241 message on the handler's
     * thread.
     */
    @Override
    protected BaseUiHandler createHandler() {
        return new ResultHandler(this);
    }

    /*--------------------
     *  请求权限
     *--------------------*/
    private void requestStoragePermission() {
        // On R and later, access is judged only by all-files access (isExternalStorageManager);
        // earlier versions check WRITE_EXTERNAL_STORAGE. Without access, a dialog whose button
        // calls openPermissionSettings is shown; with access, the picker that matches mode opens
        // at once.
        boolean hasAllFilePermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasAllFilePermission = Environment.isExternalStorageManager();
            if (!hasAllFilePermission) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("安规题库\n需要存储权限下载文件");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openPermissionSettings();
                    }
                });
                builder.create().show();
            } else {
                if (mode == 1) {
                    openFilePicker();
                } else {
                    openTemplatePicker();
                }
            }
        }
        else {
            // Only the write permission is checked, so the list holds at most one entry, and a
            // non-empty list means that permission is missing.
            List<String> permissionList = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionList.size() != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("安规题库\n需要存储权限下载文件");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openPermissionSettings();
                    }
                });
                builder.create().show();
            } else {
                if (mode == 1) {
                    openFilePicker();
                } else {
                    openTemplatePicker();
                }
            }
        }
    }

    /**
     * 打开设置
     */
    private void openPermissionSettings() {
        // On R and later this opens the system all-files-access screen for this package, but only
        // if some activity can handle the intent; the outcome is checked in onActivityResult.
        // Earlier versions request write and read at runtime, answered in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    AppLog.info("-----------have permission handler-----------");
                    startActivityForResult(intent, REQUEST_CODE_PERMISSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * 显示提示说明
     */
    private void showTipDialog() {
        String msg = "按模板整理导入失败，免费\n有Excel文件，3元起\n有Word文件，10元起\n有需要的加QQ:123456789";
        // Informational only; its single button just dismisses the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /*--------------------------
     *  请求和回应
     *--------------------------*/

    private void uploadCatalog() {
        // Runs only after a check returned status 0. It reads both inputs again and posts the
        // display name as dbName, with the .xls path as a one-item file list, under request code
        // 1090.
        final String dbName = nameInput.getText().toString();
        final String filePath = pathInput.getText().toString();
        HashMap<String, Object> map = new HashMap<>();
        map.put("dbName", dbName);
        List<String> paths = new ArrayList<>();
        paths.add(filePath);
        startTaskWithParamsList(1090, "file/tiku/exam/catalog/add", map, paths);
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        if (requestCode == 1090) {
            // The response code is parsed as an integer. 0 means the bank was accepted, so the
            // screen closes with RESULT_OK for its caller; any other value shows the server's
            // message.
            int state = Integer.parseInt(response.getCode());
            if (state == 0) {
                // The catalog list waits for the new catalog on this event.
                EventBus.notifyListeners("exam_catalog_msg", response.getObject(ExamCatalog.class));
                setResult(RESULT_OK);
                finish();
            } else {
                showToast(response.getMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers are ignored; RESULT_OK results and any settings screen result are
        // routed by request code.
        if (resultCode == RESULT_OK || requestCode == REQUEST_CODE_PERMISSION) {

            //文件目录选择器选择文件
            if (requestCode == REQUEST_CODE_FILE_PICKER) {
                List<String> list = data.getStringArrayListExtra("paths");
                AppLog.info("选中了" + list.size() + "个文件");
                // A result with an empty list returns early, so pathInput and sureButton stay as
                // they were.
                if (list.size() <= 0)
                    return;
                // Multi mode is off, so only the first path is used.
                pathInput.setText(list.get(0));
                sureButton.setEnabled(true);
            }
            // 文件目录选择器选择模板位置
            else if (requestCode == REQUEST_CODE_TEMPLATE_PICKER) {
                String path = data.getStringExtra("path");
                AppLog.info("选中的路径为" + path);
                saveTemplate(path);
            }
            // 权限
            else if (requestCode == REQUEST_CODE_PERMISSION) {
                // Only R and later are handled here; on earlier versions the runtime request
                // reports through onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    boolean hasAllFilePermission = Environment.isExternalStorageManager();
                    if (hasAllFilePermission) {
                        if (mode == 1) {
                            openFilePicker();
                        } else {
                            openTemplatePicker();
                        }
                    } else {
                        showToast("未获取到存储权限");
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dbadd);
        // initViews must run before bindListeners, which attaches listeners to the views it looks
        // up.
        initViews();
        initData();
        bindListeners();
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        toolbar = findViewById(R.id.tb_activity_dbadd);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("添加题库");

        nameInput = (EditText) findViewById(R.id.et_name_activity_dbadd);
        pathInput = (EditText) findViewById(R.id.et_path_activity_dbadd);
        searchButton = (Button) findViewById(R.id.bt_search_activity_dbadd);
        sureButton = (Button) findViewById(R.id.bt_sure_activity_dbadd);
        outButton = (Button) findViewById(R.id.bt_out_activity_dbadd);
        tipButton = (Button) findViewById(R.id.bt_tip_activity_dbadd);
        // Kept disabled until a file has been picked, so submitImport cannot run before a path is
        // chosen through the picker.
        sureButton.setEnabled(false);
    }

    private void initData() {

    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // 注册按钮点击事件
        ButtonClickListener buttonListener = new ButtonClickListener();
        searchButton.setOnClickListener(buttonListener);
        outButton.setOnClickListener(buttonListener);
        sureButton.setOnClickListener(buttonListener);
        tipButton.setOnClickListener(buttonListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toolbar = null;
        nameInput = null;
        pathInput = null;
        searchButton = null;
        sureButton = null;
        outButton = null;
    }

    /**
     * 权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry fails the whole request. An empty grantResults array leaves allGranted
        // true, so the picker still opens.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            boolean allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                if (mode == 1) {
                    openFilePicker();
                } else {
                    openTemplatePicker();
                }
            } else {
                showToast("未获取到存储权限");
            }
        }
    }

    /**
     * 导出模板
     *
     * @param path 模板存放路径
     */
    private void saveTemplate(String path) {
        // Copies the bundled asset template.xls to path/template.xls in 1024-byte chunks.
        // createNewFile returns false when the file already exists, so an existing template is
        // never overwritten and an error toast is shown. On I/O failures the partly written file
        // is deleted and an error toast is shown. finally closes both streams whichever step failed.
        FileOutputStream fos = null;
        InputStream is = null;
        File created = null;
        try {
            path = path + "/" + "template.xls";
            File file = new File(path);
            boolean isSuccess = file.createNewFile();
            if (!isSuccess) {
                showToast("错误，请重试");
                return;
            }
            created = file;
            fos = new FileOutputStream(file);
            is = getAssets().open("template.xls");
            byte[] buffer = new byte[1024];
            int hasRead;
            while ((hasRead = is.read(buffer)) != -1) {
                fos.write(buffer, 0, hasRead);
            }
            AppLog.info("file saved to" + "sd");
            showToast("模板已导出");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (created != null)
                created.delete();
            showToast("错误，请重试");
        } catch (IOException e) {
            e.printStackTrace();
            if (created != null)
                created.delete();
            showToast("错误，请重试");
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 结果处理
     */
    private class ResultHandler extends BaseUiHandler {

        public ResultHandler(BaseUi caller) {
            super(caller);
        }

        /**
         * For what 241 it closes the progress first, then maps arg1. 0 starts uploadCatalog. 1 to
         * 8 index errorMsg at arg1 - 1, so status 3 shows errorMsg[2]. Anything else, including
         * the thread's -1, shows a generic retry toast.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 241) {
                hideProgressIfNeeded();
                if (msg.arg1 == 0) {
                    uploadCatalog();
                } else if (msg.arg1 > 0 && msg.arg1 < 9) {
                    showToast("数据有误," + errorMsg[msg.arg1 - 1]);
                } else {
                    showToast("数据有误,请重试");
                }
            }
        }
    }
}
