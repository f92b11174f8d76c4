/*
 * Lets the user report an error in one question. The launching Intent must carry the question's
 * classify and num values, which are shown together with the current question bank's description.
 * On submit, the text is checked for emptiness and network availability, then sent with the bank
 * id and user identity as request 1020 to "tiku/msgs/feedBack". When the reply to 1020 has code
 * "0", a copy of the report is saved as a local message to the administrator and the screen
 * closes; any other code shows an error toast.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Bookmsg;
import com.taltetro.angui.model.net.User;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httputils.NetworkUtil;

import java.util.HashMap;

public class FeedBackActivity extends BaseUi {

    private EditText contentInput;
    private ImageView submitButton;
    private Toolbar toolbar;
    private String content;
    private AnguiApp app;
    private TextView majorText;
    private TextView classifyText;
    private TextView numText;
    /**
     * -1 marks an extra that is missing; the caller must supply both classify and num.
     */
    private int classify =-1;
    private int num = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_feedback);
        initViews();
        readIntentExtras();
        setListeners();
    }

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.tb_activity_feddback);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("题目纠错");
        contentInput = (EditText) findViewById(R.id.et_activity_fcontent);
        submitButton = (ImageView) findViewById(R.id.iv_activity_feedback_tbsave);
        majorText = (TextView) findViewById(R.id.tv_activity_fmajor);
        classifyText = (TextView) findViewById(R.id.tv_activity_fclassify);
        numText = (TextView)findViewById(R.id.tv_activity_fnum);
        app = (AnguiApp) getApplication();
    }

    private void readIntentExtras(){
        Intent intent = getIntent();
        classify = intent.getIntExtra("classify",-1);
        num = intent.getIntExtra("num",-1);
        // If either extra is absent, the question being reported is unknown, so the user is told
        // and the activity is finished.
        if(classify ==-1 ||num ==-1){
            showToast("程序出错，请重试");
            finish();
        }
        bindQuestionInfo();
    }

    private void setListeners(){
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // content is kept in a field so submitFeedback sends exactly the text that was
                // checked here.
                content = contentInput.getText().toString();
                if(TextUtils.isEmpty(content)){
                    showToast("输入不能为空");
                }else if(NetworkUtil.getNetworkType(
                        getApplicationContext()) ==NetworkUtil.NETWORK_NONE){
                    showToast("未连接网络");
                }else{
                    submitFeedback();
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 需要获取的相关参数
     * dbid，类别classify，题目num，用户名和id，
     */
    private void submitFeedback(){

        HashMap<String, String> params = new HashMap<>();
        // The bank id, type and number identify the question; uid and uname come from the user
        // held by the application object.
        params.put("dbtype", app.getDbId());//考试题库id
        params.put("classify", String.valueOf(classify));
        params.put("num", String.valueOf(num));
        params.put("content", content);
        params.put("uid", app.getCurrentUser().getId());
        params.put("uname", app.getCurrentUser().getName());
        // 1020 is the task code that onTaskComplete matches to recognise the reply to this
        // request.
        startTaskWithParams(1020,"tiku/msgs/feedBack",params);
    }

    private void bindQuestionInfo(){
        majorText.setText(app.getCurrentDb().getDiscription());
        // Type codes 1 to 6 map to single choice, multiple choice, true/false, fill-in, short
        // answer and case labels; any other value leaves classifyText unchanged.
        switch (classify){
            case 1:
                classifyText.setText("单选");
                break;
            case 2:
                classifyText.setText("多选");
                break;
            case 3:
                classifyText.setText("判断");
                break;
            case 4:
                classifyText.setText("填空");
                break;
            case 5:
                classifyText.setText("问答");
                break;
            case 6:
                classifyText.setText("案例");
                break;
        }
        // For num 12 the label reads "第12题".
        numText.setText("第"+num+"题");
    }

    @Override
    public void showToastById(int msgId) {
        super.showToastById(msgId);
    }

    @Override
    public void onTaskComplete(int code, HttpResponse response) {
        super.onTaskComplete(code, response);
        if(code == 1020){
            try{
                // Only code "0" counts as success; an exception while reading the response is
                // caught and printed, and the screen stays open.
                if(response.getCode().equals("0")){
                    showToast("反馈成功，我们会尽快处理");
   /*
    存入消息
     */
    User u = app.getCurrentUser();
    Bookmsg bookmsg =new Bookmsg();
    bookmsg.setFuid(u.getId());
    bookmsg.setFuname(u.getName());
    bookmsg.setTuid("0");
    bookmsg.setTuname("管理员");
    bookmsg.setContype("0");
    // The saved content joins the shown bank description, type label, question label and typed
    // text with "--", for example "bank--单选--第12题--text".
    String cont=majorText.getText()+"--"+classifyText.getText()
            +"--"+numText.getText()+"--"+contentInput.getText();
    bookmsg.setContent(cont);
    bookmsg.setConvid("0");
    bookmsg.setUid("0");
    bookmsg.setType(5);
    bookmsg.setDate(app.getCurrentTime());
    app.saveMessage(bookmsg);

                    // The screen closes only after the message has been saved.
                    onBackPressed();
                }else{
                    showToast("错误，请重试");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toolbar = null;
        contentInput = null;
        submitButton = null;
        content = null;
        app = null;
        majorText = null;
        classifyText = null;
        numText = null;
    }
}
