/*
 * Shows another user's profile, taken from the launching Intent's "user" extra as a Serializable
 * User: portrait loaded with Picasso, name, optional signature and score. onCreate runs initViews,
 * then initData, then initListeners, so initData can fill views that are already found. A two-row
 * menu list feeds a MenuAdapter whose select callback opens that user's article or material list
 * by position, passing the same User on. Tapping the report row opens a bottom sheet whose text is
 * posted as request 1063, and onTaskComplete turns the server code for that request into a toast.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.MenuAdapter;
import com.taltetro.angui.config.ApiPaths;
import com.taltetro.angui.config.ServerUrls;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.model.net.RvMenu;
import com.taltetro.angui.model.net.User;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Inherits startTaskWithParams, showToast and the onTaskComplete callback through BaseUi; the
 * report request depends on all three.
 */
public class PersonActivity extends BaseUi {

    RecyclerView recyclerView;
    ImageView headImage;
    TextView nameText;
    TextView signText;
    TextView scoreText;
    LinearLayout reportLayout;

    LinearLayoutManager layoutManager;
    SelectListener itemClickListener;
    MenuAdapter menuAdapter;
    List<RvMenu> menus;

    /**
     * Filled in initData and read by the menu callback and submitReport, so both rely on initData
     * having found a non-null user.
     */
    User user;

    Toolbar toolbar;

    /************************************************************************/

    private void initListeners() {
        // The toolbar's up arrow behaves exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The listener branches on the clicked view's id, and the report row is the only view
        // registered with it here.
        PersonActivity.ReportClickListener listener = new PersonActivity.ReportClickListener();
        reportLayout.setOnClickListener(listener);
    }

    /**
     * List order is the contract with onSelect: index 0 opens the article list and index 1 the
     * material list, so reordering these rows changes which screen each row opens.
     */
    private void initMenus() {
        menus = new ArrayList<>();

        RvMenu menuAtk = new RvMenu();
        menuAtk.setIconRes(R.drawable.mine_code_icon);
        menuAtk.setTip(false);
        menuAtk.setTitle("他的知识");
        menuAtk.setType(1);
        menus.add(menuAtk);

        RvMenu menuMaterial = new RvMenu();
        menuMaterial.setIconRes(R.drawable.mine_wallet_icon);
        menuMaterial.setTip(false);
        menuMaterial.setTitle("他的资料库");
        menuMaterial.setType(1);
        menus.add(menuMaterial);
    }

    /**
     * Must run before initData, which writes into every view found here.
     */
    private void initViews() {
        AnguiApp app = (AnguiApp) getApplication();

        recyclerView = findViewById(R.id.rv_activity_person);
        headImage = findViewById(R.id.iv_activity_person_head);
        nameText = findViewById(R.id.tv_activity_person_name);
        signText = findViewById(R.id.tv_activity_person_sign);
        scoreText = findViewById(R.id.tv_activity_person_score);
        reportLayout = findViewById(R.id.ll_activity_person_report);

        toolbar = findViewById(R.id.tb_activity_person);
        setSupportActionBar(toolbar);

        // Non-null because setSupportActionBar installed the toolbar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("详情");
    }

    /**
     * Hands ApiPaths.pgyerUrl to whichever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException when none can.
     */
    private void openWebPage() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(ApiPaths.pgyerUrl);
        intent.setData(content_url);
        startActivity(intent);
    }

    private void initData() {
        // getSerializableExtra returns null when the extra is absent, which the check below
        // handles.
        user = (User) getIntent().getSerializableExtra("user");
        if(user == null) {
            Toast.makeText(this, "获取信息失败", Toast.LENGTH_SHORT).show();
            // finish() does not stop onCreate; the return only skips the rest of initData, and
            // initListeners still runs against the views found earlier.
            finish();
            return;
        }

        initMenus();

        itemClickListener = new SelectListener() {
            @Override
            public void onSelect(int item) {
                // item is the adapter position of the tapped row, matching the list order built in
                // initMenus.
                if(item==0) {
                    Intent intent = new Intent(PersonActivity.this, ArticleList4Other.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }

                else if(item==1) {
                    Intent intent = new Intent(PersonActivity.this, MaterialList4Other.class);
                    intent.putExtra("user", user);
                    startActivity(intent);
                }

                else {
                    openWebPage();
                }
            }
        };

        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        menuAdapter = new MenuAdapter(this, menus, itemClickListener);
        recyclerView.setAdapter(menuAdapter);
        // 1 is DividerItemDecoration.VERTICAL, which matches the vertical layout manager set
        // above.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));

        if(user.getPortrait()!=null) {
            // The portrait value is appended to ServerUrls.fileDownloadUrl as-is, with no
            // separator added.
            String url = ServerUrls.fileDownloadUrl+user.getPortrait();
            RequestCreator rq = Picasso.with
                    (this)
                    .load(url);

            // 该设置可能会质量下降
            rq.config(Bitmap.Config.RGB_565);

            // Picasso fetches and decodes in the background and sets the image on headImage when
            // done.
            rq.into(headImage);
        }else {
            headImage.setImageResource(R.drawable.personal_ava_default);
        }

        nameText.setText(user.getName());

        // Only null hides the row; an empty signature keeps it visible with empty text.
        if(user.getSignature()!=null) {
            signText.setVisibility(View.VISIBLE);
            signText.setText(user.getSignature());
        }else
            signText.setVisibility(View.GONE);

        // The score is converted to a String first, because setText(int) would treat the number as
        // a resource id.
        scoreText.setText(String.valueOf(user.getScore()));
    }

    /************************************************************************/

    protected void showReportDialog() {
        // The dialog is final so the button's click handler can dismiss it.
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetStyle);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_report, null);

        final EditText input = view.findViewById(R.id.et_dlg_report);
        Button button = view.findViewById(R.id.bt_dlg_report);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = input.getText().toString();

                // TextUtils.isEmpty rejects null and "", but whitespace-only text still passes and
                // is submitted.
                if(TextUtils.isEmpty(content)) {
                    showToast("内容不能为空");
                    return;
                }

                // The dialog is dismissed before sending, so the result shows up only as a toast
                // in onTaskComplete.
                dialog.dismiss();

                submitReport(content);
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    protected void submitReport(String content) {
        HashMap<String, Object> param = new HashMap<>();
        // uid is the viewed user's id, so the report targets the profile on screen; deal is always
        // sent as 0.
        param.put("uid", user.getId());
        param.put("why", content);
        param.put("deal", 0);

        // 1063 is the request code that onTaskComplete matches for this report.
        startTaskWithParams(1063,"user/report/add", param);
    }

    /************************************************************************/

    @Override
    public void onTaskComplete(int requestCode, HttpResponse hr) {
        // The superclass runs first so BaseUi's own handling of every response happens before the
        // report check.
        super.onTaskComplete(requestCode,hr);

        int code;
        switch (requestCode){
            // 提交举报
            case 1063:
                // The response code arrives as a String; 0 means success and any other number
                // shows the retry toast.
                code = Integer.parseInt(hr.getCode());

                if(code!=0) {
                    showToast("错误，请重试");
                }else{
                    showToast("反馈成功");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_person);

        initViews();
        initData();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // References are dropped after the superclass teardown; reportLayout is not among them.
        super.onDestroy();
        recyclerView = null;
        headImage = null;
        nameText = null;
        signText = null;

        layoutManager = null;
        itemClickListener = null;
        menuAdapter = null;
        // menus is null when initData returned early, hence the guard before clear().
        if (menus != null) {
            menus.clear();
        }
        menus = null;

        user = null;
        toolbar = null;
        scoreText = null;
    }

    /**
     * A non-static inner class, so it can call showReportDialog and openWebPage on the activity.
     */
    private class ReportClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            switch (id){
                case R.id.ll_activity_person_report:
                    showReportDialog();
                    break;

                default:
                    openWebPage();
                    break;
            }
        }
    }

}
