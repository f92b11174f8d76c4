/*
 * Runs the download and rating flow for shared materials. Download goes through login, storage
 * permission, a folder picker and a score check before a download dialog opens. When a download
 * response later succeeds, a cached file is copied into the chosen folder. The fields
 * downloadMaterial and savePath carry the pending download across these asynchronous callbacks,
 * and failure paths reset both to null. Rating is allowed only when the material's id is in the
 * "share" preference set.
 */
package com.taltetro.angui.pub;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.dialog.MaterialDownloadDlg;
import com.taltetro.angui.model.net.Material;
import com.taltetro.angui.model.net.UserScore;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.mystudiolib.httpbase.BaseFragment;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.FileDownloader;
import com.taltetro.mystudiolib.httputils.HttpUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import com.taltetro.lfilepickerlibrary.FilePicker;
import app.util.AppLog;

public class PubMaterialFragment extends BaseFragment {

    /**
     * Set in startDownload and read when the score and download responses arrive; it stays set if
     * the user is sent to log in instead.
     */
    protected Material downloadMaterial;
    /**
     * The folder chosen in the picker, stored by requestUserScore so the score callback can hand
     * it to the download dialog.
     */
    protected String savePath;

    /**
     * API 30 and up needs all-files access, while older versions need WRITE_EXTERNAL_STORAGE. If
     * access is already held, the picker opens directly. Otherwise the dialog's confirm button
     * starts the request, and the flow resumes in onActivityResult or onRequestPermissionsResult.
     */
    protected void checkPermissionAndDownload() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {    //11.0
            if (!Environment.isExternalStorageManager()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("安规题库\n需要存储权限下载文件");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestStoragePermission();
                    }
                });
                builder.create().show();
            } else {
                openFilePicker();
            }
        } else {
            List<String> permissions = new ArrayList<>();
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissions.size() != 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("安规题库\n需要存储权限下载文件");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestStoragePermission();
                    }
                });
                builder.create().show();
            } else {
                openFilePicker();
            }
        }
    }

    //选择完路径后查询用户积分
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen's result code is ignored; access is read again from
        // Environment.isExternalStorageManager, so only the actual grant decides.
        if (requestCode == Permission_code) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                   openFilePicker();
                } else {
                    showToast("没有存储权限");
                }
            }
        }
        // Only a confirmed pick continues; the folder arrives as the "path" extra and starts the
        // score lookup.
        if (requestCode == Path_Selected && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("path");
            AppLog.debug("选中的路径为" + path);
            requestUserScore(path);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array leaves the flag true, so the picker still opens.
        if(requestCode == Permission_code) {
            boolean permission = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    permission = false;
                    break;
                }
            }
            if(permission) {
               openFilePicker();
            }else {
                showToast("没有存储权限");
            }
        }
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        if(requestCode == ReqUserScore){
            // Any non-zero code is treated like too low a score: pending state is cleared and the
            // same toast is shown.
            if(Integer.parseInt(response.getCode()) != 0){
                downloadMaterial = null;
                savePath = null;
                showToast("积分不足");
            }else {
                try{
                    UserScore userScore = response.getObject(UserScore.class);
                    // With a user score of 5 and a material costing 10 the download is refused; at
                    // 10 against 10 the dialog opens. A failed parse or missing field lands in the
                    // catch and clears state the same way.
                    if(userScore.getScore() < downloadMaterial.getScore()){
                        downloadMaterial = null;
                        savePath = null;
                        showToast("积分不足");
                    }else {
                        // These are the same preferences checkEvaluateAllowed reads its "share"
                        // set from.
                        SharedPreferences preferences = HttpUtil.getPreferences(getActivity().getApplicationContext());
                       new MaterialDownloadDlg(getContext(),downloadMaterial,savePath,preferences).show();
                    }
                }catch (Exception e) {
                    downloadMaterial = null;
                    savePath = null;
                    e.printStackTrace();
                    showToast("积分不足");
                }
            }
        }
        if(requestCode == ReqDownload){
            if(Integer.parseInt(response.getCode()) != 0){
                downloadMaterial = null;
                savePath = null;
                showToast("下载失败，请重试");
            }else {
                // The source is the cached copy named by the MD5 of the material's location. The
                // extension is the text after the last dot, so location "a/doc.pdf" with name
                // "Rules" gives savePath + "/Rules.pdf". A location without a dot becomes the
                // whole suffix.
                String url = StoragePaths.facesDir + File.separatorChar + HttpUtil.md5(downloadMaterial.getLocation());
                String[] parts = downloadMaterial.getLocation().split("\\.");
                String suffix = parts[parts.length - 1];
                String target = savePath + "/"+downloadMaterial.getName()+"." +suffix;
                // A name containing ".." or separators could resolve outside the chosen folder;
                // the canonical check rejects such targets before any copy.
                if (!isInsideFolder(savePath, target)) {
                    downloadMaterial = null;
                    savePath = null;
                    showToast("下载失败，请重试");
                } else {
                    AppLog.debug("----------------------");
                    AppLog.debug(target);
                    AppLog.debug("----------------------");
                    FileDownloader.copyFile(url,target);
                    showToast("下载成功");
                }
            }
        }
        // A rating reply only produces a toast; no fields are touched.
        if(requestCode == ReqMaterialEvaluate){
            if(Integer.parseInt(response.getCode()) != 0){
                showToast("失败，请重试");
            }else {
                showToast("评论成功");
            }
        }
    }

    /**
     * The path is stored before the request because the response arrives later in onTaskComplete,
     * which has no other access to it.
     */
    protected void requestUserScore(String path){
        savePath = path;
        HashMap<String,Object> param = new HashMap<>();
        // The score is looked up for the app's current user, so this runs only after startDownload
        // has confirmed a login.
        param.put("id",((AnguiApp)getActivity().getApplication()).getCurrentUser().getId());
        startTaskWithParams(ReqUserScore,"user/score/getScore",param);
    }

    /**
     * The material is remembered first so that the score and download callbacks know which one is
     * pending.
     */
    protected void startDownload(Material material){
        downloadMaterial = material;
        if(!UserSession.isLoggedIn()){
            startActivityByClass(LoginActivity.class);
        }else {
            checkPermissionAndDownload();
        }

    }

    /**
     * The material id is matched as a string against the "share" string set; a missing set or
     * absent id refuses the rating.
     */
    protected void checkEvaluateAllowed(Material material){
        if(!UserSession.isLoggedIn()){
            startActivityByClass(LoginActivity.class);
        }else {
            SharedPreferences preferences = HttpUtil.getPreferences(getActivity().getApplicationContext());
            Set<String> share = preferences.getStringSet("share",null);
            if(share != null && share.contains(String.valueOf(material.getId()))){
                showEvaluateDialog(material);
            }else {
                showToast("请下载后评论");
            }
        }
    }

    /**
     * A bottom sheet with a rating bar. Ratings under 1 are rejected and the sheet stays open;
     * otherwise it closes and the float rating is sent as "quality" with the material id.
     */
    protected void showEvaluateDialog(Material material){
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetStyle);
        View dlg_evaluate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_evaluate, null);
        RatingBar rb_dlg_evaluate = dlg_evaluate.findViewById(R.id.rb_dlg_evaluate);
        Button bt_dlg_evaluate = dlg_evaluate.findViewById(R.id.bt_dlg_evaluate);
        bt_dlg_evaluate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float rate = rb_dlg_evaluate.getRating();
                if(rate < 1f) {
                    showToast("评分不能少于1");
                }else {
                    dialog.dismiss();
                    HashMap<String,Object> param = new HashMap<>();
                    param.put("id",material.getId());
                    param.put("quality",rate);
                    startTaskWithParams(ReqMaterialEvaluate, "material/upQuality",param);
                }
            }
        });
        dialog.setContentView(dlg_evaluate);
        dialog.show();
    }

    /**
     * Permission_code is shared by the runtime permission request and the settings screen.
     * Path_Selected tags the picker result, and the Req codes tell HTTP replies apart in
     * onTaskComplete.
     */
    public static final int Permission_code = 1024;
    public static final int Path_Selected = 2048;
    protected static final int ReqUserScore = 1069;
    protected static final int ReqDownload = 1075;
    protected static final int ReqMaterialEvaluate = 1076;

    /**
     * API 30 equals Build.VERSION_CODES.R, matching the check in checkPermissionAndDownload.
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                // Opens this package's all-files-access settings page only if some activity can
                // handle it. If none can, or an exception is caught, nothing further happens.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    AppLog.debug("-----------have permission handler-----------");
                    startActivityForResult(intent, Permission_code);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Permission_code);
        }
    }

    /**
     * Both paths are canonicalised, resolving ".." and symbolic links. The file must then start
     * with the folder plus a separator, so "/sdcard/Download2/x" is not inside "/sdcard/Download",
     * and the folder itself does not count. An IOException counts as outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String file = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The picker reports back to this fragment's onActivityResult under Path_Selected, starting
     * from the external storage root.
     */
    protected void openFilePicker(){
        FilePicker builder = new FilePicker();
        builder.setTitle("下载资料");
        builder.setFragment(PubMaterialFragment.this);
        builder.setRequestCode(Path_Selected);

        builder.setStartPath(Environment.getExternalStorageDirectory().getAbsolutePath());

        builder.setChooseMode(false);
        builder.start();
    }

}
