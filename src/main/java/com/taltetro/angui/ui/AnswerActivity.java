/*
 * Shows the result screen after an exam: it reads the user's answers and the exam's question data
 * from a serialized file, scores them by question type, and records the wrong ones as collect
 * items. loadAnswerData reads the file and then runs computeScores, saveWrongAnswers and
 * saveExamRecord in that order inside a task callback. saveExamRecord posts a result under id 225,
 * and onTaskComplete uses that id to fill the score label. The two buttons reopen ExamActivity2 with
 * the saved record name, either for all answers or for the wrong ones only.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.dao.CollectDao;
import com.taltetro.angui.model.net.CommonResult;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.ExamRecord;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.Randadapter;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.angui.util.ExamRecordStore;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.TaskCallback;
import app.util.AppLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Project:Angui
 * Descibe:答案的界面
 */
public class AnswerActivity extends BaseUi {
    private Toolbar toolbar;// 标题栏

    private TextView scoreText;// 分数的标签
    private float totalScore = 0F;// 总共的得分
    /**
     * These defaults apply only when the intent carries no weight extras. Each correct answer adds
     * the weight of its own type to that type's sum.
     */
    private float singleScoreWeight = 1.0f;// 每个单选题的分数
    private float multiScoreWeight = 2.0f;// 每个多选题的分数
    private float judgeScoreWeight = 1.0f;// 每个判断题的分数
    private float singleScoreSum = 0f;// 单选题的得分
    private float multiScoreSum = 0f;// 多选题的得分
    private float judgeScoreSum = 0f;// 判断题的得分

    /**
     * Filled by computeScores. The error button compares them with the per-type question totals
     * below.
     */
    private int singleCorrectCount = 0;//单选题的正确数量
    private int multiCorrectCount = 0;//多选题的正确数量
    private int judgeCorrectCount = 0;//判断题的正确数量

    /**
     * Read from the intent and never changed afterwards. Their only use is the "no wrong answers"
     * test in AnswerClickListener.
     */
    private int singleCount = 0;//单选题的数量
    private int multiCount = 0;//多选题的数量
    private int judgeCount = 0;//判断题的数量

    private AnguiApp app;// 全局的应用

    // 拿到的用户缓存的数据
    private ArrayList<Udata> udataList = null;// 用户的数据
    /**
     * Both lists are filled from the data file in loadAnswerData and later stored unchanged in the
     * ExamRecord.
     */
    private ArrayList<Randadapter> randAdapterList = null;// 考试的数据

    private Button allButton;//全部答案的按钮
    private Button errorButton;//错题的按钮

    /**
     * Stays null until saveExamRecord runs, so the buttons pass null if they are pressed before
     * the task has finished.
     */
    private String recordName;//保存的记录的名字
    /**
     * 保存错题信息
     */
    private void saveWrongAnswers() {
        // Holds only collect items created in this pass. Items that already existed are updated in
        // place through dao.update instead.
        List<Collect> wrongItems = new ArrayList<>();
        // 拿到数据库
        CollectDao dao = new CollectDao(getContext(), app.getDbHelper());
        //遍历用户列表
        for (Udata tmp : udataList) {
            //判断是否错答
            if (tmp.getCorrect()) {
                continue;
            }
            //临时的收藏项
            GeneralModel tempItem = null;
            // classify 1, 2 and 3 pick the single, multi or judge list. getNum is 1-based, so num
            // 1 maps to index 0. Any other classify leaves tempItem null.
            switch (tmp.getClassify()) {
                case 1://单选
                    tempItem = app.getGeneralListD().get(tmp.getNum() - 1);
                    break;
                case 2://多选
                    tempItem = app.getGeneralListA().get(tmp.getNum() - 1);
                    break;
                case 3://判断
                    tempItem = app.getGeneralListY().get(tmp.getNum() - 1);
                    break;
            }
            //检查取得的ITEM是否为空
            if (tempItem == null) {
                // This return ends the whole method, not just this entry, so the remaining answers
                // and the batch write below are skipped.
                return;
            }
            //检查ITEM是否已收藏
            Collect tempCollectItem = tempItem.getCollect();
            if (tempCollectItem == null) {//若题目不存在收藏项
                tempCollectItem = new Collect();//创建收藏项
                // The database id is stored as a string; a non-numeric value makes parseInt throw
                // NumberFormatException.
                tempCollectItem.setnDbType(Integer.parseInt(app.getDbId()));//添加类型
                tempCollectItem.setnClass(tempItem.getClassify());
                tempCollectItem.setnNum(tmp.getNum());
                tempCollectItem.setIsWrong(1);
                // The wrong count is set to 1 rather than incremented, both here and for existing
                // items.
                tempCollectItem.setWrongNum(1);
                tempCollectItem.setstrDoneRecord(appendRecordChar(tempCollectItem.getstrDoneRecord(), 'x'));
                tempItem.setCollect(tempCollectItem);
                //将此收藏添加至缓存
                app.getCollectCache().add(tempItem.getClassify(), tempCollectItem);

                wrongItems.add(tempCollectItem);
                continue;
            }
            //更新并保存ITEM
            tempCollectItem.setIsWrong(1);
            tempCollectItem.setWrongNum(1);
            tempCollectItem.setstrDoneRecord(appendRecordChar(tempCollectItem.getstrDoneRecord(), 'x'));

            dao.update(tempCollectItem);
        }
        if (wrongItems.size() != 0) {
            // Runs only when at least one new collect item was created. The inserts go into the
            // marks of every bank, so the table is neither cleared nor dropped around them.
            for (Collect i : wrongItems) {
                dao.insert(i);
            }
        }
    }

    /**
     * 计算分数
     */
    private void computeScores() {
        // Example: 3 correct singles at weight 1, 2 correct multis at weight 2 and 1 correct judge
        // at weight 1 give sums of 3, 4 and 1, for a total of 8. Entries with any other classify
        // add nothing.
        for (Udata tmpData : udataList) {
            switch (tmpData.getClassify()) {
                case 1:// 单选题
                    if (tmpData.getCorrect()) {
                        singleScoreSum += singleScoreWeight;
                        singleCorrectCount++;
                    }
                    break;
                case 2:// 多选题
                    if (tmpData.getCorrect()) {
                        multiScoreSum += multiScoreWeight;
                        multiCorrectCount++;
                    }
                    break;
                case 3:// 判断题
                    if (tmpData.getCorrect()) {
                        judgeScoreSum += judgeScoreWeight;
                        judgeCorrectCount++;
                    }
                    break;
            }
        }
        totalScore = singleScoreSum + multiScoreSum + judgeScoreSum;// 总的得分
    }

    private void openAllAnswers() {
        // 开启答案的对应页面
        Bundle bundle = new Bundle();
        // ExamType 3 asks ExamActivity2 to show every answer, and openWrongAnswers sends 4 for
        // wrong answers only. Both finish this screen.
        bundle.putString("record", recordName);
        bundle.putInt("ExamType", 3);
        startActivityAndFinish(ExamActivity2.class, bundle);
    }

    private void openWrongAnswers() {
        //打开错题集
        Bundle bundle = new Bundle();
        bundle.putString("record", recordName);
        bundle.putInt("ExamType", 4);
        //发送相应类型标识
        startActivityAndFinish(ExamActivity2.class, bundle);
    }
    /**
     *给收藏的做题情况添加
     */
    private String appendRecordChar(String src, char single) {
        // Keeps only the last 6 characters. Example: "abcdef" plus 'x' gives "abcdefx", which is 7
        // long, so it is trimmed to "bcdefx". A null src starts from an empty string.
        String ans = "";
        if (src != null) {
            ans = src;
        }
        ans += single;
        if (ans.length() > 6) {
            ans = ans.substring(ans.length() - 6);
        }
        return ans;
    }

    private void loadAnswerData() {
        //获取参数
        Intent intent = getIntent();
        // Each extra falls back to the same default as the field when it is missing.
        singleScoreWeight = intent.getFloatExtra("SSINGEL", 1.0f);//单选分数
        multiScoreWeight = intent.getFloatExtra("SMULTI", 2.0f);//多选分数
        judgeScoreWeight = intent.getFloatExtra("SPANDUAN", 1.0f);//判断分数
        singleCount = intent.getIntExtra("SINGLE", 0);//单选题数量
        multiCount = intent.getIntExtra("MULTI", 0);//多选题数量
        judgeCount = intent.getIntExtra("JUDGE", 0);//判断题数量
        AppLog.info("sscore:" + singleScoreWeight);
        AppLog.info("mscore:" + multiScoreWeight);
        AppLog.info("pscore:" + judgeScoreWeight);
        AppLog.info("single" + singleCount);
        AppLog.info("multi" + multiCount);
        AppLog.info("Judge" + judgeCount);

        // Path of the file that holds the two serialized lists. A missing file shows an error
        // toast and leaves the screen.
        String dataPath = intent.getStringExtra("data");//获取文件地址
        File dataFile = new File(dataPath);
        if (!dataFile.exists()) {
            showToast("获取数据出错");
            onBackPressed();
            return;
        }
        try (FileInputStream fis = new FileInputStream(dataFile);
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            // The two readObject calls must come in the same order the lists were written: answers
            // first, then the exam data.
            udataList = (ArrayList<Udata>) ois.readObject();
            randAdapterList = (ArrayList<Randadapter>) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            showToast("获取数据出错");
            onBackPressed();
            return;
        }
        if (udataList == null || randAdapterList == null) {
            showToast("获取数据出错");
            onBackPressed();
            return;
        }
        // computeScores must run before saveExamRecord, because the record and its name are built
        // from the sums and totalScore.
        showProgress();
        startGetRequest(0, new TaskCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                // 计算成绩分数
                computeScores();
                // 保存错题
                saveWrongAnswers();
                //保存记录
                saveExamRecord("------总分：" + String.valueOf(totalScore));
            }
        }, 0);

    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        AnswerClickListener listener = new AnswerClickListener();
        allButton.setOnClickListener(listener);
        errorButton.setOnClickListener(listener);
    }

    private void initViews() {
        toolbar = findViewById(R.id.tb_activity_answer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("答案");

        findViewById(R.id.lo_answer_main);
        scoreText = findViewById(R.id.tv_answer_score);
        // Must be set here, because saveWrongAnswers and saveExamRecord both use app after
        // loadAnswerData starts the task.
        app = (AnguiApp) getApplication();
        allButton=findViewById(R.id.bt_activity_answer_all);
        errorButton=findViewById(R.id.bt_activity_answer_error);
    }
    /**
     * @Todo 保存考试记录
     */
    private void saveExamRecord(String name) {
        ExamRecord record=new ExamRecord();
        record.setmSumScore(totalScore);//总分
        record.setmSingleScore(singleScoreSum);//单选分数
        record.setmMultiScore(multiScoreSum);//多选分数
        record.setmJudgeScore(judgeScoreSum);//判断分数
        record.setmUdataList(udataList);//答案数据
        record.setmRandAdapterList(randAdapterList);//题目数据
        //存储对象
        //获取存储键名
        Date date=new Date();
        SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String name1=formatter.format(date);//时间作为记录存储项的键名的开头
        String dbId=app.getDbId();
        // Records are kept per question bank, in a preferences file named after the database id
        // plus "_exam_settings".
        ExamRecordStore recordStore=ExamRecordStore.getInstance(dbId,getSharedPreferences(dbId+"_exam_settings",MODE_PRIVATE));
        // The key is the formatted current time followed by the passed suffix, which in this class
        // is the total score text.
        recordName = name1+name;
        boolean ans=recordStore.saveRecord(recordName,record);
        CommonResult result = new CommonResult();
        // On success the result carries code 0 and the record name as data; on failure it carries
        // -1.
        if(ans){
            recordStore.clearRecord(recordName);
            result.setCode(0);
            result.setMessage("success");
            result.setData(recordName);
        } else {
            result.setCode(-1);
            result.setMessage("failed");
        }
        // The JSON result is sent under id 225, the same id onTaskComplete checks before writing the
        // score label.
        sendTaskResult(
                0,
                225,
                JSON.toJSONString(result)
        );
    }

    /**
     * @todo 响应事件
     */
    private class AnswerClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.bt_activity_answer_all://响应全部答案

                    openAllAnswers();
                    break;
                case R.id.bt_activity_answer_error:
                    // Example: with 5 singles, 2 multis and 0 judges, counts of 5, 2 and 0 correct
                    // mean no wrong answers, so a toast is shown instead of opening the list.
                    if(singleCorrectCount>=singleCount&&multiCorrectCount>=multiCount&&judgeCorrectCount>=judgeCount){
                        showToast("没有错题");
                    }else{
                        openWrongAnswers();
                    }
                    break;
            }
        }
    }

    @Override
    public void onTaskComplete(int id, HttpResponse res) {
        super.onTaskComplete(id, res);
        if(id==225){
            // The code is compared as the string "0", matching the numeric 0 set in
            // saveExamRecord's result.
            if (res.getCode().equals("0")) {
                float total = totalScore;// 总分
                float single = singleScoreSum;
                float multi = multiScoreSum;
                float judge = judgeScoreSum;
                scoreText.setText("总分:" + total + "\n单选:" + single + "--多选:" + multi + "--判断:" + judge);
            } else {
                showToast("错误，请重试");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_answer);
        // initViews must run first, because loadAnswerData needs app and the views. bindListeners
        // still runs even when loadAnswerData returns early after an error.
        initViews();
        loadAnswerData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops view and data references once the activity is destroyed.
        toolbar = null;
        scoreText = null;// 分数的标签
        app = null;// 全局的应用
        allButton=null;//全部答案的按钮
        errorButton=null;//错题的按钮
        // 拿到的用户缓存的数据
        randAdapterList = null;// 考试的数据
        udataList = null;// 用户的数据
        recordName=null;//记录的名字
    }
}
