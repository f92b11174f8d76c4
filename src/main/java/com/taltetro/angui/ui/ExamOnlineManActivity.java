/*
 * Menu screen for online exams, with rows for exam management, joining by share code, exam history
 * and help. On create it loads the exam setting (request 1095) and shows the points required; a
 * failure closes the screen. Joining shows ExamShareCodeDlg with this screen's handler. Message
 * 3851 passes the code string to findExam, which sends request 1092, and a successful reply opens
 * ExamFindActivity with the Exam. Management and history need a logged-in UserSession, and
 * LoginActivity is opened otherwise.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.R;
import com.taltetro.angui.dialog.ExamShareCodeDlg;
import com.taltetro.angui.model.net.Exam;
import com.taltetro.angui.model.net.ExamSetting;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;

import java.util.HashMap;

public class ExamOnlineManActivity extends BaseUi{

    private RelativeLayout examLayout;

    private RelativeLayout mineLayout;

    private RelativeLayout joinLayout;

    private RelativeLayout helpLayout;

    private TextView tipView;

    private Toolbar toolbar;

    /**
     * Filled from the 1095 reply; only its score is shown here.
     */
    private ExamSetting setting;


    @Override
    protected BaseUiHandler createHandler() {
        // The custom handler is what routes message 3851 to findExam.
        return new ShareCodeHandler(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_online_man);

        initViews();
        noop();
        setupListeners();
        // Runs after initViews because the reply writes into tipView.
        loadSetting();
    }

    private void noop(){ }

    private void setupListeners() {

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        MenuClickListener listener=new MenuClickListener();
        examLayout.setOnClickListener(listener);
        joinLayout.setOnClickListener(listener);
        mineLayout.setOnClickListener(listener);
        helpLayout.setOnClickListener(listener);

    }

    private void initViews() {
        toolbar=findViewById(R.id.tb_activity_exam_online_man);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("在线考试");

        examLayout=findViewById(R.id.ly_activity_exam_online_man_exam);
        joinLayout=findViewById(R.id.ly_activity_exam_online_man_join);
        mineLayout=findViewById(R.id.ly_activity_exam_online_man_mine);
        helpLayout=findViewById(R.id.ly_activity_exam_online_man_help);
        tipView = findViewById(R.id.tv_aem_exam_tip);
    }

    private void showShareCodeDialog(){
        ExamShareCodeDlg dlg=new ExamShareCodeDlg(this,getHandler());
        dlg.show();
    }

    /**
     * The reply arrives in onTaskComplete as code 1092.
     */
    public void findExam(String shareCode){
        HashMap<String,Object> params=new HashMap<>();
        params.put("shareCode",shareCode);
        startTaskWithParams(1092,"tiku/exam/findExam",params);
    }

    public void loadSetting(){
        startTask(1095,"tiku/exam/getSetting");
    }


    private void openExamPage(Class cls){
        Intent intent = new Intent(this, cls);
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of the target in this task and
        // closes the activities above it, instead of stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void onTaskComplete(int code, HttpResponse response) {
        super.onTaskComplete(code, response);
        if (code==1092){
            // Any non-zero code shows a generic retry toast; the server's message is not shown.
            int status=Integer.parseInt(response.getCode());
            if (status==0) { //成功
                try {
                    Exam exam=response.getObject(Exam.class);
                    Bundle params=new Bundle();
                    params.putSerializable("Exam",exam);

                    startActivityWithBundle(ExamFindActivity.class,params);
                }catch (Exception e){
                    showToast("错误，请重试");
                    e.printStackTrace();
                }
            } else {
                showToast("错误,请重试");
            }
        }else if (code==1095){
            // A non-zero code or a parse failure closes the screen, because the required points
            // cannot be shown.
            if (Integer.parseInt(response.getCode()) != 0) {
                showToast("错误,请重试");
                finish();
            } else {
                try {
                    setting = response.getObject(ExamSetting.class);
                    // E.g. a score of 20 shows "所需积分:20分".
                    tipView.setText("所需积分:"+setting.getScore()+"分");
                } catch (Exception e) {
                    showToast("错误，请重试");
                    e.printStackTrace();
                    finish();
                }
            }
        }
    }

    /**
     * One shared instance handles all four menu rows by switching on the clicked view's id.
     */
    private class MenuClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.ly_activity_exam_online_man_exam:     //考试管理
                    if (UserSession.isLoggedIn()) {
                        openExamPage(ExamOnlieActivity.class);
                    }else{
                        startActivity(new Intent(ExamOnlineManActivity.this, LoginActivity.class));
                    }
                    break;
                case R.id.ly_activity_exam_online_man_join:     //参与考试
                    showShareCodeDialog();
                    break;
                case R.id.ly_activity_exam_online_man_mine:     //历史考试
                    if (UserSession.isLoggedIn()) {
                        openExamPage(ExamDetailsActivity.class);
                    }else{
                        startActivity(new Intent(ExamOnlineManActivity.this, LoginActivity.class));
                    }
                    break;
                case R.id.ly_activity_exam_online_man_help:     //使用帮助
                    startActivityByClass(Help4ExamOnlineActivity.class);
                    break;
            }
        }
    }

    private class ShareCodeHandler extends BaseUiHandler{

        public ShareCodeHandler(BaseUi uiRef) {
            super(uiRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 3851:
                    if (uiRef.get()!=null){
                        ((ExamOnlineManActivity)uiRef.get()).findExam((String)msg.obj); //msg.obj 考试分享码
                    }
                    break;
            }
        }
    }
}
