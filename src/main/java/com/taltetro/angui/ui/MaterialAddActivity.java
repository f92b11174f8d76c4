/*
 * Lets the user upload a single .zip or .rar archive as material, along with a name and a score.
 * The browse button first secures storage access before opening the file picker: all-files access
 * on Android 11 and later, runtime write/read permissions before that. The chosen path fills the
 * path field. Confirm checks the three fields and sends them with the file as request 1077; on
 * success it shows a toast and leaves the screen. Request code 1024 links permission requests to
 * their results, and 2000 links the picker to onActivityResult.
 */
package com.taltetro.angui.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.lfilepickerlibrary.FilePicker;
import app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaterialAddActivity extends BaseUi {
    private Toolbar toolbar;
    private EditText nameEdit;
    private EditText scoreEdit;
    private EditText pathEdit;
    private Button searchButton;
    private Button confirmButton;
    /**
     * Set in initViews; supplies the current user's id, name and portrait when submitting.
     */
    AnguiApp app;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_material_add);
        initViews();
        initData();
        bindListeners();
    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        MaterialClickListener mClickListener =new MaterialClickListener();
        searchButton.setOnClickListener(mClickListener);
        confirmButton.setOnClickListener(mClickListener);
    }

    private void initViews() {
        toolbar=findViewById(R.id.tb_activity_material_add);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("上传资料");

        app=((AnguiApp) getApplication());

        nameEdit=findViewById(R.id.et_name_activity_material_add);
        scoreEdit=findViewById(R.id.et_score_activity_material_add);
        pathEdit=findViewById(R.id.et_path_activity_material_add);
        searchButton=findViewById(R.id.bt_search_activity_material_add);
        confirmButton=findViewById(R.id.bt_sure_activity_material_add);
    }
    private void submitMaterial(){
        String name=nameEdit.getText().toString();
        String score=scoreEdit.getText().toString();
        String path=pathEdit.getText().toString();
        // All three fields must be non-empty before the score is parsed.
        if(TextUtils.isEmpty(name)||TextUtils.isEmpty(path)||TextUtils.isEmpty(score)){
            showToast("信息不完整，请重试");
            return;
        }
        int s;
        try {
            // The score must be a whole number from 0 to 1000 inclusive: "1000" passes, while
            // "1001", "-5" and "12.5" all fail with the same toast.
            s=Integer.parseInt(score);
        }catch (Exception e){
            e.printStackTrace();
            showToast("分值错误");
            return;
        }

        if(s<0||s>1000){
            showToast("分值错误");
            return;
        }
        HashMap<String, Object> params=new HashMap<>();
        params.put("userId",app.getCurrentUser().getId());
        params.put("userName",app.getCurrentUser().getName());
        // The portrait is sent only when present, so users without one produce no such key.
        if(app.getCurrentUser().getPortrait()!=null){
            params.put("userPortrait",app.getCurrentUser().getPortrait());
        }
        params.put("name",name);
        params.put("score",s);
        // The upload takes a list of paths; here it holds exactly one, the path field's text,
        // whether typed or chosen in the picker.
        List<String> files=new ArrayList<>();
        files.add(path);
        startTaskWithParamsList(1077,"file/material/addMaterial",params,files);
    }

    private class MaterialClickListener implements View.OnClickListener{


        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.bt_search_activity_material_add:
                    onSearchClicked();
                    break;
                    case R.id.bt_sure_activity_material_add:
                        submitMaterial();
                        break;
                default:
                    break;
            }
        }
    }

    private void onSearchClicked(){
        checkStoragePermission();
    }
    private void checkStoragePermission(){
        // On Android 11 (R) and later, the legacy permission is not checked and all-files access
        // is required instead. Each branch shows an explanation dialog before asking, and goes
        // straight to the picker when access is already granted.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            if(!Environment.isExternalStorageManager()){
                AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                builder.setMessage("安规题库\n需要存储权限下载文件");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestStoragePermission();
                    }
                });
                builder.create().show();
            }else{
                openFilePicker();
            }
        }else{

            // Below R, only WRITE_EXTERNAL_STORAGE is checked, though the request that follows
            // asks for READ as well.
            List<String> permissions=new ArrayList<String>();
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(permissions.size()!=0){
                AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
                builder.setMessage("安规题库\n需要存储权限下载文件");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestStoragePermission();
                    }
                });
                builder.create().show();
            }
            else
                openFilePicker();
        }
    }

    private void requestStoragePermission(){
        // On R and later, opens the system settings page for this package's all-files access with
        // code 1024, so onActivityResult checks again on return. It launches only if some activity
        // resolves the intent. Earlier versions use the runtime dialog with the same code,
        // answered in onRequestPermissionsResult.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            try{
                Intent intent=new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                Uri uri=Uri.parse("package:"+getPackageName());
                intent.setData(uri);
                if(intent.resolveActivity(getPackageManager())!=null) {
                    AppLog.debug("-----------have permission handler-----------");
                    startActivityForResult(intent, 1024);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else{
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE},1024);
        }
    }

    private void openFilePicker(){
        String[] suffixes=new String[]{".zip", ".rar"};
        FilePicker mFilePicker = new FilePicker();
        mFilePicker.setTitle("选择文件");
        mFilePicker.setActivity(MaterialAddActivity.this);
        // Code 2000 ties the picker's result to onActivityResult.
        mFilePicker.setRequestCode(2000);
        //根目录
        mFilePicker.setStartPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        //单选
        mFilePicker.setMultiMode(false);
        //可选最大文件大小
        mFilePicker.setMaxFileSize(5242880L);
        //可选文件后缀
        mFilePicker.setFileFilter(suffixes);
        //不显示隐藏文件
        mFilePicker.setShowHidden(false);
        // With the settings above, the picker allows one file of at most 5242880 bytes (5 × 1024 ×
        // 1024, i.e. 5 MiB), ending in .zip or .rar, starting at the external storage root.
        mFilePicker.start();

        return;
    }
    @Override
    public void onTaskProgress(int requestCode) {
        super.onTaskProgress(requestCode);
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        // Only the upload result is handled here; other codes go only to the base class.
        if(requestCode!=1077)
            return;
        // Code 0 means the upload was accepted. The toast says it awaits review, and the screen
        // then goes back.
        if(Integer.parseInt(response.getCode())!=0){
            showToast("失败，请重试");
        }else{
            showToast("发布成功，等待审核");
            onBackPressed();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==2000){
            if(resultCode==RESULT_OK){
                // The picker returns the chosen paths in the "paths" extra. Only the first is
                // used, and an empty list leaves the field unchanged.
                List<String> list = data.getStringArrayListExtra("paths");
                AppLog.debug("选中了" + list.size() + "个文件");
                if(list.size()<=0)
                    return;
                pathEdit.setText(list.get(0));
            }
        }else if(requestCode==1024){
            // Back from the settings page, the result code is ignored and access is read again
            // from isExternalStorageManager. Below R this branch does nothing; that path ends in
            // onRequestPermissionsResult instead.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
                if(Environment.isExternalStorageManager()){
                    openFilePicker();
                }else{
                    showToast("未获取到存储权限");
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode==1024){
            // Every requested permission must be granted, and one denial shows the toast. An empty
            // grantResults array leaves f true, so the picker opens.
            boolean f=true;
            for (int g:grantResults) {
                if(g!= PackageManager.PERMISSION_GRANTED){
                    f=false;
                    break;
                }
            }
            if(f){
                openFilePicker();
            }else{
                showToast("未获取到存储权限");
            }
        }
    }

    private void initData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        app=null;
        toolbar=null;
        nameEdit=null;
        scoreEdit=null;
        pathEdit=null;
        searchButton=null;
        confirmButton=null;
    }
}
