/*
 * Shows one exam passed in the intent's "Exam" extra and lets the user join it while it is
 * running. The status comes from comparing the exam's start and end times with the device clock. A
 * Timer re-checks that status every 5 seconds by posting message 3856 to the handler, which calls
 * refreshStatus. The join dialog gets the handler, and a message 3857 carrying a string reaches
 * joinExam, which sends request 1093. A successful reply opens ExamActivityOnline with the
 * catalog, the exam, the name and the phone.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.R;
import com.taltetro.angui.dialog.ExamJoinDlg;
import com.taltetro.angui.model.net.Exam;
import com.taltetro.angui.model.net.ExamCatalog;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import app.util.AppLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ExamFindActivity extends BaseUi {

    //获取exam信息
    Exam exam;

    Toolbar toolbar;

    //标题
    TextView nameView;

    //开始时间
    TextView startView;

    TextView endView;

    //考试状态
    TextView statusView;

    //单选、多选、判断总题数
    TextView tipView;

    //加入考试
    Button joinButton;


    /**
     * userName and phone are filled by joinExam and forwarded to ExamActivityOnline when request
     * 1093 succeeds.
     */
    String userName;
    String phone;

    /**
     * Created only when the exam is not flagged as exceeded; otherwise it stays null, hence the
     * null check in onDestroy.
     */
    Timer refreshTimer;


    @Override
    protected BaseUiHandler createHandler() {
        // Uses the custom handler so that messages 3856 and 3857 are routed to this activity.
        return new ExamFindHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_find);

        // The views must be looked up before showExamInfo writes to them; setupListeners still
        // runs after showExamInfo has called finish, but it only attaches listeners.
        initViews();

        showExamInfo();

        setupListeners();
    }

    private void setupListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is handed this screen's handler, the channel through which message
                // 3857 reaches joinExam.
                ExamJoinDlg dlg=new ExamJoinDlg(ExamFindActivity.this,getHandler());
                dlg.show();
            }
        });
    }

    private void initViews() {
        toolbar=findViewById(R.id.toolbar_activity_exam_find);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("在线考试");

        nameView=findViewById(R.id.tv_activity_exam_find_name);
        startView=findViewById(R.id.tv_activity_exam_find_start);
        endView=findViewById(R.id.tv_activity_exam_find_end);
        statusView=findViewById(R.id.tv_activity_exam_find_status);
        tipView=findViewById(R.id.tv_activity_exam_find_tip);
        joinButton=findViewById(R.id.bt_activity_exam_find_copy);

    }

    private void showExamInfo(){
        Intent intent=getIntent();
        // A missing or wrongly typed extra ends the screen with a toast before any view is filled.
        exam=(Exam)intent.getSerializableExtra("Exam");
        if (exam==null){
            showToast("数据有误");
            finish();
            return;
        }

        nameView.setText(exam.getExamName());
        // Start and end are epoch milliseconds, formatted in the device's default time zone, e.g.
        // "2024-03-01 09:00:00".
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date=new Date(exam.getStartTime());
        startView.setText(format.format(date));
        date=new Date(exam.getEndTime());
        endView.setText(format.format(date));

        // Produces text such as "单选:10  多选:5  判断:3  ", including the trailing spaces.
        StringBuffer sb=new StringBuffer();
        sb.append("单选:").append(exam.getSingleCount()).append("  ");
        sb.append("多选:").append(exam.getMultiCount()).append("  ");
        sb.append("判断:").append(exam.getJudgeCount()).append("  ");
        tipView.setText(sb.toString());

        // An exam flagged as exceeded skips the time checks and never starts the refresh timer, so
        // its status cannot change on this screen.
        if (exam.isExceed()){
            statusView.setText("已过期");
            joinButton.setEnabled(false);
            joinButton.setBackgroundResource(R.drawable.background_circle);
        }else{
            Date now=new Date();
            AppLog.debug("start_time:"+exam.getStartTime());
            AppLog.debug("end_time:"+exam.getEndTime());
            AppLog.debug("now_time:"+now.getTime());
            // When now is past the end time, the exam shows as expired even if isExceed is false.
            if (exam.getStartTime()<now.getTime()) {
                // Traced example: start=1000, end=2000. now=1500 gives in progress; now=2000 gives
                // expired because the end check is strict; now=1000 gives not started because the
                // start check is strict.
                if (exam.getEndTime()>now.getTime()) {
                    statusView.setText("进行中");
                    joinButton.setEnabled(true);
                    joinButton.setBackgroundResource(R.drawable.background_circle_primary);
                } else {
                    statusView.setText("已过期");
                    joinButton.setEnabled(false);
                    joinButton.setBackgroundResource(R.drawable.background_circle);
                }
            } else {
                statusView.setText("未开始");
                joinButton.setEnabled(false);
                joinButton.setBackgroundResource(R.drawable.background_circle);
            }
            // TimerTask runs on a background thread, so it only posts a message and the view
            // changes happen in the handler.
            refreshTimer=new Timer();

            //每5秒刷新一次考试状态
            TimerTask task=new TimerTask() {
                @Override
                public void run() {
                    getHandler().sendEmptyMessage(3856);
                }
            };
            // First check after 5 seconds, then every 5 seconds until onDestroy cancels the timer.
            refreshTimer.schedule(task,5000,5000);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the exam was missing or already exceeded, since no timer was created in those
        // cases.
        if (refreshTimer!=null){
            refreshTimer.cancel();
        }
    }

    @Override
    public void onTaskComplete(int code, HttpResponse response) {
        super.onTaskComplete(code, response);
        // Request 1093 comes from joinExam; a non-numeric response code makes parseInt throw
        // outside the try block.
        if (code==1093){
            int status=Integer.parseInt(response.getCode());
            if (status==0) { //成功
                try {
                    // Any failure while building the catalog or starting the next screen is caught
                    // and shown as a retry toast.
                    ExamCatalog catalog=response.getObject(ExamCatalog.class);
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("ExamCatalog",catalog);
                    bundle.putSerializable("Exam",exam);
                    bundle.putString("uname",userName);
                    bundle.putString("phone",phone);

                    startActivityWithBundle(ExamActivityOnline.class,bundle);
                }catch (Exception e){
                    showToast("错误，请重试");
                    e.printStackTrace();
                }
            } else {
                showToast(response.getMessage());
            }
        }
    }

    public void joinExam(String uphs){
        // Expects exactly "name;phone": "Tom;138" sets both fields, while "Tom", "a;b;c" or "Tom;"
        // (split drops the trailing empty part) return silently with no request.
        String phs[]=uphs.split(";");
        if (phs.length!=2) return;

        userName=phs[0];
        phone=phs[1];

        HashMap<String,Object> params=new HashMap<>();
        params.put("examId",exam.getId());
        params.put("uname",userName);
        params.put("phone",phone);

        // The reply comes back through onTaskComplete with code 1093.
        startTaskWithParams(1093,"tiku/exam/joinExam",params);
    }

    /**
     * Same time checks as showExamInfo; once the end time passes it switches to the expired
     * state.
     */
    public void refreshStatus(){
        Date now=new Date();
        if (exam.getStartTime()<now.getTime()) {
            if (exam.getEndTime()>now.getTime()) {
                statusView.setText("进行中");
                joinButton.setEnabled(true);
                joinButton.setBackgroundResource(R.drawable.background_circle_primary);
            } else {
                statusView.setText("已过期");
                joinButton.setEnabled(false);
                joinButton.setBackgroundResource(R.drawable.background_circle);
            }
        } else {
            statusView.setText("未开始");
            joinButton.setEnabled(false);
            joinButton.setBackgroundResource(R.drawable.background_circle);
        }


    }

    /**
     * Static, so it does not hold the activity itself; it reaches it through uiRef and does
     * nothing once that reference is cleared.
     */
    private static class ExamFindHandler extends BaseUiHandler{

        public ExamFindHandler(BaseUi uiRef) {
            super(uiRef);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 3857:
                    if (uiRef.get()!=null){
                        // A 3857 message without a payload is ignored.
                        if (msg.obj!=null){
                            ((ExamFindActivity)uiRef.get()).joinExam((String)msg.obj);
                        }
                    }
                    break;
                case 3856:
                    if (uiRef.get()!=null){
                        ((ExamFindActivity)uiRef.get()).refreshStatus();
                    }
            }
        }
    }
}
