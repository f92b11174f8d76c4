/*
 * Lets the user register a local question bank by choosing an .xls file and a name, and lets them
 * export a bundled template.xls to a chosen folder. The search and export buttons each set
 * pickMode, then go through a storage permission check. Whichever way permission is confirmed
 * (already held, the runtime request answer, or return from the settings page), the same pickMode
 * test opens either the file picker or the directory picker. Picker results arrive in
 * onActivityResult: a file path fills the path field, and a directory triggers template export.
 * Submitting starts DbWriteThread, which reports back to ImportHandler with a what-241 message
 * whose arg1 is the import status.
 */
package com.taltetro.angui.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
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

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.angui.util.DatabaseImporter;
import com.taltetro.angui.util.LocalDbManager;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import app.util.AppLog;
import com.taltetro.lfilepickerlibrary.FilePicker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DbAddActivity extends BaseUi {

  private Toolbar toolbar;
  private EditText nameInput;
  private EditText pathInput;
  private Button searchButton;
  private Button sureButton;
  private Button outButton;
  private Button tipButton;

  /**
   * Request codes that let onActivityResult and onRequestPermissionsResult tell the two picker
   * results and the permission flow apart.
   */
  private static final int REQUEST_CODE_FOR_DIR = 1000;
  private static final int REQUEST_CODE_FOR_FILE = 2000;
  private static final int REQUEST_CODE_PERMISSION = 1024;

  /**
   * Starts at -1; onSearchClicked sets 1 and onOutClicked sets 2. Every post-permission branch
   * tests only pickMode == 1, so any other value, -1 included, opens the export picker.
   */
  private int pickMode = -1;

  /**
   * Dispatches the four buttons by view id; clicks from any other id fall through and do nothing.
   */
  private class ButtonClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
      switch (view.getId()) {
        case R.id.bt_sure_activity_dbadd:
          submitData();
          break;
        case R.id.bt_search_activity_dbadd:
          onSearchClicked();
          break;
        case R.id.bt_out_activity_dbadd:
          onOutClicked();
          break;
        case R.id.bt_tip_activity_dbadd:
          showTipDialog();
          break;
      }
    }
  }

  /**
   * On Android R and above, all-files access is checked with isExternalStorageManager; below R,
   * only WRITE_EXTERNAL_STORAGE is checked. If access is missing, a dialog explains why, and its
   * confirm button calls requestStoragePermission; the answer then arrives asynchronously in
   * onActivityResult or onRequestPermissionsResult. If access is held, the picker chosen by
   * pickMode opens at once.
   */
  private void checkStoragePermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      if (!Environment.isExternalStorageManager()) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage("安规题库\n需要存储权限下载文件");
        dialogBuilder.setPositiveButton("确定",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                requestStoragePermission();
              }
            });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
      } else {
        // 已经有权限了
        if (pickMode == 1) {
          openFilePicker();
        } else {
          openExportPicker();
        }
      }
    } else {
      // At most one permission can be added here, so a non-empty list simply means write access is
      // missing.
      List<String> permissionList = new ArrayList<>();
      if (PackageManager.PERMISSION_GRANTED !=
          checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
      if (permissionList.size() != 0) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setMessage("安规题库\n需要存储权限下载文件");
        dialogBuilder.setPositiveButton("确定",
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                requestStoragePermission();
              }
            });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
      } else {
        // 已经有权限了
        if (pickMode == 1) {
          openFilePicker();
        } else {
          openExportPicker();
        }
      }
    }
  }

  /**
   * createNewFile returns false when template.xls already exists, so an existing file is never
   * overwritten and the user sees the error toast instead. Other I/O failures are only printed,
   * with no toast. Both streams are closed in finally whether or not the copy succeeded.
   */
  private void exportTemplate(String fileDir) {
    FileOutputStream os = null;
    InputStream is = null;
    try {
      String dirPath = fileDir;
      File template = new File(dirPath + "/template.xls");
      boolean res = template.createNewFile();
      if (!res) {
        showToast("错误，请重试");
        return;
      }
      os = new FileOutputStream(template);
      is = getAssets().open("template.xls");
      byte[] byt = new byte[1024];
      int n;
      // read returns -1 at end of stream, and only n bytes are written because the last chunk may
      // be partial: a 2500-byte asset is written as 1024, 1024, then 452 bytes.
      while (-1 != (n = is.read(byt))) {
        os.write(byt, 0, n);
      }
      AppLog.debug("file saved tosd");
      showToast("模板已导出");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * On R and above, this opens the system all-files-access settings page for this package with
   * REQUEST_CODE_PERMISSION; if no activity resolves that intent, nothing happens and no picker
   * opens. Below R, the runtime request asks for both write and read access, and its answer goes
   * to onRequestPermissionsResult.
   */
  private void requestStoragePermission() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      try {
        // 先检测是否有所有文件管理权限的管理页面
        Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        if (intent.resolveActivity(getPackageManager()) != null) {
          AppLog.debug("-----------have permission handler-----------");
          // 有管理页面
          startActivityForResult(intent, REQUEST_CODE_PERMISSION);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // Android 10 及以下，申请权限
      requestPermissions(new String[] {
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE
      }, REQUEST_CODE_PERMISSION);
    }
  }

  private void bindListeners() {
    // The toolbar's up arrow behaves like the system back button.
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    ButtonClickListener clickListener = new ButtonClickListener();
    searchButton.setOnClickListener(clickListener);
    outButton.setOnClickListener(clickListener);
    sureButton.setOnClickListener(clickListener);
    tipButton.setOnClickListener(clickListener);
  }

  /**
   * Must run after setContentView, because findViewById needs the inflated layout.
   * setSupportActionBar must come before getSupportActionBar, which would otherwise return null
   * here.
   */
  private void initViews() {
    toolbar = findViewById(R.id.tb_activity_dbadd);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle("添加题库");
    AnguiApp app = (AnguiApp) getApplication();
    nameInput = findViewById(R.id.et_name_activity_dbadd);
    pathInput = findViewById(R.id.et_path_activity_dbadd);
    searchButton = findViewById(R.id.bt_search_activity_dbadd);
    sureButton = findViewById(R.id.bt_sure_activity_dbadd);
    outButton = findViewById(R.id.bt_out_activity_dbadd);
    tipButton = findViewById(R.id.bt_tip_activity_dbadd);
  }

  /**
   * Reads FLAG_DEBUGGABLE from this package's ApplicationInfo and falls back to false if the
   * lookup fails. Its only caller is DbWriteThread, which passes the result to importExcel from
   * the worker thread.
   */
  private boolean isDebuggable() {
    PackageManager pm = getPackageManager();
    boolean debuggable = false;
    try {
      ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), 0);

      debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
    } catch (PackageManager.NameNotFoundException e) {
      /* debuggable variable will remain false */
    }
    AppLog.debug("is debug:" + debuggable);
    return debuggable;
  }

  /**
   * Both fields are required. TextUtils.isEmpty only rejects null or zero-length text, so a name
   * made only of spaces still passes.
   */
  private void submitData() {
    String name = nameInput.getText().toString();
    String path = pathInput.getText().toString();
    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(path)) {
      showToast("信息不完整，请重试");
      return;
    }
    saveDb(name, path);
  }

  private void onSearchClicked() {
    this.pickMode = 1;
    checkStoragePermission();
  }

  private void onOutClicked() {
    this.pickMode = 2;
    checkStoragePermission();
  }

  /**
   * The id "10000" is set only when no databases exist yet; otherwise this method sets no id. The
   * stored name is the md5 of the display name, so two banks with the same display name get the
   * same name, while the description keeps the readable text. The progress indicator shown here is
   * hidden by ImportHandler when the what-241 message arrives.
   */
  private void saveDb(String name, String path) {
    List<LocalDb> dbs = LocalDbManager.getInstance().queryAllDbs();
    LocalDb db = new LocalDb();
    if (dbs == null || dbs.size() == 0) {
      db.setId("10000");
    }
    db.setRes(path);
    db.setName(HttpUtil.md5(name));
    db.setDiscription(name);
    db.setVersion("1");
    db.setIsactive("1");
    db.setDate(new Date().toString());
    showProgress();
    DbWriteThread thread = new DbWriteThread(db, getHandler());
    thread.start();
  }

  /**
   * Error texts indexed by arg1 - 1, so status codes 1 to 8 map to the eight entries. For example,
   * arg1 3 shows messages[2].
   */
  private String [] messages = new String[]{
      "题目为空",
      "选项ABC或答案为空",
      "答案不符合要求",
      "答案有D,选项D为空",
      "答案有E,选项E为空",
      "答案有F,选项F为空",
      "题型必须包含单选，多选，判断",
      "数据条数太少"
  };

  private class ImportHandler extends BaseUiHandler {
    public ImportHandler(BaseUi ui) {
      super(ui);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // 241 must match the what value that DbWriteThread sets; other messages are left to the base
      // handler.
      if (msg.what == 241) {
        hideProgressIfNeeded();
        // Success closes the screen with RESULT_OK only when the message carries the LocalDb.
        // Codes -1, 0 with no object, or anything outside 1 to 8 fall through to the generic error
        // toast, or to nothing at all.
        if (msg.arg1 == 0) {
          LocalDb db = (LocalDb) msg.obj;
          if (db != null) {
            AppLog.debug("db id:" + db.getId());
            setResult(RESULT_OK);
            onBackPressed();
          }
        } else if (msg.arg1 > 0 && msg.arg1 < 9) {
          showToast("数据有误," + messages[msg.arg1 - 1]);
        } else {
          showToast("数据有误,请重试");
        }
      }
    }
  }

  /**
   * Supplies ImportHandler as this screen's handler, so import results are handled on the UI side.
   */
  @Override
  protected BaseUiHandler createHandler() {
    return new ImportHandler(this);
  }

  /**
   * Runs the import off the main thread. importExcel reads and checks the file first, and any
   * nonzero return stops before the stored data is touched. On 0, the old database file is
   * deleted, the questions are written, and the database is registered, in that order. Any
   * exception becomes arg1 -1, and exactly one message is sent at the end in every case.
   */
  private class DbWriteThread extends Thread {
    LocalDb db;
    Handler handler;
    public DbWriteThread(LocalDb db, Handler handler) {
      this.db = db;
      this.handler = handler;
    }

    @Override
    public void run() {
      DatabaseImporter importer = new DatabaseImporter();
      AppLog.debug("*-----------*start read");
      Message msg = new Message();
      msg.what = 241;
      try {
        int ret = importer.importExcel(db , isDebuggable());
        AppLog.debug("*-----------*read data done");
        if (ret == 0) {
          // The old file is deleted before writing, so the questions go into a fresh file rather
          // than being added to earlier data.
          importer.deleteDbFile(getApplicationContext(), db);
          AppLog.debug("*-----------*del old db done");
          importer.writeQuestionsToDb(getApplicationContext(), db);
          AppLog.debug("*-----------*insert data done");
          AppLog.debug("*-----------*db name:" + db.getName());
          AnguiApp app = (AnguiApp) getApplication();
          importer.registerDb(db);
          msg.obj = db;
          msg.arg1 = 0;
        } else {
          msg.arg1 = ret;
        }
      } catch (Exception e) {
        e.printStackTrace();
        msg.arg1 = -1;
      }
      handler.sendMessage(msg);
    }
  }

  private void initData() {

  }

  /**
   * The permission branch is handled first and returns whatever resultCode is. On Android below R,
   * a REQUEST_CODE_PERMISSION result does nothing here, because that request is answered in
   * onRequestPermissionsResult. The picker branches read extras from data, so they rely on it
   * being present whenever the result is RESULT_OK.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 设置页返回时不带结果码，需直接检查权限状态
    if (requestCode == REQUEST_CODE_PERMISSION) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (Environment.isExternalStorageManager()) {
          // 已经有权限了
          if (pickMode == 1) {
            openFilePicker();
          } else {
            openExportPicker();
          }
        } else {
          showToast("未获取到存储权限");
        }
      }
      return;
    }
    if (resultCode == RESULT_OK) {
      if (requestCode == REQUEST_CODE_FOR_FILE) {
        // Only the first selected path is used; an empty list leaves the path field unchanged.
        List<String> list = data.getStringArrayListExtra("paths");
        AppLog.debug("选中了" + list.size() + "个文件");
        if (list.size() <= 0) {
          return;
        }
        pathInput.setText(list.get(0));
      } else if (requestCode == REQUEST_CODE_FOR_DIR) {
        String path = data.getStringExtra("path");
        AppLog.debug("选中的路径为" + path);
        exportTemplate(path);
      }
    }
  }

  /**
   * Views are looked up before listeners are bound, because bindListeners calls methods on those
   * fields.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
    setContentView(R.layout.activity_dbadd);
    initViews();
    initData();
    bindListeners();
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
   * Permission is treated as granted unless some entry in grantResults is not PERMISSION_GRANTED;
   * the loop stops at the first denial. On success, the picker chosen by pickMode opens, just as
   * in checkStoragePermission.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (REQUEST_CODE_PERMISSION == requestCode) {
      // 通过requestPermissions方式申请权限完成
      // 检测是否所有的权限都已经授权
      boolean granted = true;
      for (int result : grantResults) {
        if (result != PackageManager.PERMISSION_GRANTED) {
          granted = false;
          break;
        }
      }
      if (granted) {
        // 权限都已经有了，做想做的事
        if (pickMode == 1) {
          openFilePicker();
        } else {
          openExportPicker();
        }
      } else {
        // 至少一个权限被拒绝授权
        showToast("未获取到存储权限");
      }
    }
  }

  /**
   * Opens a single-selection picker limited to .xls files, starting at the external storage root,
   * with a size limit of 2048 * 1000 = 2,048,000. The chosen paths come back under
   * REQUEST_CODE_FOR_FILE as the "paths" extra.
   */
  private void openFilePicker() {
    String[] suffix = {".xls"};

    FilePicker filePicker = new FilePicker();
    filePicker.setTitle("选择文件");
    filePicker.setActivity(this);
    filePicker.setRequestCode(REQUEST_CODE_FOR_FILE);
    filePicker.setStartPath(Environment.getExternalStorageDirectory().getAbsolutePath());
    filePicker.setMultiMode(false);
    filePicker.setMaxFileSize(2048 * 1000);
    filePicker.setFileFilter(suffix);
    filePicker.setIsGreater(false);
    filePicker.start();
  }

  /**
   * The chosen folder comes back under REQUEST_CODE_FOR_DIR as the "path" extra and is passed to
   * exportTemplate.
   */
  private void openExportPicker() {
    FilePicker filePicker = new FilePicker();
    filePicker.setTitle("输出模板");
    filePicker.setActivity(this);
    filePicker.setRequestCode(REQUEST_CODE_FOR_DIR);
    filePicker.setStartPath(Environment.getExternalStorageDirectory().getAbsolutePath());
    filePicker.setChooseMode(false);
    filePicker.start();
  }

  /**
   * Shows a fixed information dialog; its confirm button only dismisses it and changes no state.
   */
  private void showTipDialog() {
    StringBuilder sb = new StringBuilder();
    sb.append("按模板整理导入失败，免费").append("\n");
    sb.append("有Excel文件，3元起").append("\n");
    sb.append("有Word文件，10元起").append("\n");
    sb.append("有需要的加QQ:123456789");
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    dialogBuilder.setTitle("提醒");
    dialogBuilder.setMessage(sb.toString());
    dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
      }
    });
    AlertDialog  dialog = dialogBuilder.create();
    dialog.show();
  }


}
