/*
 * Shows exam score details fetched from the server in a vertical list and can export them to an
 * .xls file. readIntent reads examId: a non-zero id selects per-exam results (request 1098, mode
 * 1) and keeps the export button, while 0 selects the user's own results (request 1097, mode 2)
 * and hides it. Replies arrive in onTaskComplete, which appends the parsed ExamDetail items
 * through showDetails. Export passes through checkExportPermission, then a folder picker
 * (request 1000), then exportExcel, which writes one row per detail.
 */
package com.taltetro.angui.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.ExamDetailAdapter;
import com.taltetro.angui.model.net.ExamDetail;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.myownutils.office.RWExcel_jxl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.taltetro.lfilepickerlibrary.FilePicker;
import app.util.AppLog;

public class ExamDetailsActivity extends BaseUi {
    private Toolbar toolbar;

    private RecyclerView recyclerView;
    /**
     * Created together on the first showDetails call; a null layoutManager marks that the list has
     * not been set up yet.
     */
    ExamDetailAdapter adapter;
    LinearLayoutManager layoutManager;

    /**
     * 0 when the intent carries no examId, which selects the user's own results.
     */
    int examId;
    // 模式，1为按考试查询，2为查询本人成绩
    int mode;
    Button exportButton;
    /**
     * Accumulates every list received. exportExcel reads it, and the first item's exam name
     * becomes the file name.
     */
    List<ExamDetail> details;

    /**
     * Creates details if needed and appends a non-null list. The layout manager and adapter are
     * built only on the first call, with details and mode passed to the adapter, so later calls
     * only add to details.
     */
    private void showDetails(List<ExamDetail> list) {
        if (details == null) {
            details = new ArrayList<>();
        }

        if (list != null) {
            details.addAll(list);
        }

        if (layoutManager == null) {
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ExamDetailAdapter(getContext(), details, mode);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * examId must already have been read by readIntent. A non-zero id is sent as a parameter under
     * 1098; zero calls the user endpoint under 1097 with no parameters.
     */
    private void loadDetails() {
        if (examId != 0) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("examId", examId);
            startTaskWithParams(1098, "tiku/exam/getExamDetails", map);
        } else {
            startTask(1097, "tiku/exam/getUserExamDetails");
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            showToast("数据有误");
            finish();
            return;
        }

        examId = intent.getIntExtra("examId", 0);
        // Must run after exportButton is looked up, since the user-only mode hides it.
        if (examId == 0) {
            exportButton.setVisibility(View.GONE);
            mode = 2;
        } else {
            mode = 1;
        }
    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkExportPermission();
            }
        });
    }

    /**
     * 1000 is the request code that onActivityResult matches to call exportExcel with the chosen
     * folder.
     */
    private void openTemplatePicker() {
        FilePicker filePicker = new FilePicker();
        filePicker.setTitle("输出模板");
        filePicker.setActivity(this);
        filePicker.setRequestCode(1000);
        filePicker.setStartPath(Environment.getExternalStorageDirectory().getAbsolutePath());
        filePicker.setChooseMode(false);
        filePicker.start();
    }

    /**
     * On R and later, missing all-files access goes straight to the system settings screen
     * (request 1024) with no dialog; earlier versions request only WRITE_EXTERNAL_STORAGE at
     * runtime. Every grant path ends in openTemplatePicker.
     */
    private void checkExportPermission() {
        boolean hasAllFilePermission;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            hasAllFilePermission = Environment.isExternalStorageManager();
            if (!hasAllFilePermission) {
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        AppLog.info("-----------have permission handler-----------");
                        startActivityForResult(intent, 1024);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                openTemplatePicker();
            }
        } else {
            List<String> permissionList = new ArrayList<String>();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissionList.size() != 0) {
                String[] tpPermissions = new String[permissionList.size()];
                permissionList.toArray(tpPermissions);
                requestPermissions(tpPermissions, 1024);
            } else {
                openTemplatePicker();
            }
        }
    }

    /**
     * Writes path/<exam name>.xls, named after the first detail. An empty or null list stops with
     * a toast, and an existing file makes createNewFile return false, so nothing is overwritten.
     */
    private void exportExcel(String path) {
        if (details == null || details.size() == 0) {
            showToast("没有数据");
            return;
        }

        try {
            path = path + "/" + details.get(0).getExamName() + ".xls";
            File file = new File(path);
            if (!file.createNewFile()) {
                showToast("错误，请重试");
                return;
            }

            // One row per detail with three columns: name, phone, and total score as a string. For
            // example, two details give a 2 x 3 array.
            String[][] content = new String[details.size()][3];
            for (int i = 0; i < details.size(); ++i) {
                content[i][0] = details.get(i).getUname();
                content[i][1] = details.get(i).getPhone();
                content[i][2] = details.get(i).getSumScore() + "";
            }

            RWExcel_jxl rwExcel = new RWExcel_jxl();
            rwExcel.writeExcel(path, "sheet1", content);
            // writeExcel only logs a failure and leaves the file empty; an empty file is removed
            // so that a retry can create it again.
            if (file.length() > 0) {
                showToast("已导出");
            } else {
                file.delete();
                showToast("错误，请重试");
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            showToast("错误，请重试");
        } catch (IOException e) {
            e.printStackTrace();
            showToast("错误，请重试");
        }
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        // Both list requests share this handling; a parse failure and a non-zero code each end in
        // a retry toast and leave the list unchanged.
        if (requestCode == 1097 || requestCode == 1098) {
            int state = Integer.parseInt(response.getCode());
            if (state == 0) {
                try {
                    List<ExamDetail> list = response.getList(ExamDetail.class);
                    showDetails(list);
                } catch (Exception e) {
                    showToast("错误，请重试");
                    e.printStackTrace();
                }
            } else {
                showToast("错误,请重试");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK || requestCode == 1024) {
            // 文件目录选择器选择模板位置
            if (requestCode == 1000) {
                String path = data.getStringExtra("path");
                AppLog.info("选中的路径为" + path);
                exportExcel(path);
            }
            // 权限
            else if (requestCode == 1024) {
                // Only R and later return here after the settings screen; earlier runtime requests
                // come back through onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    boolean hasAllFilePermission = Environment.isExternalStorageManager();
                    if (hasAllFilePermission) {
                        openTemplatePicker();
                    } else {
                        showToast("未获取到存储权限");
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_detail);

        toolbar = findViewById(R.id.toolbar_activity_exam_detail);
        exportButton = findViewById(R.id.bt_activity_exam_detail);

        recyclerView = findViewById(R.id.rv_activity_exam_detail);


        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("成绩查询");
        // readIntent runs after exportButton is found and before loadDetails, which depends on the
        // examId it sets.
        readIntent();
        bindListeners();
        loadDetails();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array leaves allGranted true, so the picker opens.
        if (requestCode == 1024) {
            boolean allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (allGranted) {
                openTemplatePicker();
            } else {
                showToast("未获取到存储权限");
            }
        }
    }
}
