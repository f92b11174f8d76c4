/*
 * Runs a mock exam over three question banks (single choice, multiple choice and judgement) and
 * also replays saved exam records, either whole or only their wrongly answered items. initExam
 * reads the ExamType extra and picks a start path. Each path fills the shared lists models,
 * answerList and randAdapters, then hands models to a PaperItemAdapter shown in a ViewPager2.
 * Answers are written into each question's Udata as the user submits. On hand-in, answerList and
 * randAdapters are serialized to a file whose path is passed to AnswerActivity. Bank sizes must be
 * counted before loadSettings, because it checks the configured counts against them.
 */
package com.taltetro.angui.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.fastjson.JSON;
import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.PaperItemAdapter;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.ExamRecord;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.Randadapter;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.angui.pub.PaperPractice;
import com.taltetro.angui.util.ExamRecordStore;
import com.taltetro.mystudiolib.httpbase.StoragePaths;

import app.util.AppLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class ExamActivity2 extends PaperPractice {

    /**
     * These are only defaults. loadSettings overwrites them from preferences, and restoreAnswers
     * recounts them from a record. The final values are passed on to AnswerActivity and
     * NavigateActivity.
     */
    private int singleCount = 40;//题目数量
    private int multiCount = 20;
    private int judgeCount = 20;
    private float singleScore = 1f;//记录每种题型分数
    private float multiScore = 2f;
    private float judgeScore = 1f;

    /**
     * Sizes of the single, multiple and judgement banks, set by countBanks. Question numbers are
     * 1-based, so a valid number lies in 1..total and indexes its bank at number - 1.
     */
    private int singleTotal = 0;//题库中记录总题目数
    private int multiTotal = 0;
    private int judgeTotal = 0;


    private SharedPreferences prefs;//设置存放

    /**
     * Holds one Udata per page, in the same order as models, so one item index selects both.
     * getQuestionNumber and both saved files rely on this alignment.
     */
    private ArrayList<Udata> answerList = null;
    /**
     * Gets entries only for single and multiple choice questions built by buildNormalExam;
     * judgement questions add nothing here.
     */
    private ArrayList<Randadapter> randAdapters = null;//随机存放的选项

    /**
     * 0 starts a freshly drawn paper, 3 replays a saved record and 4 replays only its wrong
     * answers. The value also decides how onBackPressed and onDestroy behave.
     */
    private int examType = 0;
    /**
     * 从Intent获取数据时出错
     */
    private int errorCode = 0;

    /**
     * 试卷答题记录
     */
    private ExamRecord examRecord = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper);
        // Views must exist before initExam, because its start paths set the pager adapter.
        // Listeners are bound last, on the pager that is already set up.
        initViews();
        initExam();
        bindListeners();
    }


    /**
     * 设置题库获取数量
     */
    private void countBanks() {
        // The D, A and Y lists hold classify 1, 2 and 3 respectively, matching how buildNormalExam
        // and restoreAnswers index them.
        singleTotal = app.getGeneralListD().size();
        multiTotal = app.getGeneralListA().size();
        judgeTotal = app.getGeneralListY().size();
        AppLog.debug("judge bounds:" + judgeTotal);
    }

    /**
     * 初始化界面的View
     */
    private void initViews() {
        //获取控件
        toolbar = findViewById(R.id.tb_activity_pager);
        modeIcon = findViewById(R.id.iv_pager_tbmode);
        pageIndicator = findViewById(R.id.tv_pager_tbnow);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("模拟考试");

        viewPager = (ViewPager2) findViewById(R.id.vp_activity_pager);
        // app is assigned here so that initExam, countBanks and the start paths can read the banks
        // through it.
        app = (AnguiApp) this.getApplication();

        // The mode icon stays hidden for every exam type.
        modeIcon.setVisibility(View.GONE);
    }

    private void initExam() {
        practiceMode = 11;
        // loadSettings reads counts and scores from this store, while loadExamRecord uses a
        // separate store named after the database id.
        prefs = getSharedPreferences("exam_settings", MODE_PRIVATE);
        Intent intent = getIntent();
        try {
            examType = intent.getIntExtra("ExamType", 0);
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 1;
            examType = 0;//normal exam
            showToast("error code:"+errorCode);
        }
        // Record replays (3 and 4) use classify 5 for the adapter and must load a record holding
        // at least one answer. Otherwise the activity closes before any start path runs. Every
        // other type uses classify 4.
        if (examType != 3 && examType != 4) {
            classify = 4;
        } else {
            classify = 5;
            try {
                String key = intent.getStringExtra("record");
                loadExamRecord(key);
                if(examRecord==null) {
                    showToast("读取记录出错");
                    finish();
                    return;
                }
                if(examRecord.getmUdataList()==null||examRecord.getmUdataList().size()<=0) {
                    showToast("获取试题失败");
                    finish();
                    return;
                }
            }catch (Exception e) {
                e.printStackTrace();
                showToast("获取试题失败");
                finish();
                return;
            }
        }
        if (examType == 0) {
            startNormalExam();
        } else if (examType == 3) {
            startRecordExam();
        } else if (examType == 4) {
            startWrongExam();
        }

    }


    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int position) {
                super.onPageScrollStateChanged(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps currentIndex in step with swipes, because onSubmitClicked and
                // onActivityResult act on the page at currentIndex.
                currentIndex = position;
                updateIndicator();
            }
        });
    }

    /**
     * 重置相关列表
     */
    private void resetLists() {
        // Existing lists are cleared in place so references to them stay valid. A null list, as
        // left by onDestroy or on first use, is created fresh.
        if (answerList == null) {
            answerList = new ArrayList<>();
        } else {
            answerList.clear();
        }
        if (models == null) {
            models = new ArrayList<>();
        } else {
            models.clear();
        }
        if (randAdapters == null) {
            randAdapters = new ArrayList<>();
        } else {
            randAdapters.clear();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    private void loadExamRecord(String recordName) {
        // Looks the record up through an ExamRecordStore keyed by the current database id and that
        // id's own _exam_settings preferences. examRecord takes whatever getRecord returns, and
        // initExam closes the screen if that is null.
        String albumPath = app.getDbId();
        SharedPreferences settings = getSharedPreferences(albumPath+"_exam_settings", MODE_PRIVATE);
        ExamRecordStore exams = ExamRecordStore.getInstance(albumPath,settings);
        examRecord = exams.getRecord(recordName);
    }

    /**
     * Returns the numbers of collected items of the given classify whose hidden flag is 1. When
     * there are none it returns null rather than an empty list, so callers must check for null.
     */
    private ArrayList<Integer> getCollectedNums(int classify) {
        ArrayList<Collect> list = app.getCollectCache().getAllItems();
        if (list.size() <= 0) {
            return null;
        }
        ArrayList<Integer> res = new ArrayList<>();
        for (Collect c : list) {
            AppLog.debug("collect detail--classify:" + c.getnClass() + "--num:" + c.getnNum());
            if (c.getM_nIsHidden() == 1 && c.getnClass() == classify) {
                res.add(c.getnNum());
            }
        }
        if (res.size() > 0) {
            return res;
        } else {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (examType != 0) {
            if (models != null) {
                models.clear();
                models = null;
            }
            if (randAdapters != null) {
                randAdapters.clear();
                randAdapters = null;
            }
            if (answerList != null) {
                answerList.clear();
                answerList = null;
            }
        }
    }

    /**
     * Builds the candidate pool start..end inclusive, removes hidden collected questions when
     * skipping is enabled, shuffles, and takes the first count entries. Example: start 1, end 5
     * and count 3, with question 2 hidden, leaves pool {1,3,4,5}, from which e.g. 4, 1 and 5 are
     * taken. With count 0 the result is an empty array and no toast appears.
     */
    private Integer[] randomNumbers(int start, int end, int count, int classify) {
        Integer res[] = new Integer[count];
        ArrayList<Integer> resNums = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            resNums.add(i);
        }
        //排除隐藏的收藏题目
        if (app.isSkipHidden()) {
            ArrayList<Integer> collectedNums = getCollectedNums(classify);
            if (collectedNums != null) {
                resNums.removeAll(collectedNums);
            }
        }
        Collections.shuffle(resNums);
        int nActualSize = resNums.size();
        // With too few candidates, the remaining slots are filled with question number 1, so the
        // array always has exactly count entries and 1 may repeat. Example: pool size 2 and count
        // 4 gives [a, b, 1, 1].
        if (nActualSize < count) {
            showToast("备选题目数少于设置题目数");
            int i = 0;
            for (; i < nActualSize; ++i) {
                res[i] = resNums.get(i);
            }
            for (; i < count; ++i) {
                res[i] = 1;
            }
        } else {
            for (int i = 0; i < count; ++i) res[i] = resNums.get(i);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; ++i) {
            sb.append(res[i]).append("-");
        }
        AppLog.debug("shiti numbers:" + sb.toString());
        return res;
    }

    /**
     * 按设置随机抽取题目组成试卷
     */
    private void buildNormalExam() {
        // Sections are appended in a fixed order, single then multiple then judgement, so page
        // indexes in models and answerList follow that order.
        resetLists();
        int i = 0;
        Integer singleNums[] = randomNumbers(1, singleTotal, singleCount, 1);
        // Wrong-question mixing is skipped when the whole bank is drawn, since every number is
        // already on the paper.
        if (singleCount != singleTotal && app.isWrongIn()) {
            addWrongQuestions(singleNums, 1);
        }
        for (i = 0; i < singleNums.length; i++) {
            // Numbers are 1-based, hence the -1. The bank's own GeneralModel and Udata objects are
            // reused, so answers end up stored on the app-level models.
            GeneralModel gm = app.getGeneralListD().get(singleNums[i] - 1);
            Udata data = gm.getuData();
            data.setNum(singleNums[i]);
            data.setClassify(1);
            // Each question gets a new Randadapter, with options shuffled when the app setting
            // asks for it. It is kept both on the model and in randAdapters so the answer file
            // carries it.
            Randadapter ra = new Randadapter(app.getGeneralListD().get(singleNums[i] - 1), app.isShuffleOptions());
            gm.setmRandAdapter(ra);
            randAdapters.add(ra);
            answerList.add(data);
            models.add(gm);
        }
        Integer multiNums[] = randomNumbers(1, multiTotal, multiCount, 2);
        if (multiCount != multiTotal && app.isWrongIn()) {
            addWrongQuestions(multiNums, 2);
        }
        for (i = 0; i < multiNums.length; i++) {
            AppLog.debug("rand data:" + multiNums[i]);
            GeneralModel gm = app.getGeneralListA().get(multiNums[i] - 1);
            Udata data = gm.getuData();
            data.setNum(multiNums[i]);
            data.setClassify(2);
            Randadapter ra = new Randadapter(app.getGeneralListA().get(multiNums[i] - 1), app.isShuffleOptions());
            gm.setmRandAdapter(ra);
            randAdapters.add(ra);
            answerList.add(data);
            models.add(gm);
        }
        Integer judgeNums[] = randomNumbers(1, judgeTotal, judgeCount, 3);
        if (judgeCount != judgeTotal && app.isWrongIn()) {
            addWrongQuestions(judgeNums, 3);
        }
        // Judgement questions get no Randadapter here, so onSubmitClicked checks them against the
        // model's own answer.
        for (i = 0; i < judgeNums.length; i++) {
            GeneralModel gm = app.getGeneralListY().get(judgeNums[i] - 1);
            Udata data = gm.getuData();
            data.setNum(judgeNums[i]);
            data.setClassify(3);
            answerList.add(data);
            models.add(gm);
        }
    }

    private void setupPager() {
        // classify (4 or 5, set in initExam) goes to the adapter, and currentIndex is the first
        // page shown.
        adapter = new PaperItemAdapter(this, models, classify, controlListener);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
    }


    /**
     * Order matters. countBanks supplies the totals that loadSettings clamps against,
     * buildNormalExam needs both plus the banks prepared by loadBanks, and count is taken from
     * models before the pager and indicator use it.
     */
    private void startNormalExam() {
        countBanks();
        loadSettings();
        loadBanks();
        buildNormalExam();
        updateQuestionCount();
        setupPager();
        updateIndicator();
    }

    private void startWrongExam() {
        resetLists();
        countBanks();
        loadSettings();
        restoreAnswers(true);
        // count becomes the number of wrong items actually restored; with none, a toast is shown
        // and the activity is asked to finish.
        count = answerList.size();
        if (count <= 0) {
            showToast("没有错题");
            finish();
        }
        setupPager();
        updateIndicator();
    }

    private void startRecordExam() {
        resetLists();
        countBanks();
        loadSettings();
        // Restores every item of the record, right or wrong, together with the record's saved
        // adapters.
        restoreAnswers(false);
        setupPager();
        updateIndicator();
    }

    private void updateQuestionCount() {
        count = models.size();
    }

    /**
     * Half of the eligible wrong collected questions, rounded down, are swapped into a section.
     */
    private static final float PRO_ERROR = 0.5f;//错题比例

    /**
     * Overwrites random slots of nums with numbers of collected questions of this classify that
     * are marked wrong and not hidden. Example: 5 eligible items give (int)(5 * 0.5) = 2
     * replacements, capped at nums.length. With 1 eligible item the result is 0 and nothing
     * changes.
     */
    private void addWrongQuestions(Integer nums[], int classify) {
        if (nums == null || nums.length == 0) {
            return;
        }
        ArrayList<Collect> list = app.getCollectCache().getAllItems();
        if (list.size() <= 0) {
            return;
        }
        AppLog.debug("collection size:" + list.size());
        ArrayList<Collect> availCollect = new ArrayList<>();
        for (Collect c : list) {
            AppLog.debug("collect detail--classify:" + c.getnClass() + "--num:" + c.getnNum());
            if (c.getIsWrong() == 1 && c.getnClass() == classify&&c.getM_nIsHidden()==0) {
                availCollect.add(c);
            }
        }
        if (availCollect.size() <= 0) {
            return;
        }
        int rawsize = nums.length;//题目总数量
        int cSize = availCollect.size();//可获取收藏题目数量
        int errorSize = (int) (cSize * PRO_ERROR);//要获取错题数量
        if (errorSize <= 0) {
            return;
        }
        if (errorSize > rawsize) {
            errorSize = rawsize;
        }
        AppLog.info("总题数--错题数---添加错题数：" + rawsize + "-" + cSize + "-" + errorSize);
        // plist picks which eligible items to use and slist picks which paper slots to overwrite;
        // both come from shuffleIndexes with errorSize entries.
        ArrayList<Integer> plist = shuffleIndexes(0, cSize - 1, errorSize);//列表的index
        ArrayList<Integer> slist = shuffleIndexes(0, rawsize - 1, errorSize);//要替换的列表index
        for (int i = 0; i < errorSize; i++) {
            int errorNum = availCollect.get(plist.get(i)).getnNum();
            AppLog.info("error Num " + errorNum);
            //错题不在试卷中时才替换到随机位置
            int j = 0;
            for (; j < nums.length; j++) {
                if (errorNum == nums[j]) {
                    break;
                }
            }
            // A wrong question already on the paper is not placed again, so fewer than errorSize
            // may be added and that item's slot in slist stays as drawn.
            if (j == nums.length) {
                nums[slist.get(i).intValue()] = errorNum;
            }
        }
    }

    @Override
    public void onAnswerSubmitted(int id, Object extra) {
        // Only when the user confirms are the per-type scores and counts bundled, the answer file
        // written and AnswerActivity started with its path. If writing fails, the user stays on
        // the paper.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认交卷？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Bundle data = new Bundle();
                //transfer scores and counts
                data.putFloat("SSINGEL", singleScore);
                data.putFloat("SMULTI", multiScore);
                data.putFloat("SPANDUAN", judgeScore);
                data.putInt("SINGLE", singleCount);
                data.putInt("MULTI", multiCount);
                data.putInt("JUDGE", judgeCount);
                // The file must exist before AnswerActivity starts, since only its path travels in
                // the bundle.
                if (!saveAnswerFile()) {
                    showToast("数据有误，请重试");
                    return;
                }

                data.putString("data", StoragePaths.facesDir + "/answer");
                startActivityWithBundle(AnswerActivity.class, data);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void openNavigator() {
        // The file is written before the navigator starts, since NavigateActivity reads it from
        // the path passed in "data". Request 242, not PaperPractice's 241, keeps its result from the
        // paper's own navigator branch, which reads "position" and resets the paper without it.
        Intent intent = new Intent(this, NavigateActivity.class);
        if(!saveNavigatorFile()) {
            return;
        }
        // Counts go under SINGLE, MULTI and PANDUAN here, while AnswerActivity receives JUDGE for
        // the judgement count.
        intent.putExtra("SINGLE", singleCount);
        intent.putExtra("MULTI", multiCount);
        intent.putExtra("PANDUAN", judgeCount);
        intent.putExtra("data", StoragePaths.facesDir + "/navigator");
        startActivityForResult(intent, 242);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 242) {//fromNavigator
                // NOW is the page chosen in the navigator, and the pager jumps straight to it.
                int now = data.getIntExtra("NOW", 0);
                viewPager.setCurrentItem(now);
            }else if(requestCode==3001) {
                // Request 3001 only redraws the current page.
                adapter.notifyItemChanged(currentIndex);
            }else if(requestCode==3002) {
                try{
                    // Request 3002 returns an edited copy of a question. It is applied only if its
                    // id matches the model on the current page, and its fields are copied into
                    // that existing object so the adapter's list keeps the same instance.
                    GeneralModel model = (GeneralModel) data.getSerializableExtra("Model");
                    if(model==null) {
                        return;
                    }
                    GeneralModel origin = models.get(currentIndex);
                    AppLog.debug("--------------------");
                    AppLog.debug(JSON.toJSONString(model));
                    AppLog.debug(JSON.toJSONString(origin));
                    AppLog.debug("--------------------");
                    if(model.getId()!=origin.getId()) {
                        return;
                    }
                    //update origin
                    origin.setQuestion(model.getQuestion());
                    origin.setAnswer(model.getAnswer());
                    origin.setExplain(model.getExplain());
                    origin.setPinyinFirst(model.getPinyinFirst());
                    // Option fields are copied only for classify 1 and 2, since judgement
                    // questions carry no options.
                    if(origin.getClassify()<=2) {
                        origin.setOptionA(model.getOptionA());
                        origin.setOptionB(model.getOptionB());
                        origin.setOptionC(model.getOptionC());
                        origin.setOptionD(model.getOptionD());
                        origin.setOptionE(model.getOptionE());
                        origin.setOptionF(model.getOptionF());
                    }
                    adapter.notifyItemChanged(currentIndex);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Record replays leave without asking, while a live exam asks for confirmation before
        // finishing.
        if (examType != 0) {
            super.onBackPressed();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确认放弃？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }

    @Override
    public void onSubmitClicked(int itemIndex, Object userAnswer) {
        // When the model has a Randadapter, the answer string is compared with that adapter's
        // answer string; otherwise it is compared with the model's own answer. A null answer
        // counts as wrong and is stored as an empty string.
        String answer = (String) userAnswer;
        GeneralModel gm = models.get(itemIndex);
        if (answer != null) {
            if (gm.getmRandAdapter() != null) {
                gm.getuData().setCorrect(gm.getmRandAdapter().getstrAnswer().equals(answer));
                gm.getuData().setAnswer(answer);
            } else {
                gm.getuData().setCorrect(gm.getAnswer().equals(answer));
                gm.getuData().setAnswer(answer);
            }
        } else {
            gm.getuData().setCorrect(false);
            gm.getuData().setAnswer("");
        }
        // Advances only when the submitted page is the visible one. On the last page (index count
        // - 1), currentIndex is stepped back so it stays there, and the indicator refreshes either
        // way.
        if (currentIndex == itemIndex) {
            ++currentIndex;
            if (currentIndex >= count) {
                --currentIndex;//保持在最后一页
            } else {
                viewPager.setCurrentItem(currentIndex);
            }
            updateIndicator();
        }
    }

    /**
     * These PaperPractice mode hooks are left empty, so mode changes have no effect on the exam.
     */
    @Override
    protected void setupRandomMode() {
    }

    @Override
    protected void setupOrderMode() {
    }

    @Override
    protected void setupReciteMode() {
    }

    @Override
    protected int getQuestionNumber(int itemIndex) {
        // Returns the 1-based bank number of the question on this page, read from answerList.
        return answerList.get(itemIndex).getNum();
    }

    /**
     * 将考试记录中的答题数据设置到对应题目中
     *
     * @param fromRecord 为true时只加载答错的题
     */
    private void restoreAnswers(boolean fromRecord) {
        ArrayList<Udata> userData = examRecord.getmUdataList();
        ArrayList<Randadapter> savedAdapter = examRecord.getmRandAdapterList();
        // count starts as the record size, but the per-type counts are rebuilt only from items
        // actually restored. In wrong-only mode they can sum to less than count, and
        // startWrongExam then takes count from answerList.
        count = userData.size();
        singleCount = 0;
        multiCount = 0;
        judgeCount = 0;
        for (int i = 0; i < count; i++) {
            Udata data = userData.get(i);
            if (fromRecord && data.getCorrect()) {
                continue;
            }
            int id = data.getNum();
            // An item with no answer is stored as an empty string and marked wrong.
            if (data.getAnswer() == null) {
                data.setAnswer("");
                data.setCorrect(false);
            }
            AppLog.debug("classify:" + data.getClassify() + "--num:" + id);
            GeneralModel model = null;
            switch (data.getClassify()) {
                case 1: {
                    // A number beyond the current bank size means the record does not match the
                    // loaded banks. The activity closes and restoring stops, leaving the lists
                    // partly filled.
                    if (id > singleTotal) {
                        showToast("该记录存在错误，请删除");
                        finish();
                        return;
                    }
                    model = app.getGeneralListD().get(id - 1);
                    // The record's Udata replaces the one on the bank model. The saved adapter
                    // attached is the one at the record index i, not at the restored position.
                    model.setuData(data);
                    singleCount++;
                    if (savedAdapter != null) {
                        model.setmRandAdapter(savedAdapter.get(i));
                    }
                    break;
                }
                case 2: {
                    if (id > multiTotal) {
                        showToast("该记录存在错误，请删除");
                        finish();
                        return;
                    }
                    model = app.getGeneralListA().get(id - 1);
                    model.setuData(data);
                    if (savedAdapter != null) {
                        model.setmRandAdapter(savedAdapter.get(i));
                    }
                    multiCount++;
                    break;
                }
                case 3: {
                    if (id > judgeTotal) {
                        showToast("该记录存在错误，请删除");
                        finish();
                        return;
                    }
                    // Judgement questions get no saved adapter, matching how buildNormalExam
                    // builds them.
                    model = app.getGeneralListY().get(id - 1);
                    model.setuData(data);
                    judgeCount++;
                    break;
                }
            }
            models.add(model);
            answerList.add(data);
        }
    }

    /**
     * Runs resetAnswers on the app's banks for each of the three types, 1 to 3, before a normal
     * paper is drawn from them.
     */
    private void loadBanks() {
        resetAnswers(app, 1);
        resetAnswers(app, 2);
        resetAnswers(app, 3);
    }

    /**
     * Writes to a fixed file named answer under StoragePaths.facesDir, first creating the folder
     * and deleting any old file. Any failure returns false, after a toast or a printed stack
     * trace. answerList is written before randAdapters, so a reader must read them back in that
     * order.
     */
    private boolean saveAnswerFile() {
        AppLog.debug("gen exam record file to sd");
        String dir = StoragePaths.facesDir;
        File folder = new File(dir);
        if(!folder.exists()) {
            boolean res = folder.mkdirs();
            if(!res) {
                showToast("错误，请重试");
                return false;
            }
        }
        File fileRecord = new File(dir, "answer");
        if(fileRecord.exists()) {
            boolean res = fileRecord.delete();
            if(!res) {
                showToast("错误，请重试");
                return false;
            }
        }
        try (FileOutputStream fs = new FileOutputStream(fileRecord);
             ObjectOutputStream os = new ObjectOutputStream(fs)) {
            os.writeObject(answerList);
            os.writeObject(randAdapters);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes the same steps as saveAnswerFile but writes only answerList, to the navigator file
     * whose path openNavigator passes on.
     */
    private boolean saveNavigatorFile() {
        AppLog.debug("gen exam record file to sd");
        String dir = StoragePaths.facesDir;
        File folder = new File(dir);
        if(!folder.exists()) {
            boolean res = folder.mkdirs();
            if(!res) {
                showToast("错误，请重试");
                return false;
            }
        }
        File fileRecord = new File(dir, "navigator");
        if(fileRecord.exists()) {
            boolean res = fileRecord.delete();
            if(!res) {
                showToast("错误，请重试");
                return false;
            }
        }
        try (FileOutputStream fs = new FileOutputStream(fileRecord);
             ObjectOutputStream os = new ObjectOutputStream(fs)) {
            os.writeObject(answerList);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Without prefs nothing changes and the field defaults stand. Counts are stored as strings,
     * and an unparsable value falls back to the default. Any count below 0 or above its bank total
     * becomes 0, not the total. Example: Single "50" with 30 single questions gives singleCount 0.
     */
    private void loadSettings() {
        AppLog.debug("get settings");
        if(prefs==null) {
            return;
        }
        String mSingle = prefs.getString("Single", "40");
        try {
            singleCount = Integer.parseInt(mSingle);
        } catch (NumberFormatException nfe) {
            singleCount = 40;
        }
        if (singleCount > singleTotal || singleCount < 0) {
            singleCount = 0;
        }
        String tMulti = prefs.getString("Multi", "20");
        try {
            multiCount = Integer.parseInt(tMulti);
        } catch (NumberFormatException nfe) {
            multiCount = 20;
        }
        if (multiCount > multiTotal || multiCount < 0) {
            multiCount = 0;
        }
        String tPanduan = prefs.getString("Judge", "20");
        try {
            judgeCount = Integer.parseInt(tPanduan);
        } catch (NumberFormatException nfe) {
            judgeCount = 20;
        }
        if (judgeCount > judgeTotal || judgeCount < 0) {
            judgeCount = 0;
        }
        // A score outside 0..10 is ignored and the current field value kept. An unparsable score
        // falls back to the default (1, 2 or 1), which then passes the range check.
        String scoreSS = prefs.getString("sscore", "1");
        float tempScore = 1;
        try {
            tempScore = Float.parseFloat(scoreSS);
        } catch (NumberFormatException nfe) {
        }
        if (tempScore <= 10 && tempScore >= 0) {
            singleScore = tempScore;
        }
        String scoreMS = prefs.getString("mscore", "2");
        tempScore = 2;
        try {
            tempScore = Float.parseFloat(scoreMS);
        } catch (NumberFormatException nfe) {
        }
        if (tempScore <= 10 && tempScore >= 0) {
            multiScore = tempScore;
        }
        String scorePJ = prefs.getString("pscore", "1");
        tempScore = 1;
        try {
            tempScore = Float.parseFloat(scorePJ);
        } catch (NumberFormatException nfe) {
        }
        if (tempScore <= 10 && tempScore >= 0) {
            judgeScore = tempScore;
        }
        // After clamping, each count is at most its bank size, so this applies only to large
        // banks. Each section that was non-zero then reverts to its default, capped by its bank.
        // Example: 600, 300 and 200 with big banks become 40, 20 and 20.
        if (singleCount + multiCount + judgeCount > 1000) {
            singleCount = singleCount > 0 ? Math.min(40, singleTotal) : 0;
            multiCount = multiCount > 0 ? Math.min(20, multiTotal) : 0;
            judgeCount = judgeCount > 0 ? Math.min(20, judgeTotal) : 0;
        }

    }


}
