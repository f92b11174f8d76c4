/*
 * Adds an Excel export of all loaded questions to the practice screen by relabelling its qqView
 * button. A tap asks for storage access. On API 30 and up this goes through the all-files-access
 * settings screen, and below that through the runtime write permission; both routes answer under
 * request code 1024. Once access is granted, a folder picker opens and answers under 2048 with the
 * chosen folder in the "path" extra. exportToExcel then merges the question lists held by app into
 * one 13-column table and writes it as an .xls file named after the current database's
 * description.
 */
package com.taltetro.angui.fragment.general;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.AppLog;

import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.lfilepickerlibrary.FilePicker;
import com.taltetro.mystudiolib.myownutils.office.RWExcel_jxl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reuses the parent's view and app field and adds only the permission, picker and writing flow on
 * top.
 */
public class PracticeFragment4Export extends PracticeFragment {

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Here 1024 is the runtime-permission answer on devices below API 30; the same number also
        // returns through onActivityResult from the settings screen.
        if (requestCode == 1024) {
            // One denied entry fails the whole request, while an empty grantResults array leaves
            // allGranted true and opens the picker.
            boolean allGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                openFileChooser();
            } else {
                showToast("没有存储权限");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1024) {
            // 只能判断系统运行版本>=API30
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openFileChooser();
                } else {
                    showToast("没有存储权限");
                }
            }
        } else if (requestCode == 2048) {
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("path");
                AppLog.debug("选中的路径为" + path);
                exportToExcel(path);
            }
        }
    }

    /**
     * 将所有的题目导出到Excel文件中
     *
     * @param path 导出的目录
     */
    private void exportToExcel(String path) {

        try {
            // The folder /sdcard/Download with description "Safety" gives
            // /sdcard/Download/Safety.xls.
            String excelFilePath = path + "/" + app.getCurrentDb().getDiscription() + ".xls";
            File excelFile = new File(excelFilePath);
            // createNewFile returns false when the file already exists, so an earlier export of
            // the same database has to be removed first; that case falls through to the error
            // toast.
            if (excelFile.createNewFile()) {
                List<GeneralModel> list = new ArrayList<>(0);
                // The D, A and Y lists are added without null checks, while M, N, R and C below
                // are skipped when null.
                list.addAll(app.getGeneralListD());
                list.addAll(app.getGeneralListA());
                list.addAll(app.getGeneralListY());
                int writeCount;
                // writeCount keeps the same total as list, so each row index below has a model;
                // for example, 10 D, 5 A, 3 Y and a null M give 18 rows.
                writeCount = app.getGeneralListD().size() + app.getGeneralListA().size() + app.getGeneralListY().size();

                if (app.getGeneralListM() != null) {
                    writeCount += app.getGeneralListM().size();
                    list.addAll(app.getGeneralListM());
                }
                if (app.getGeneralListN() != null) {
                    writeCount += app.getGeneralListN().size();
                    list.addAll(app.getGeneralListN());
                }
                if (app.getGeneralListR() != null) {
                    writeCount += app.getGeneralListR().size();
                    list.addAll(app.getGeneralListR());
                }
                if (app.getGeneralListC() != null) {
                    writeCount += app.getGeneralListC().size();
                    list.addAll(app.getGeneralListC());
                }

                // Column layout: 0 id, 1 type label, 2 question, 3 to 8 options A to F, 9 answer,
                // 10 explanation, 11 pictures, 12 a 1-based row number.
                String[][] contents = new String[writeCount][13];
                for (int idx = 0; idx < writeCount; ++idx) {
                    contents[idx][0] = String.valueOf(list.get(idx).getId());
                    contents[idx][1] = getQuestionTypeName(list.get(idx).getClassify());
                    contents[idx][2] = list.get(idx).getQuestion();
                    contents[idx][3] = list.get(idx).getOptionA();
                    contents[idx][4] = list.get(idx).getOptionB();
                    contents[idx][5] = list.get(idx).getOptionC();
                    contents[idx][6] = list.get(idx).getOptionD();
                    contents[idx][7] = list.get(idx).getOptionE();
                    contents[idx][8] = list.get(idx).getOptionF();

                    contents[idx][9] = list.get(idx).getAnswer();
                    contents[idx][10] = list.get(idx).getExplain();
                    contents[idx][11] = list.get(idx).getPictures();
                    // The number follows the merged list order rather than the id, so the first
                    // row gets "1".
                    contents[idx][12] = String.valueOf(idx+1);
                }

                RWExcel_jxl rwExcelNoTitle = new RWExcel_jxl();
                // The whole table goes into one sheet named "data"; no header row is added here.
                rwExcelNoTitle.writeExcel(excelFilePath, "data", contents);

                // writeExcel only logs a failure and leaves the file empty; an empty file is
                // removed so that a retry can create it again.
                if (excelFile.length() > 0) {
                    showToast("已导出");
                } else {
                    excelFile.delete();
                    showToast("错误，请重试");
                }
            } else {
                showToast("错误，请重试");
            }
        } catch (FileNotFoundException e) {
            // Failures are logged and the user is told.
            e.printStackTrace();
            showToast("错误，请重试");
        } catch (IOException e) {
            e.printStackTrace();
            showToast("错误，请重试");
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (qqView != null) {
            qqView.setText("导出Excel");
            qqView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestStoragePermission();
                }
            });
        }
        return view;
    }

    /**
     * Called from the button. It either opens the picker at once when access is already held, or
     * starts a request whose answer arrives in one of the two callbacks above.
     */
    protected void requestStoragePermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(Environment.isExternalStorageManager()){
                    //已授权
                    openFileChooser();
            }else{
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:"+getActivity().getPackageName()));
                    // The settings intent starts only if some activity can handle it; otherwise
                    // the tap has no visible effect.
                    if(intent.resolveActivity(getActivity().getPackageManager())!=null){
                        AppLog.debug("-----------have permission handler-----------");
                        startActivityForResult(intent, 1024);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else{
            // Only WRITE_EXTERNAL_STORAGE is checked; when it is already granted the list stays
            // empty and the picker opens directly.
            List<String> list = new ArrayList<>();
            // 检查是否授予存储权限
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (list.size() != 0) {
                String[] permissions = new String[list.size()];
                list.toArray(permissions);
                requestPermissions(permissions, 1024);
            } else {
                openFileChooser();
            }
        }
    }

    /**
     * 打开文件夹选择窗口
     */
    protected void openFileChooser() {
        // The picker starts at the external storage root, and its selection is read back in
        // onActivityResult under request code 2048.
        FilePicker chooser = new FilePicker();
        chooser.setTitle("下载资料");
        chooser.setFragment(this);
        // 设置请求码
        chooser.setRequestCode(2048);
        // 当前路径
        chooser.setStartPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        chooser.setChooseMode(false);

        // 开启
        chooser.start();
    }

    /**
     * Maps classify codes 1 to 7 to the Chinese type labels written in column 1; for example, 2
     * gives "多选" and any other code gives an empty string.
     */
    private String getQuestionTypeName(int classify) {
        String ret = "";
        switch (classify) {
            case 1:
                ret = "单选";
                break;
            case 2:
                ret = "多选";
                break;
            case 3:
                ret = "判断";
                break;
            case 4:
                ret = "填空";
                break;
            case 5:
                ret = "问答";
                break;
            case 6:
                ret = "案例";
                break;
            case 7:
                ret = "工作票";
                break;
            default:
                ret = "";
        }
        return ret;
    }
}
