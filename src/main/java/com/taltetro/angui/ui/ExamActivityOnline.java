/*
 * Runs a timed online exam screen. It reads an exam and its question catalog from the launching
 * intent, draws random question ids for three kinds of question, and shows them as pages in a
 * ViewPager2 whose adapter reports events back through a control listener. Each question's full
 * model is fetched when the adapter asks for it, and answers are marked right or wrong as they are
 * recorded. Submitting totals the points per kind and posts them with the candidate's name and
 * phone. A five-second timer, routed through the activity's handler, submits automatically once
 * the exam end time passes, and coming back from the background asks for the exam's active code
 * again.
 */
package com.taltetro.angui.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.PaperPageAdapter;
import com.taltetro.angui.dialog.ExamActiveCodeDlg;
import com.taltetro.angui.listener.PaperControlListener;
import com.taltetro.angui.model.net.Exam;
import com.taltetro.angui.model.net.ExamCatalog;
import com.taltetro.angui.model.net.ExamDetail;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.ModelSlot;
import com.taltetro.angui.model.tiku.PaperControlEnum;
import com.taltetro.angui.model.tiku.Randadapter;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.BaseUiHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExamActivityOnline extends BaseUi {

    protected Toolbar toolbar;
    protected ImageView modeView;
    protected TextView progressText;
    protected ViewPager2 pager;

    protected List<ModelSlot> questions;
    protected PaperPageAdapter paperAdapter;
    protected PaperControlListener controlListener;

    protected int totalCount = 0;
    protected int currentIndex = 0;
    /**
     * Passed unchanged to the PaperPageAdapter constructor; nothing else in this activity reads
     * it.
     */
    protected int pageSize = 6;

    private Exam exam;
    private ExamCatalog catalog;
    /**
     * Set when a submit request starts and cleared only when that request fails or errors, so
     * confirmSubmit and submitExam refuse a second submission while one is pending.
     */
    private boolean submitting = false;
    /**
     * Set on every onPause and cleared only by a matching active code, so onResume keeps showing
     * the code dialog until the right code is entered.
     */
    private boolean paused = false;
    /**
     * Holds the candidate's name and phone from the intent, and later the computed scores and uid
     * that submitExam sends.
     */
    ExamDetail submission;
    Timer timer;
    ExamActiveCodeDlg activeCodeDialog;

    /**
     * Nulling the field after cancel makes repeated calls harmless; back confirmation, a
     * successful submit and onDestroy can all reach this.
     */
    private void cancelTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
    }

    // build Q model, then set adapter to ViewPager, from questions
    private void buildQuestionPaper() {
        // Each slot's count field carries its kind: 1 for single, 2 for multi, 3 for judge;
        // submitExam relies on this when it picks which score to add.
        totalCount = exam.getSingleCount() + exam.getMultiCount() + exam.getJudgeCount();
        currentIndex = 0;
        // Catalog ids are laid out in consecutive blocks: singles first, then multi, then judge.
        // For example, with bounds of 100, 50 and 30, singles are drawn from 1..100, multi from
        // 101..150 and judge from 151..180, so no id can repeat across kinds.
        Integer[] numbers1 = randomNumbers(1, catalog.getSingleBound(), exam.getSingleCount());
        Integer[] numbers2 = randomNumbers(catalog.getSingleBound()+1, catalog.getSingleBound()+catalog.getMultiBound(), exam.getMultiCount());
        Integer[] numbers3 = randomNumbers(catalog.getSingleBound()+catalog.getMultiBound()+1,
                catalog.getSingleBound()+catalog.getMultiBound()+catalog.getJudgeBound(), exam.getJudgeCount());
        // Slots start without a model; the adapter raises GENERAL_MODEL_MISSED to have
        // requestQuestionModel fetch each one by the id stored as the slot's position.
        questions = new ArrayList<>();
        for (int a = 0; a < exam.getSingleCount(); a++) {
            ModelSlot ms = new ModelSlot();
            ms.setCount(1);
            ms.setPosition(numbers1[a]);
            questions.add(ms);
        }
        for (int b = 0; b < exam.getMultiCount(); b++) {
            ModelSlot ms = new ModelSlot();
            ms.setCount(2);
            ms.setPosition(numbers2[b]);
            questions.add(ms);
        }
        for (int c = 0; c < exam.getJudgeCount(); c++) {
            ModelSlot ms = new ModelSlot();
            ms.setCount(3);
            ms.setPosition(numbers3[c]);
            questions.add(ms);
        }

        // controlListener must already be built by bindListeners, because the adapter receives it
        // here once and uses it for every page's events.
        paperAdapter = new PaperPageAdapter(this, questions, pageSize, controlListener);
        pager.setAdapter(paperAdapter);
        pager.setCurrentItem(currentIndex);
        updateProgress();
    }

    private void loadExamData() {
        Intent intent = getIntent();
        if (null == intent) {
            showToast("数据有误，请重试");
            finish();
            return;
        }
        try {
            // A missing extra gives null, and an extra of the wrong type throws ClassCastException
            // from the cast; both paths toast and finish.
            exam = (Exam) intent.getSerializableExtra("Exam");
            catalog = (ExamCatalog) intent.getSerializableExtra("ExamCatalog");
        } catch (Exception e) {
            e.printStackTrace();
            showToast("数据有误，请重试");
            finish();
            return;
        }
        if (null == catalog || null == exam) {
            showToast("数据有误，请重试");
            finish();
            return;
        }

        // if ques count > bound, failed
        if (catalog.getSingleBound() < exam.getSingleCount() || catalog.getMultiBound() < exam.getMultiCount()
                || catalog.getJudgeBound() < exam.getJudgeCount()) {
            // This check keeps randomNumbers from being asked for more distinct ids than a block
            // holds, which would make list.get run past the shuffled list.
            showToast("数据有误，请重试");
            finish();
        }

        // Each failed check calls finish(), which onCreate detects through isFinishing() before it
        // builds the paper.
        String uName = intent.getStringExtra("uname");
        String phone = intent.getStringExtra("phone");
        if (TextUtils.isEmpty(uName) || TextUtils.isEmpty(phone)) {
            showToast("数据有误，请重试");
            finish();
        }
        submission = new ExamDetail();
        submission.setUname(uName);
        submission.setPhone(phone);
    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        controlListener = new PaperControlListener() {
            @Override
            public void onPaperControl(int position, PaperControlEnum control, Object data) {
                // SUBMIT_CLICKED records an answer and advances, ANSWER_CLICKED opens the hand-in
                // confirmation, and any other control value is ignored.
                switch (control) {
                    case SUBMIT_CLICKED:
                        recordAnswer(position, data);
                        break;
                    case ANSWER_CLICKED:
                        confirmSubmit(position, data);
                        break;
                    case GENERAL_MODEL_MISSED:
                        requestQuestionModel(position, data);
                        break;
                }
            }
        };

        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps currentIndex matched to the page the user swiped to, so the progress text
                // and the auto-advance in recordAnswer work from the page actually shown.
                currentIndex = position;
                updateProgress();
            }
        });
    }

    private void initViews() {
        toolbar = findViewById(R.id.tb_activity_pager);
        modeView = findViewById(R.id.iv_pager_tbmode);
        progressText = findViewById(R.id.tv_pager_tbnow);
        this.setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar has been called
        // on the line above.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setTitle("在线考试");
        pager = findViewById(R.id.vp_activity_pager);
        modeView.setVisibility(View.GONE);
    }

    // requests the full model of the question shown at this position
    private void requestQuestionModel(int position, Object data) {

        // The reply to this request is matched back to a slot in onTaskComplete by comparing the
        // returned model id with each slot's position.
        ModelSlot currentSlot = questions.get(position);
        HashMap m = new HashMap<>();
        m.put("id", currentSlot.getPosition());
        // The number 1094 is the task key that onTaskComplete switches on to handle the returned
        // question model.
        startTaskWithParams(1094, "tiku/exam/getModel", m);
    }

    // generate non-repeat qu number. start incl and end incl
    private Integer[] randomNumbers(int start, int end, int number) {
        // Builds every integer from start to end inclusive, shuffles them and keeps the first
        // number of them. For example, start 11, end 15 and number 3 might give [14, 11, 13]. The
        // caller must keep number no larger than end - start + 1.
        Integer[] result = new Integer[number];

        List<Integer> list = new ArrayList<>();
        for (int a = start; a <= end; a++) {
            list.add(a);
        }
        Collections.shuffle(list);
        for (int i = 0; i < number; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    // startTimer check time every 5s
    private void startTimer() {
        // The first check runs 5 s after start and then every 5 s. The task only posts message
        // 3858, so checkTimeUp runs through the handler rather than on the timer's own thread.
        timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                getHandler().sendEmptyMessage(3858);
            }
        };
        timer.schedule(tt, 5000L, 5000L);
    }

    // data is the active code entered in the dialog
    public void checkActiveCode(Object data) {
        if (null != data) {
            String st = (String) data;
            if (exam.getActiveCode().equals(st)) {
                // not paused
                paused = false;
                if (null != activeCodeDialog && activeCodeDialog.isShowing()) {
                    activeCodeDialog.dismiss();
                }
                return;
            }
        }
        showToast("激活码错误");
    }

    public void checkTimeUp() {
        // Compares the current time in epoch milliseconds with the exam end time. Once it is past,
        // every later tick calls submitExam again, and the submitting guard there stops a second
        // request while the first is pending.
        if (new Date().getTime() > exam.getEndTime()) {
            showToast("考试时间到，自动交卷，请勿操作");
            submitExam();
        }
    }

    public void confirmSubmit(int position, Object data) {
        // Blocks the dialog while a submit request is pending; the check runs again inside
        // submitExam when the dialog is confirmed.
        if (submitting) {
            showToast("正则提交，请稍后");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认交卷？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitExam();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Expects the slot's model to be loaded already. Correctness compares the answer with the
     * Randadapter's answer string when one is attached, and with the model's own answer otherwise.
     * A null answer is stored as an empty, wrong answer.
     */
    public void recordAnswer(int position, Object data) {

        String answer = (String) data;
        ModelSlot slot = questions.get(position);
        GeneralModel model = slot.getModel();

        if (null != answer) {
            if (null != model.getmRandAdapter()) {
                model.getuData().setCorrect(model.getmRandAdapter().getstrAnswer().equals(answer));
                model.getuData().setAnswer(answer);
            } else {
                model.getuData().setCorrect(model.getAnswer().equals(answer));
                model.getuData().setAnswer(answer);
            }
        } else {
            model.getuData().setCorrect(false);
            model.getuData().setAnswer("");
        }

        // if recorded page is exactly current, auto switch to next page
        if (currentIndex == position) {
            currentIndex++;
            if (currentIndex < totalCount) {
                pager.setCurrentItem(currentIndex);
            } else {
                currentIndex = currentIndex - 1;
            }
            updateProgress();
        }
    }

    protected void updateProgress() {
        // Shows a 1-based position, so currentIndex 0 of 20 reads "1/20".
        progressText.setText((currentIndex + 1) + "/" + totalCount);
    }

    public void submitExam() {
        if (submitting) {
            showToast("正则提交，请稍后");
            return;
        }

        submitting = true;
        float singlePoints = 0f;
        float multiPoints = 0f;
        float judgePoints = 0f;
        // Slots whose model was never fetched add nothing. Each correct answer adds that kind's
        // fixed score, so 3 correct singles at a single score of 2 give singlePoints 6.
        for (ModelSlot slot : questions) {
            GeneralModel m = slot.getModel();
            // no model requested points 0
            if (null == m) {
                continue;
            }
            switch (slot.getCount()) {
                case 1:
                    if (m.getuData().getCorrect()) {
                        singlePoints = singlePoints + exam.getSingleScore();
                    }
                    break;
                case 2:
                    if (m.getuData().getCorrect()) {
                        multiPoints = multiPoints + exam.getMultiScore();
                    }
                    break;
                case 3:
                    if (m.getuData().getCorrect()) {
                        judgePoints = judgePoints + exam.getJudgeScore();
                    }
                    break;
            }
        }

        submission.setSingleScore(singlePoints);
        submission.setMultiScore(multiPoints);
        submission.setJudgeScore(judgePoints);
        submission.setSumScore(singlePoints + multiPoints + judgePoints);
        // A uid of 0 is sent when no user is logged in.
        if (UserSession.isLoggedIn()) {
            submission.setUid(UserSession.userId);
        } else {
            submission.setUid(0);
        }

        HashMap<String, String> m = new HashMap<>();
        m.put("uid", String.valueOf(submission.getUid()));
        m.put("uname", submission.getUname());
        m.put("phone", submission.getPhone());
        m.put("examId", String.valueOf(exam.getId()));
        m.put("examName", exam.getExamName());
        m.put("singleScore", String.valueOf(submission.getSingleScore()));
        m.put("multiScore", String.valueOf(submission.getMultiScore()));
        m.put("judgeScore", String.valueOf(submission.getJudgeScore()));
        m.put("sumScore", String.valueOf(submission.getSumScore()));
        // The number 1096 is the task key that onTaskComplete and onTaskError use to settle the
        // submitting flag.
        startTaskWithParams(1096, "tiku/exam/submitExam", m);

    }

    @Override
    protected BaseUiHandler createHandler() {
        return new ExamHandler(this);
    }

    @Override
    public void onTaskProgress(int task) {
        super.onTaskProgress(task);
    }

    @Override
    public void onTaskComplete(int what, HttpResponse httpResponse) {
        super.onTaskComplete(what, httpResponse);
        switch (what) {
            case 1094:
                // The response code is parsed as an integer, and only 0 counts as success for both
                // tasks.
                if (Integer.parseInt(httpResponse.getCode()) != 0) {
                    showToast("错误,请重试");
                } else {
                    try {
                        GeneralModel model = httpResponse.getObject(GeneralModel.class);
                        for (int i = 0; i < questions.size(); i++) {
                            ModelSlot slot = questions.get(i);
                            // model fetched's id == slot's pos, this model belongs to this slot
                            if (slot.getPosition() == model.getId()) {
                                // Every fetched model gets a Randadapter here, so recordAnswer
                                // then compares answers with the adapter's answer string.
                                model.setmRandAdapter(new Randadapter(model, true));
                                slot.setModel(model);
                                // recycle notify page changed which model bound changed
                                paperAdapter.notifyItemChanged(i);
                            }
                        }
                    } catch (Exception e) {
                        showToast("错误，请重试");
                        e.printStackTrace();
                    }
                }
                break;
            case 1096:
                // A rejected submit clears the flag so the user can try again; a successful one
                // stops the timer and closes the screen.
                if (Integer.parseInt(httpResponse.getCode()) != 0) {
                    submitting = false;
                    showToast(httpResponse.getMessage());
                } else {
                    showToast("提交成功");
                    cancelTimer();
                    closeActivity();
                }
        }
    }

    @Override
    public void onTaskError(int task) {
        super.onTaskError(task);
        // A submit that did not reach the server may be sent again.
        if (task == 1096) {
            submitting = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }


    // before back pressed, show dialog
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认放弃？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Giving up sends nothing to the server; the recorded answers are simply
                        // dropped with the activity.
                        dialog.dismiss();
                        cancelTimer();
                        closeActivity();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views must exist before listeners are bound, and the listener must exist
        // before the paper's adapter is created.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_paper);
        initViews();
        loadExamData();
        // loadExamData finishes the screen when the exam cannot be built
        if (isFinishing()) {
            return;
        }
        bindListeners();
        buildQuestionPaper();
        startTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer so no further check messages are posted after the activity is destroyed,
        // and dismisses any active code dialog still showing.
        cancelTimer();
        if (null != activeCodeDialog && activeCodeDialog.isShowing()) {
            activeCodeDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any trip to the background, including one caused by a system dialog, marks the exam as
        // paused.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // if paused previously, reshow check dialog
        if (paused) {
            // The dialog is created once, given this activity's handler, and then reused; it is
            // shown again only if it is not already on screen.
            if (null == activeCodeDialog) {
                activeCodeDialog = new ExamActiveCodeDlg(this, getHandler());
                activeCodeDialog.show();
            } else {
                if (!activeCodeDialog.isShowing()) {
                    activeCodeDialog.show();
                }
            }
        }
    }

    /**
     * Turns the timer's message 3858 into checkTimeUp and message 3859 into checkActiveCode with
     * the message object. It skips the call when uiRef no longer yields an activity.
     */
    private static class ExamHandler extends BaseUiHandler {

        public ExamHandler(BaseUi ui) {
            super(ui);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3858:
                    if (null != uiRef.get()) {
                        ((ExamActivityOnline) uiRef.get()).checkTimeUp();
                    }
                    break;
                case 3859:
                    if (null != uiRef.get()) {
                        ((ExamActivityOnline) uiRef.get()).checkActiveCode(msg.obj);
                    }
            }
        }
    }
}
