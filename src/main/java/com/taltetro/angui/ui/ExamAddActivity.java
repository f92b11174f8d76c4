/*
 * Collects the settings for a new exam and submits them to the server. Picking a question bank
 * opens ExamCatalogActivity (request 3841), and the returned catalog unlocks the count and score
 * fields. Start and end times come from DateTimePickerDlg, whose result arrives as handler message
 * 3845 and is stored in the shared exam object by applyPickedDate. submitExam validates the form
 * against the catalog's bounds and the current time, then posts to "tiku/exam/addExam" as request
 * 1091. A success reply is parsed into an Exam, returned to the caller under the "Exam" extra with
 * RESULT_OK, and the activity finishes.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.R;
import com.taltetro.angui.dialog.DateTimePickerDlg;
import com.taltetro.angui.model.net.Exam;
import com.taltetro.angui.model.net.ExamCatalog;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;

import app.util.AppLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ExamAddActivity extends BaseUi {
    Toolbar toolbar;
    EditText etName;
    EditText etDatabase;
    EditText etStart;
    EditText etEnd;
    EditText etSingleSize;
    EditText etMultiSize;
    EditText etJudgeSize;
    EditText etSingleScore;
    EditText etMultiScore;
    EditText etJudgeScore;
    Button pubButton;
    Button privateButton;
    Button submitButton;
    Button startButton;
    Button endButton;
    /**
     * Stays null until a bank is picked in onActivityResult, and submitExam refuses to send while
     * it is null.
     */
    ExamCatalog catalog;
    /**
     * Shared between the pickers and submitExam: the start and end times are set as they are
     * picked, and the counts and scores are filled only at submit. A time that has not been picked
     * stays 0.
     */
    Exam exam;

    /**
     * Checks run in order and the first failure shows a toast and returns: name, then catalog,
     * then empty fields, then total count, then the per-type bounds, then the times. The counts
     * and scores are written into exam before the later checks run, so a rejected submit leaves
     * them changed.
     */
    private void submitExam(){
        String name=etName.getText().toString();
        if(TextUtils.isEmpty(name)){
            showToast("考试名不能为空");
            return;
        }
        if(catalog==null){
            showToast("未选择考试试卷");
            return;
        }
        String singleSize=etSingleSize.getText().toString();
        String multiSize=etMultiSize.getText().toString();
        String judgeSize=etJudgeSize.getText().toString();
        String singleScore=etSingleScore.getText().toString();
        String multiScore=etMultiScore.getText().toString();
        String judgeScore=etJudgeScore.getText().toString();
        if(TextUtils.isEmpty(singleSize)||TextUtils.isEmpty(multiSize)||TextUtils.isEmpty(judgeSize)){
            showToast("考试题数设置有误");
            return;
        }
        if(TextUtils.isEmpty(singleScore)||TextUtils.isEmpty(multiScore)||TextUtils.isEmpty(judgeScore)){
            showToast("考试分数设置有误");
            return;
        }
        exam.setSingleCount(Integer.parseInt(singleSize));
        exam.setMultiCount(Integer.parseInt(multiSize));
        exam.setJudgeCount(Integer.parseInt(judgeSize));
        exam.setSingleScore(Float.parseFloat(singleScore));
        exam.setMultiScore(Float.parseFloat(multiScore));
        exam.setJudgeScore(Float.parseFloat(judgeScore));
        // The total must fall within 10..500: for example 5 single + 3 multi + 2 judge = 10
        // passes, while 4 + 3 + 2 = 9 is rejected.
        int total=exam.getSingleCount()+exam.getMultiCount()+exam.getJudgeCount();
        if(total<10){
            showToast("至少设置10题");
            return;
        }
        if(total>500){
            showToast("至多设置500题");
            return;
        }
        // Each count is capped by the matching bound of the picked catalog, so a bank with 20
        // single-choice questions rejects a single count of 21.
        if(exam.getSingleCount()>catalog.getSingleBound()){
            showToast("单选题数超过总题数");
            return;
        }
        if(exam.getMultiCount()>catalog.getMultiBound()){
            showToast("多选题数超过总题数");
            return;
        }
        if(exam.getJudgeCount()>catalog.getJudgeBound()){
            showToast("判断题数超过总题数");
            return;
        }
        // An unpicked time is 0, which is below now, so both times must have been picked before a
        // request is sent. Times picked earlier and already passed are also rejected here.
        long now=new Date().getTime();
        if(exam.getStartTime()<now
                ||exam.getEndTime()<now
                ||exam.getStartTime()>exam.getEndTime()){
            showToast("时间设置错误");
            return;
        }
        // Sends the session's user id and name along with the form values; "users" is always sent
        // as 0.
        HashMap<String,Object> params=new HashMap<>();
        params.put("initiatorId",UserSession.userId);
        params.put("initiatorName",UserSession.userName);
        params.put("examName",name);
        params.put("examCatalogId",catalog.getId());
        params.put("startTime",exam.getStartTime());
        params.put("endTime",exam.getEndTime());
        params.put("singleCount",exam.getSingleCount());
        params.put("multiCount",exam.getMultiCount());
        params.put("judgeCount",exam.getJudgeCount());
        params.put("singleScore",exam.getSingleScore());
        params.put("multiScore",exam.getMultiScore());
        params.put("judgeScore",exam.getJudgeScore());
        params.put("users",0);
        // Request id 1091 must match the id tested in onTaskComplete, or the created exam is never
        // returned to the caller.
        startTaskWithParams(1091,"tiku/exam/addExam",params);
    }

    /**
     * Must run before any picker result or submit reaches exam; onCreate calls it right after
     * initViews.
     */
    private void initExam(){
        exam=new Exam();
    }
    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ButtonClickListener listener=new ButtonClickListener();
        privateButton.setOnClickListener(listener);
        pubButton.setOnClickListener(listener);
        submitButton.setOnClickListener(listener);
        startButton.setOnClickListener(listener);
        endButton.setOnClickListener(listener);
    }

    /**
     * One listener serves all five buttons and dispatches on the view id. The public bank button
     * sends type 1 and the private button sends type 2 to ExamCatalogActivity; both use request
     * code 3841, so onActivityResult handles them the same way.
     */
    private class ButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            Bundle bundle=new Bundle();
            switch (view.getId()){
                case R.id.bt_activity_exam_add_end:
                    showDateTimePicker(2);
                    break;
                case R.id.bt_activity_exam_add_private:
                    bundle.putInt("type",2);
                    openActivityWithBundleForResult(ExamCatalogActivity.class,bundle,3841);
                    break;
                case R.id.bt_activity_exam_add_pub:
                    bundle.putInt("type",1);
                    openActivityWithBundleForResult(ExamCatalogActivity.class,bundle,3841);
                    break;
                case R.id.bt_activity_exam_add_start:
                    showDateTimePicker(1);
                    break;
                case R.id.bt_activity_exam_add_submit:
                    submitExam();
                    break;
            }
        }
    }
    private void initViews() {
        toolbar=findViewById(R.id.toolbar_activity_exam_add);
        etName=findViewById(R.id.et_activity_exam_add_name);
        etDatabase=findViewById(R.id.et_activity_exam_add_database);
        etStart=findViewById(R.id.et_activity_exam_add_start);
        etEnd=findViewById(R.id.et_activity_exam_add_end);
        etSingleSize=findViewById(R.id.et_activity_exam_add_single_size);
        etMultiSize=findViewById(R.id.et_activity_exam_add_multi_size);
        etJudgeSize=findViewById(R.id.et_activity_exam_add_judge_size);
        etSingleScore=findViewById(R.id.et_activity_exam_add_single_score);
        etMultiScore=findViewById(R.id.et_activity_exam_add_multi_score);
        etJudgeScore=findViewById(R.id.et_activity_exam_add_judge_score);
        pubButton=findViewById(R.id.bt_activity_exam_add_pub);
        privateButton=findViewById(R.id.bt_activity_exam_add_private);
        submitButton=findViewById(R.id.bt_activity_exam_add_submit);
        startButton=findViewById(R.id.bt_activity_exam_add_start);
        endButton=findViewById(R.id.bt_activity_exam_add_end);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("添加考试");
        // The count and score fields stay locked until a catalog is picked. Start and end are
        // never enabled, so they can only be filled through the picker.
        etSingleSize.setEnabled(false);
        etSingleScore.setEnabled(false);
        etMultiSize.setEnabled(false);
        etMultiScore.setEnabled(false);
        etJudgeSize.setEnabled(false);
        etJudgeScore.setEnabled(false);
        etStart.setEnabled(false);
        etEnd.setEnabled(false);
    }

    /**
     * which is 1 for the start time and 2 for the end time. The dialog gets this activity's
     * handler, and the value comes back as msg.arg1.
     */
    private void showDateTimePicker(int which) {
        DateTimePickerDlg dlg = new DateTimePickerDlg(this,which,getHandler());
        dlg.show();
    }

    /**
     * Parses the picked text with the pattern below and rejects any time before now. A start time
     * is checked against the end only when an end is already set (non-zero). An end time is
     * checked against the start, which passes whenever no start is set, because 0 is below any
     * picked time. For example, an end at 10:00 followed by a start at 11:00 is refused.
     */
    public void applyPickedDate(String date,int which){
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date selectedDate = null;
        try {
            selectedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            showToast("错误，请重试");
        }
        AppLog.debug("date:"+format.format(selectedDate));
        if(selectedDate.compareTo(new Date())<0){
            showToast("时间不能小于当前时间");
            return;
        }
        if(which==1){
            long select=selectedDate.getTime();
            long end=exam.getEndTime();
            if(end!=0&& select>end){
                showToast("开始时间不能晚于结束时间");
                return;
            }
            exam.setStartTime(selectedDate.getTime());
            etStart.setText(date);
        }else {
            if(exam.getStartTime()>selectedDate.getTime()){
                showToast("结束时间不能早于开始时间");
                return;
            }
            exam.setEndTime(selectedDate.getTime());
            etEnd.setText(date);
        }
    }
    /**
     * Turns picker messages into field updates. what 3845 carries the date string in obj and the
     * start/end selector in arg1, and it is applied only when the activity reference still
     * resolves.
     */
    private class DateResultHandler extends BaseUiHandler{
        public DateResultHandler(BaseUi ui) {
            super(ui);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==3845){
                String date= (String) msg.obj;
                if(date!=null&&uiRef.get()!=null)
                    ((ExamAddActivity)uiRef.get()).applyPickedDate(date,msg.arg1);
            }
        }
    }

    /**
     * Supplies the DateResultHandler, whose 3845 branch calls applyPickedDate.
     */
    @Override
    protected BaseUiHandler createHandler() {
        return new DateResultHandler(this);
    }


    /**
     * Only request 1091 is handled. A code other than "0" shows the server message; on success the
     * created Exam goes back to the caller, and a parse exception shows a toast and keeps the
     * screen open.
     */
    @Override
    public void onTaskComplete(int requestId, HttpResponse response) {
        super.onTaskComplete(requestId, response);
        if(requestId==1091){
            if(Integer.parseInt(response.getCode())!=0){
                showToast(response.getMessage()+",请重试");
            }else {
                try {
                    Exam value = response.getObject(Exam.class);
                    Intent intent=new Intent();
                    intent.putExtra("Exam",value);
                    setResult(RESULT_OK,intent);
                    finish();
                } catch (Exception e) {
                    showToast("错误，请重试");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Handles the catalog picker result (3841). The "ExamCatalog" extra is set by
     * ExamCatalogActivity's onSelect. Picking again replaces the catalog but leaves the count and
     * score fields as typed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if(requestCode==3841){
                catalog= (ExamCatalog) data.getSerializableExtra("ExamCatalog");
                if(catalog==null){
                    showToast("未选择题库");
                    return;
                }
                etDatabase.setText(catalog.getDbName());
                etSingleSize.setEnabled(true);
                etSingleScore.setEnabled(true);
                etMultiSize.setEnabled(true);
                etMultiScore.setEnabled(true);
                etJudgeSize.setEnabled(true);
                etJudgeScore.setEnabled(true);
            }
        }
    }

    /**
     * Views must be bound before exam is created and listeners attached, since bindListeners uses
     * the button fields and the handlers use exam.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_add);
        initViews();
        initExam();
        bindListeners();
    }
}
