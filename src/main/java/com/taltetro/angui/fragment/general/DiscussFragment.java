/*
 * Shows one question from the app-wide general list and lets the user reveal its answer, flag it,
 * hide it, and open notes or feedback for it. The host sets questionIndex (1-based) through
 * onItemSelected and the display mode through onItemChanged. onCreateView then reads both, takes
 * the model from AnguiApp and binds the views. Revealing the answer through showAnswer fills the
 * answer, explanation, pictures and first note, and also wipes the user's stored answer. On screen
 * only one of the two toggles is offered while either is checked, and each change is saved through
 * the inherited flag helpers, passing 5 and questionIndex.
 */
package com.taltetro.angui.fragment.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.util.AppLog;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.pub.PubFragment;
import com.taltetro.angui.pub.PubUi;
import com.taltetro.angui.ui.FeedBackActivity;
import com.taltetro.angui.ui.LoginActivity;

import java.util.ArrayList;

public class DiscussFragment extends PubFragment {
    private TextView questionText;
    private TextView answerText;
    private TextView explainText;
    private TextView moreText, noteText, feedbackText;
    private ImageView explainImage1, explainImage2;
    private ToggleButton errorToggle, hiddenToggle;
    private Button answerButton, treeButton, noteButton;
    private View rootView;
    private LinearLayout answerLayout;

    /**
     * questionIndex is 1-based, since the list lookup subtracts 1. For questionType, 3 shows the
     * answer at once and hides the answer button, and 4 only hides the button. Any other value
     * reveals the answer only when a stored user answer exists and the app's checked flag is off.
     */
    private int questionIndex = 1, questionType = 1;
    private AnguiApp app;
    private GeneralModel model = null;

    /**
     * One instance serves every clickable view and dispatches on view id, so a view wired in
     * bindClickListeners needs a matching case here or its taps do nothing.
     */
    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_shijuan_answer:
                    showAnswer();
                    break;
                case R.id.bt_shijuan_note:
                    openNote(model, questionIndex, 5);
                    break;
                case R.id.bt_shijuan_tree:
                    ((PubUi) getActivity()).onDataReady();
                    break;
                case R.id.tg_shijuan_hidden:
                    onHiddenToggle();
                    break;
                case R.id.tb_shijuan_error:
                    onErrorToggle();
                    break;
                case R.id.iv_dfg_explain1:
                    // The index passed tells browsePictures which of the two explanation images
                    // was tapped: 0 for the first, 1 for the second.
                    browsePictures(model, 0);
                    break;
                case R.id.iv_dfg_explain2:
                    browsePictures(model, 1);
                    break;
                case R.id.tv_dfg_more:
                    openNetNote(questionIndex, 5);
                    break;
                case R.id.tv_dfg_feedback:
                    // Without a network the user is sent to the login screen. With one,
                    // FeedBackActivity gets 5 under "classify" and the 1-based question number
                    // under "num".
                    if (!isNetworkAvailable()) {
                        startActivityTo(LoginActivity.class);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("classify", 5);
                        bundle.putInt("num", questionIndex);
                        startActivityWithBundle(FeedBackActivity.class, bundle);
                    }
                    break;
            }
        }
    }

    /**
     * Wipes the user's recorded answer and marks it not correct, so each call to showAnswer resets
     * any earlier attempt on this question.
     */
    private void resetAnswer(String answer) {
        answer = answer.trim();
        model.getuData().setAnswer("");
        model.getuData().setCorrect(false);
    }

    /**
     * Saves the hidden flag first, then hides the collect toggle while hidden is on so both cannot
     * be checked together. It then reports the new state to the host through onSaveResult.
     */
    private void onHiddenToggle() {
        setHiddenFlag(model, hiddenToggle.isChecked(), 5, questionIndex);
        if(hiddenToggle.isChecked()){
            errorToggle.setVisibility(View.GONE);
        } else {
            errorToggle.setVisibility(View.VISIBLE);
        }
        ((PubUi) getActivity()).onSaveResult(hiddenToggle.isChecked());
    }

    /**
     * Reapplies saved flags after binding. A collected question checks errorToggle and hides
     * hiddenToggle. Otherwise a hidden one checks hiddenToggle and hides errorToggle, so collect
     * wins if both are 1. With no Collect record nothing changes.
     */
    private void restoreToggleState() {
        Collect collect = model.getCollect();
        if (collect == null)
            return;
        if (collect.getIsCollect() == 1) {
            errorToggle.setChecked(true);
            hiddenToggle.setVisibility(View.GONE);
        } else if (collect.getM_nIsHidden() == 1) {
            hiddenToggle.setChecked(true);
            errorToggle.setVisibility(View.GONE);
        }
    }

    private void bindClickListeners() {
        ClickListener listener = new ClickListener();
        noteButton.setOnClickListener(listener);
        treeButton.setOnClickListener(listener);
        answerButton.setOnClickListener(listener);
        errorToggle.setOnClickListener(listener);
        hiddenToggle.setOnClickListener(listener);
        moreText.setOnClickListener(listener);
        feedbackText.setOnClickListener(listener);
        explainImage1.setOnClickListener(listener);
        explainImage2.setOnClickListener(listener);
    }

    /**
     * Reads element questionIndex - 1, so questionIndex 1 reads element 0. It also caches app,
     * which bindQuestion needs for the checked flag.
     */
    private void loadModel() {
        app = (AnguiApp) getActivity().getApplication();
        model = app.getGeneralListN().get(questionIndex - 1);
    }

    private void refreshQuestion() {
        bindQuestion(questionIndex - 1);
    }

    private void bindQuestion(int position) {
        questionText.setText(model.getQuestion());
        // Mode 3 goes through showAnswer, so the stored user answer is also cleared before the
        // answer button is removed.
        if (questionType == 3) {
            showAnswer();
            answerButton.setVisibility(View.GONE);
        } else if (questionType == 4) {
            answerButton.setVisibility(View.GONE);
        } else {
            // Uses showAnswerText rather than showAnswer, so an answer the user already gave is
            // displayed without being wiped.
            if (!app.getCheckedFlag() && model.getuData().getAnswer() != null) {
                showAnswerText(model.getuData().getAnswer());
            }
        }
        restoreToggleState();
    }

    private void findViews() {
        questionText = (TextView) rootView.findViewById(R.id.tv_dfg_shiti);
        answerText = (TextView) rootView.findViewById(R.id.tv_dfg_answer);
        explainText = (TextView) rootView.findViewById(R.id.tv_dfg_explain);
        feedbackText = (TextView) rootView.findViewById(R.id.tv_dfg_feedback);
        moreText = (TextView) rootView.findViewById(R.id.tv_dfg_more);
        explainImage1 = (ImageView) rootView.findViewById(R.id.iv_dfg_explain1);
        explainImage2 = (ImageView) rootView.findViewById(R.id.iv_dfg_explain2);
        answerLayout = (LinearLayout) rootView.findViewById(R.id.ll_dfg_answer);
        noteText = (TextView) rootView.findViewById(R.id.tv_dfg_note);

        answerButton = (Button) rootView.findViewById(R.id.bt_shijuan_answer);
        treeButton = (Button) rootView.findViewById(R.id.bt_shijuan_tree);
        noteButton = (Button) rootView.findViewById(R.id.bt_shijuan_note);
        errorToggle = (ToggleButton) rootView.findViewById(R.id.tb_shijuan_error);
        hiddenToggle = (ToggleButton) rootView.findViewById(R.id.tg_shijuan_hidden);
    }

    /**
     * Only the first note's content is shown. A null or empty list leaves noteText as it was,
     * while moreText is passed to updateVisibility in either case.
     */
    private void showNote() {
        ArrayList<Note> notes = model.getNoteList();
        if (notes != null && notes.size() != 0) {
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(notes.get(0).getContent());
        }
        updateVisibility(moreText);
    }

    private void showPictures() {
        loadImages(model.getPictures(), explainImage1, explainImage2);
    }

    /**
     * Mirrors onHiddenToggle for the collect flag, but the host is not notified.
     */
    private void onErrorToggle() {
        setCollectFlag(model, errorToggle.isChecked(), 5, questionIndex);
        if(errorToggle.isChecked()){
            hiddenToggle.setVisibility(View.GONE);
        } else {
            hiddenToggle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (loading) {
            loading = false;
        }
    }

    /**
     * -1 falls back to the first question. The model is read only in onCreateView, so a new index
     * takes effect when the view is next created.
     */
    @Override
    public void onItemSelected(int index) {
        if (index == -1) {
            questionIndex = 1;
        } else {
            questionIndex = index;
        }
    }

    @Override
    public void onItemChanged(int index) {
        questionType = index;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a result with request code 3001 and RESULT_OK, the note line is redrawn from the
        // model's current note list.
        if(requestCode == 3001 && resultCode == Activity.RESULT_OK){
            showNote();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discuss, container, false);
        // The loading flag stays set until onStart clears it.
        loading = true;
        AppLog.debug("in jf onCreateView");
        findViews();
        // This must run after findViews and before refreshQuestion, since bindQuestion reads model
        // and app.
        loadModel();
        bindClickListeners();
        refreshQuestion();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every view, app and model reference is dropped so none outlives the fragment.
        questionText = null;
        answerText = null;
        explainText = null;
        feedbackText = null;
        moreText = null;
        explainImage1 = null;
        explainImage2 = null;
        answerLayout = null;
        noteText = null;
        answerButton = null;
        treeButton = null;
        noteButton = null;
        errorToggle = null;
        hiddenToggle = null;
        rootView = null;
        app = null;
        model = null;
    }

    /**
     * Opens the answer panel with the trimmed answer behind a label. The explanation is set only
     * when it is non-empty, otherwise explainText keeps its earlier text. Then it clears the
     * user's answer and loads the pictures and note.
     */
    public void showAnswer() {
        answerLayout.setVisibility(View.VISIBLE);
        String answer = model.getAnswer().trim();
        answerText.setTextColor(getResources().getColor(R.color.colorPrimary));
        answerText.setText("答案：" + answer);
        String explain = model.getExplain();
        if (explain != null && !explain.equals("")) {
            explainText.setText("解析：" + explain);
        }
        resetAnswer(answer);
        showPictures();
        showNote();
    }

    /**
     * Shows the same panel as showAnswer but never calls resetAnswer, so the user's stored answer
     * and correctness stay as they were.
     */
    public void showAnswerText(String _answer) {
        answerLayout.setVisibility(View.VISIBLE);
        String answer = model.getAnswer().trim();
        answerText.setTextColor(getResources().getColor(R.color.colorPrimary));
        answerText.setText("答案：" + answer);
        String explain = model.getExplain();
        if (explain != null && !explain.equals("")) {
            explainText.setText("解析：" + explain);
        }
        showPictures();
        showNote();
    }

}
