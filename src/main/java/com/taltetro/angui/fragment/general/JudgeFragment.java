/*
 * Shows one true/false question from the application's shared question list and handles answering
 * it. onItemSelected and onItemChanged set currentIndex and mode; onCreateView then uses
 * currentIndex to pick the model, fills the views from it, and only then attaches listeners, so
 * both values must be set before the view is created. A choice is read from the two radio buttons
 * as "A" or "B", compared with the model's trimmed answer, and written into the model's Udata,
 * which a later showQuestion replays as the recorded answer. Mode picks the flow: revealing the
 * answer, submitting, view-only, or replaying a Udata passed in through setCurrentUdata.
 * Auto-advance posts message 257 to pubUi, and onStop removes any pending one.
 */
package com.taltetro.angui.fragment.general;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppLog;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.angui.pub.PubFragment;
import com.taltetro.angui.pub.PubUi;
import com.taltetro.angui.ui.FeedBackActivity;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.mystudiolib.httpbase.ServerUrls;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class JudgeFragment extends PubFragment {
    /**
     * One-based position in the shared question list; loadModel reads element currentIndex - 1, so
     * the value 1 maps to the first entry.
     */
    private int currentIndex = 1;
    /**
     * Set by onItemChanged; showQuestion branches on 3, 4 and 5 and treats any other value as
     * plain answering, while the auto-next listener acts only in modes 1 and 4.
     */
    private int mode = 1;
    private GeneralModel model = null;//一道题以及对应的做题信息
    private Udata userData = null;//当前题做题信息

    private View rootView = null;  // 缓存Fragment view
    private LinearLayout answerLayout;
    private TextView wrongTimeText;
    private TextView wrongDealText;
    private TextView answerText;
    private TextView explainText;
    private TextView feedbackText;
    private TextView questionText;
    private TextView noteText;
    private TextView moreText;
    private RadioButton trueRadio;
    private RadioButton falseRadio;
    private ImageView explainImage1;
    private ImageView explainImage2;
    private ImageView questionImage;
    private ToggleButton errorToggle, hiddenToggle;
    private RadioGroup answerGroup;
    private Button answerButton, treeButton, noteButton;
    private AnguiApp app;

    //显示当前试题信息
    private void showQuestion() {//questionText,questionImage,trueRadio,falseRadio,answerButton

        // The question text may carry an image path after an "@", e.g. "text@img/a.png" splits
        // into the shown text and "img/a.png", which is loaded from ServerUrls.publicUrl plus that
        // path.
        String question = model.getQuestion().trim();
        String[] parts = question.split("@");//第二个图片字符串
        AppLog.info("in judge fragment show single answer:" + currentIndex + "----" + model.getuData().getAnswer());
        questionText.setText(parts[0]);

        // The image is shown only for exactly two parts with a non-empty path; a text with two "@"
        // gives three parts and no image.
        if (parts.length == 2 && !parts[1].equals("")) {
            questionImage.setVisibility(View.VISIBLE);
            Picasso picasso = Picasso.with(getContext());
            String path = parts[1];
            String url = ServerUrls.publicUrl + path;
            RequestCreator requestCreator = picasso.load(url);
            requestCreator.config(Bitmap.Config.RGB_565);//设置图片质量
            requestCreator.placeholder(R.drawable.ic_default_adimage);//默认图片
            requestCreator.into(questionImage);

        }

        // A always means true and B false, matching showAnswer, which turns the answer "A" into
        // 正确.
        trueRadio.setText("A.正确");
        falseRadio.setText("B.错误");

        if (mode == 3) {//查看模式
            showAnswer();
            answerButton.setVisibility(View.GONE);
        } else if (mode == 4) {
            // In mode 4 the answer button becomes the submit button, handled in ClickListener, and
            // the note button and both mark toggles are removed.
            answerButton.setText("交卷");
            noteButton.setVisibility(View.GONE);
            errorToggle.setVisibility(View.GONE);
            hiddenToggle.setVisibility(View.GONE);
        } else if (mode == 5) {
            answerButton.setVisibility(View.GONE);
            // In mode 5 the stored answer comes from userData, which setCurrentUdata sets, and not
            // from the model. With no recorded answer, the full answer is shown instead.
            if (userData == null || userData.getAnswer() == null) {
                showAnswer();
            } else {//来自于已答题的数据
                showRecordedAnswer(userData.getAnswer());
            }
        } else {
            // In the other modes, an answer already stored in the model's Udata is replayed; with
            // none, any leftover check is cleared so the question starts unselected.
            if (model.getuData().getAnswer() != null) {//来自于记录答案的数据
                showRecordedAnswer(model.getuData().getAnswer());
            } else {
                if (answerGroup.getCheckedRadioButtonId() != -1) {
                    clearChoice();
                }
            }
        }
        // Runs last in every mode, after the answer display, so the toggles reflect the stored
        // collect state.
        applyCollectState();
    }

    //按状态显示收藏信息
    //做题或显示的时候在细节页面显示从model取值
    private void applyCollectState() {
        Collect curCollect = model.getCollect();
        if (curCollect == null) {
            return;
        }
        // Collected wins over hidden: with IsCollect 1 the hidden toggle is removed and IsHidden
        // is not read. A null Collect leaves both toggles as inflated.
        if (curCollect.getIsCollect() == 1) {
            errorToggle.setChecked(true);
            hiddenToggle.setVisibility(View.GONE);
        } else if (curCollect.getM_nIsHidden() == 1) {
            hiddenToggle.setChecked(true);
            errorToggle.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_judge, container, false);
        AppLog.debug("in jf onCreateView:" + currentIndex);
        // loading is cleared on the first onStart after each view creation.
        loading = true;

        // Views are bound and the model loaded before showQuestion needs them, and listeners are
        // attached afterwards, so a check set by selectAnswer while replaying an answer does not
        // reach onCheckedChanged.
        bindViews();
        loadModel();
        showQuestion();
        bindListeners();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.debug("in judgefragement onActivityCreated:" + currentIndex);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (loading == true) {
            AppLog.debug("in judgefragement onStart:" + currentIndex);
            loading = false;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug("in judgefragement onResume:" + currentIndex);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 清理资源
        rootView = null;
        trueRadio = null;
        falseRadio = null;
        answerGroup = null;
        questionText = null;
        answerText = null;
        answerLayout = null;
        explainText = null;
        explainImage1 = null;
        explainImage2 = null;
        noteText = null;
        feedbackText = null;
        wrongTimeText = null;
        wrongDealText = null;
        moreText = null;
        errorToggle = null;
        hiddenToggle = null;
        answerButton = null;
        treeButton = null;
        noteButton = null;
        questionImage = null;
        app = null;
        model = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pubUi != null) {
            // Removes a pending auto-next message so the delayed page move cannot fire after the
            // fragment has stopped.
            pubUi.removeMessages(257);
        }
    }

    //获取当前题的做题信息
    @Override
    public Udata getCurrentUdata() {
        // Builds a new record instead of returning the model's Udata: classify 3, the current
        // number, the selected letter, and correct only when that letter equals the trimmed model
        // answer. With nothing selected, neither answer nor correct is set.
        Udata myUdata = new Udata();
        myUdata.setClassify(3);
        myUdata.setNum(currentIndex);
        String myAnswer = getSelectedAnswer();
        if (myAnswer != null) {
            myUdata.setAnswer(myAnswer);
            if (myAnswer.equals(model.getAnswer().trim())) {
                myUdata.setCorrect(true);
            }
        }
        return myUdata;
    }


    //pager改变之后改变当前的页码显示
    @Override
    public void onItemSelected(int pos) {
        // -1 maps to the first question.
        if (pos == -1) {
            currentIndex = 1;
        } else {
            currentIndex = pos;
        }
    }


    @Override
    public void setCurrentUdata(Udata udata) {

        userData = udata;
    }

    //改变mode值
    @Override
    public void onItemChanged(int mode) {
        this.mode = mode;
    }

    //准备要做的题目
    private void loadModel() {
        // Needs an attached activity and a list holding at least currentIndex entries.
        app = (AnguiApp) (getActivity().getApplication());
        model = app.getGeneralListY().get(currentIndex - 1);
    }

    //绑定控件
    private void bindViews() {
        trueRadio = rootView.findViewById(R.id.rd_jfg_panduana);
        falseRadio = rootView.findViewById(R.id.rd_jfg_panduanb);
        answerGroup = rootView.findViewById(R.id.rg_jfg_panduan);
        questionText = rootView.findViewById(R.id.tv_jfg_shiti);
        questionImage = rootView.findViewById(R.id.iv_jfg_shiti);
        answerText = rootView.findViewById(R.id.tv_jfg_answer);
        explainText = rootView.findViewById(R.id.tv_jfg_explain);
        feedbackText = rootView.findViewById(R.id.tv_jfg_feedback);
        wrongDealText = rootView.findViewById(R.id.tv_jfg_wrongdeal);
        wrongTimeText = rootView.findViewById(R.id.tv_jfg_wrongtime);
        moreText = rootView.findViewById(R.id.tv_jfg_more);
        noteText = rootView.findViewById(R.id.tv_jfg_note);
        explainImage1 = rootView.findViewById(R.id.iv_jfg_explain1);
        explainImage2 = rootView.findViewById(R.id.iv_jfg_explain2);
        answerLayout = rootView.findViewById(R.id.ll_jfg_answer);
        answerButton = rootView.findViewById(R.id.bt_shijuan_answer);
        treeButton = rootView.findViewById(R.id.bt_shijuan_tree);
        noteButton = rootView.findViewById(R.id.bt_shijuan_note);
        errorToggle = rootView.findViewById(R.id.tb_shijuan_error);
        hiddenToggle = rootView.findViewById(R.id.tg_shijuan_hidden);
    }

    private void bindListeners() {//赋值监听器
        ClickListener mListener = new ClickListener();
        noteButton.setOnClickListener(mListener);//设置笔记
        treeButton.setOnClickListener(mListener);//智能树
        answerButton.setOnClickListener(mListener);//答案
        errorToggle.setOnClickListener(mListener);//收藏
        hiddenToggle.setOnClickListener(mListener);//隐藏

        moreText.setOnClickListener(mListener);//更多笔记
        feedbackText.setOnClickListener(mListener);//反馈
        explainImage1.setOnClickListener(mListener);//展示图片
        explainImage2.setOnClickListener(mListener);//展示图片
        wrongDealText.setOnClickListener(mListener);//错题库

        //选项监听
        answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                AppLog.debug("in judgeFragment onCheckedChange mNow:" + currentIndex);
                AppLog.debug("in judgeFragment onCheckedChange checkedId:" + checkedId);
                // Acts only with auto-next on and in mode 1 or 4; a checkedId of -1, as sent by
                // clearCheck, is ignored.
                if (app.isAutoNext()) {
                    if (mode == 1 || mode == 4) {
                        if (checkedId == -1) {
                            //不做其他处理
                        } else {
                            // Once the model's Udata holds an answer, the question is not graded
                            // again, so changing the choice afterwards does nothing here.
                            if (model.getuData().getAnswer() != null) {
                                return;
                            }

                            if (mode == 4) {//作答后直接进入下一题
                                // Mode 4 records the choice and schedules the next page without
                                // revealing the answer.
                                checkAnswer(model.getAnswer().trim());
                                goToNext();
                                return;
                            }

                            // mSel stays null for any other id, which never equals the answer, so
                            // no advance follows.
                            String mSel = null;
                            switch (checkedId) {
                                case R.id.rd_jfg_panduana:
                                    mSel = "A";
                                    AppLog.debug("sel is A:" + currentIndex);
                                    break;
                                case R.id.rd_jfg_panduanb:
                                    mSel = "B";
                                    AppLog.debug("sel is B:" + currentIndex);
                                    break;
                            }
                            // In mode 1 the answer is always revealed, and the pager advances only
                            // on a correct choice, e.g. picking A when the trimmed answer is "A".
                            // showAnswer also stores the choice, which stops further grading of
                            // this question.
                            showAnswer();
                            if (model.getAnswer().trim().equals(mSel)) {
                                goToNext();
                            }
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 3001 with RESULT_OK refreshes the note; any other request code or a
        // cancelled result leaves it as it is.
        if (requestCode == 3001 && resultCode == AppCompatActivity.RESULT_OK) {
            showNote();
        }
    }

    private void showWrongAdded() {
        // The toast and labels change only when markWrong returns true; the count is then read
        // from the model's Collect, so that Collect must exist after a true result.
        if (markWrong(model, 3, currentIndex)) {
            Collect mCollect = model.getCollect();
            showToast("已加入错题库");
            wrongDealText.setText("移出错题库");
            wrongTimeText.setText("错误次数:" + mCollect.getWrongNum());
        }
    }

    //题目是否错误均需要显示
    public void showAnswer() {
        AppLog.debug("in setAnswer:" + currentIndex);
        answerLayout.setVisibility(View.VISIBLE);

        // Any answer other than "A", including "B", is displayed as 错误.
        String pAnswer = model.getAnswer().trim();
        String answerWord = "错误";
        if (pAnswer.equals("A"))
            answerWord = "正确";
        answerText.setText("答案：" + answerWord);

        String explain = model.getExplain();
        if (explain != null && !explain.equals("")) {
            explainText.setText("解析：" + explain);
        }

        // colorOptions and checkAnswer both read the current radio selection; checkAnswer
        // overwrites the model's Udata even with no selection, storing "" and correct false.
        colorOptions(pAnswer);
        checkAnswer(pAnswer);//记录所选答案及是否正确
        showPictures();
        showNote();
        updateCollectUi();
        // Auto-adding to the wrong-question bank runs in every mode except view mode 3.
        if (app.isAutoAddWrong() && mode != 3) {
            showWrongAdded();
        }
    }

    //显示笔记
    private void showNote() {
        ArrayList<Note> curNotes = model.getNoteList();
        // Only the first note is shown; with no notes, noteText keeps its earlier visibility and
        // text.
        if (curNotes != null && curNotes.size() != 0) {
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(curNotes.get(0).getContent());
        }
        updateVisibility(moreText);
    }

    //显示图片
    private void showPictures() {
        loadImages(model.getPictures(), explainImage1, explainImage2);
    }

    //显示答案已选择时调用
    public void showRecordedAnswer(String pAnswer) {
        AppLog.debug("in setAnswer pAnswer:" + currentIndex);
        answerLayout.setVisibility(View.VISIBLE);

        String Answer = model.getAnswer().trim();
        // Unlike showAnswer, this shows the raw letter and never calls checkAnswer, so the stored
        // Udata stays unchanged.
        answerText.setText("答案：" + Answer);

        String explain = model.getExplain();
        if (explain != null && !explain.equals("")) {
            explainText.setText("解析：" + explain);
        }
        // Must come before colorOptions, which reads the selection to choose between blue and red.
        selectAnswer(pAnswer);//设置选择的答案
        colorOptions(Answer);//将选择的答案以及正确答案分别突出显示
        showPictures();
        showNote();
        updateCollectUi();
    }

    public void addToErrorBank() {
        // The toast and label change whatever markWrongIfNew does, unlike removeFromErrorBank,
        // which updates only when clearWrongFlag returns true.
        markWrongIfNew(model, 3, currentIndex);
        showToast("已加入错题库");
        wrongDealText.setText("移出错题库");
    }

    public void removeFromErrorBank() {
        if (clearWrongFlag(model)) {
            showToast("已移出错题库");
            wrongDealText.setText("加入错题库");
        }
    }

    public void goToNext() {
        AppLog.debug("in judge fragment tonext:" + currentIndex);
        // The delay is getAutoNextSeconds times 1000 ms, e.g. 2 gives 2000 ms; the activity
        // travels in msg.obj, and 257 is the same code onStop removes.
        Message msg = new Message();
        msg.what = 257;
        msg.obj = getActivity();
        AppLog.debug("system 延时：" + app.getAutoNextSeconds());
        pubUi.sendMessageDelayed(msg, app.getAutoNextSeconds() * 1000);
    }

    private void toggleError() {
        // The two toggles exclude each other on screen: checking one removes the other, and
        // unchecking brings it back.
        setCollectFlag(model, errorToggle.isChecked(), 3, currentIndex);
        if (errorToggle.isChecked()) {
            hiddenToggle.setVisibility(View.GONE);
        } else {
            hiddenToggle.setVisibility(View.VISIBLE);
        }
    }

    private void toggleHidden() {
        setHiddenFlag(model, hiddenToggle.isChecked(), 3, currentIndex);
        if (hiddenToggle.isChecked()) {
            errorToggle.setVisibility(View.GONE);
        } else {
            errorToggle.setVisibility(View.VISIBLE);
        }
        ((PubUi) getActivity()).onSaveResult(hiddenToggle.isChecked());
    }

    //取消选择
    private void clearChoice() {
        AppLog.debug("in judgefragment clear ShitiColor:" + currentIndex);
        // Also resets both text colors, which colorOptions may have changed to blue or red.
        answerGroup.clearCheck();
        trueRadio.setTextColor(Color.BLACK);
        falseRadio.setTextColor(Color.BLACK);
    }

    //显示答案时给答案部分添加颜色
    private void colorOptions(String pAnswer) {
        // Only the correct option is colored: blue when the selected letter matches it, red when
        // the selection differs or is absent, e.g. answer B with A selected turns falseRadio red.
        // A wrongly selected option keeps its color.
        pAnswer = pAnswer.trim();
        String pSelAnswer = null, mRealOption = null;
        pSelAnswer = getSelectedAnswer();
        if (pSelAnswer != null) {//只有一个选项有选项被点击
            mRealOption = pSelAnswer;
        }
        if (pAnswer.equals(mRealOption)) {//如果恰好等于真实答案 颜色为默认蓝色
            if (pAnswer.contains("A")) {
                trueRadio.setTextColor(Color.BLUE);
            }
            if (pAnswer.contains("B")) {
                falseRadio.setTextColor(Color.BLUE);
            }
        } else {//否则标红
            if (pAnswer.contains("A")) {
                trueRadio.setTextColor(Color.RED);
            }
            if (pAnswer.contains("B")) {
                falseRadio.setTextColor(Color.RED);
            }
        }
    }

    private void selectAnswer(String pAnswer) {
        // null, "" or any value other than A and B selects nothing.
        if (pAnswer == null) return;

        if (pAnswer.equals("A")) {
            trueRadio.setChecked(true);
        }
        if (pAnswer.equals("B")) {
            falseRadio.setChecked(true);
        }
    }

    private void checkAnswer(String pAnswer) {//检验是否正确
        pAnswer = pAnswer.trim();
        String mySel = getSelectedAnswer();
        // No selection is stored as "", so after any call the Udata answer is non-null and the
        // auto-next listener stops grading this question.
        if (mySel == null) {
            mySel = "";
        }
        Udata mUdata = model.getuData();
        mUdata.setAnswer(mySel);
        if (mySel.equals(pAnswer)) {
            AppLog.debug("选择正确");
            mUdata.setCorrect(true);
        } else {
            AppLog.debug("选择错误");
            mUdata.setCorrect(false);
        }
    }

    public String getSelectedAnswer() {
        String selected = null;
        // Returns "A", "B" or null; the RadioGroup keeps at most one option checked.
        if (trueRadio.isChecked()) {
            selected = "A";
        }
        if (falseRadio.isChecked()) {
            selected = "B";
        }
        return selected;
    }

    private void updateCollectUi() {
        Collect mCollect = model.getCollect();
        // A missing Collect shows zero errors and the add label.
        if (mCollect == null) {
            wrongTimeText.setText("错误次数：0");
            wrongDealText.setText("加入错题库");
            return;
        }
        wrongTimeText.setText("错误次数：" + mCollect.getWrongNum());
        // IsWrong 0 means the question is not in the bank; any other value shows the remove label.
        if (mCollect.getIsWrong() == 0) {
            wrongDealText.setText("加入错题库");
        } else {
            wrongDealText.setText("移出错题库");
        }
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // One listener serves every clickable view and picks the action by view id.
            switch (view.getId()) {
                case R.id.bt_shijuan_answer://显示答案
                    // In mode 4 this button submits through the activity's onPrepare instead of
                    // revealing the answer.
                    if (mode == 4) {//交卷
                        PubUi mPubUi = (PubUi) getActivity();
                        mPubUi.onPrepare();
                        return;
                    }

                    showAnswer();
                    break;
                case R.id.bt_shijuan_tree://智能树
                    ((PubUi) getActivity()).onDataReady();
                    break;
                case R.id.bt_shijuan_note://笔记
                    openNote(model, currentIndex, 3);
                    break;
                case R.id.tb_shijuan_error://标记
                    toggleError();
                    break;
                case R.id.tg_shijuan_hidden://今后不再显示
                    toggleHidden();
                    break;
                case R.id.tv_jfg_more://更多笔记
                    openNetNote(currentIndex, 3);
                    break;
                case R.id.tv_jfg_wrongdeal://错题处理
                    Collect curCollect = model.getCollect();
                    // A missing Collect or IsWrong 0 adds the question to the bank; any other
                    // state removes it.
                    if (curCollect == null || curCollect.getIsWrong() == 0) {
                        addToErrorBank();
                    } else {
                        removeFromErrorBank();
                    }
                    break;
                case R.id.tv_jfg_feedback://反馈
                    // Without a network, the feedback link opens the login screen instead.
                    if (!isNetworkAvailable()) {
                        startActivityTo(LoginActivity.class);
                        return;
                    }
                    // Feedback receives classify 3 and the current number, the same pair
                    // getCurrentUdata records.
                    Bundle bundle = new Bundle();
                    bundle.putInt("classify", 3);
                    bundle.putInt("num", currentIndex);
                    startActivityWithBundle(FeedBackActivity.class, bundle);
                    break;
                case R.id.iv_jfg_explain1:
                    // Indices 0 and 1 match the order in which showPictures passes explainImage1
                    // and explainImage2 to loadImages.
                    browsePictures(model, 0);
                    break;
                case R.id.iv_jfg_explain2:
                    browsePictures(model, 1);
                    break;
            }
        }
    }

}
