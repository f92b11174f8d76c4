/*
 * Shows one fill-in-the-blank question taken from the application's shared question list and lets
 * the user reveal the answer, read and add notes, send feedback, view explanation pictures, and
 * mark the question as collected or hidden. The host sets the 1-based questionIndex and the
 * questionType through onItemSelected and onItemChanged. onCreateView then binds the views, takes
 * the model from AnguiApp, attaches one ClickHandler to every control and renders the question.
 * The collect and hidden toggles exclude each other on screen: checking one hides the other.
 * Inherited helpers such as setHiddenFlag, setCollectFlag, openNote and openNetNote are passed 4
 * together with the question index.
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
import java.util.List;

/***
 * 空题碎片
 */
public class BlankFragment extends PubFragment {
    private TextView questionText;
    private TextView answerText;
    private TextView explainText;
    private TextView feedbackText;
    private TextView moreText;
    private ImageView explainImage1;
    private ImageView explainImage2;
    private LinearLayout answerLayout;
    private TextView noteText;
    private Button treeButton;
    private Button answerButton;
    private Button noteButton;
    private ToggleButton errorToggle, hiddenToggle;
    private View rootView;
    private AnguiApp app;
    /**
     * The index is 1-based: loadModel and refreshQuestion subtract 1 from it.
     */
    private int questionIndex = 1;
    /**
     * The value 3 reveals the answer at once, 4 only hides the answer button, and any other value
     * may restore a saved answer.
     */
    private int questionType = 1;
    private GeneralModel model = null;

    /**
     * Clears the user answer and correct flag held in the model's uData. showAnswer calls it after
     * revealing the reference answer.
     */
    private void resetAnswer(String answer) {
        answer.trim();
        model.getuData().setAnswer("");
        model.getuData().setCorrect(false);
    }

    /**
     * Saves the hidden flag, hides the collect toggle while hidden is checked, and reports the
     * checked state to the host. The host activity must implement PubUi, or the cast throws
     * ClassCastException.
     */
    private void onHiddenToggled() {
        setHiddenFlag(model, hiddenToggle.isChecked(), 4, questionIndex);
        if (hiddenToggle.isChecked()) {
            errorToggle.setVisibility(View.GONE);
        } else {
            errorToggle.setVisibility(View.VISIBLE);
        }
        ((PubUi) getActivity()).onSaveResult(hiddenToggle.isChecked());
    }

    /**
     * Index 1 maps to element 0. An index larger than the list size throws
     * IndexOutOfBoundsException. The fragment must be attached, because getActivity() is used.
     */
    private void loadModel() {
        app = (AnguiApp) getActivity().getApplication();
        List questions = app.getGeneralListM();
        model = (GeneralModel) questions.get(questionIndex - 1);
    }

    /**
     * One handler serves all nine views and chooses its action by view id.
     */
    private void bindListeners() {
        ClickHandler clickHandler = new ClickHandler();
        noteButton.setOnClickListener(clickHandler);
        treeButton.setOnClickListener(clickHandler);
        answerButton.setOnClickListener(clickHandler);
        errorToggle.setOnClickListener(clickHandler);
        hiddenToggle.setOnClickListener(clickHandler);
        moreText.setOnClickListener(clickHandler);
        feedbackText.setOnClickListener(clickHandler);
        explainImage1.setOnClickListener(clickHandler);
        explainImage2.setOnClickListener(clickHandler);
    }

    /**
     * Each id must exist in the fragment_discuss layout; a missing one leaves its field null.
     */
    private void bindViews() {
        questionText = (TextView) rootView.findViewById(R.id.tv_dfg_shiti);
        answerText = (TextView) rootView.findViewById(R.id.tv_dfg_answer);
        explainText = (TextView) rootView.findViewById(R.id.tv_dfg_explain);
        feedbackText = (TextView) rootView.findViewById(R.id.tv_dfg_feedback);
        moreText = (TextView) rootView.findViewById(R.id.tv_dfg_more);
        explainImage1 = (ImageView) rootView.findViewById(R.id.iv_dfg_explain1);
        explainImage2 = (ImageView) rootView.findViewById(R.id.iv_dfg_explain2);
        answerLayout = (LinearLayout) rootView.findViewById(R.id.ll_dfg_answer);
        noteText = (TextView) rootView.findViewById(R.id.tv_dfg_note);
        answerButton = (Button) rootView
                .findViewById(R.id.bt_shijuan_answer);
        treeButton = (Button) rootView.findViewById(R.id.bt_shijuan_tree);
        noteButton = (Button) rootView.findViewById(R.id.bt_shijuan_note);
        errorToggle = (ToggleButton) rootView
                .findViewById(R.id.tb_shijuan_error);
        hiddenToggle = (ToggleButton) rootView
                .findViewById(R.id.tg_shijuan_hidden);
    }

    /**
     * Mirrors onHiddenToggled for the collect flag, but does not notify the host.
     */
    private void onErrorToggled() {
        setCollectFlag(model, errorToggle.isChecked(), 4, questionIndex);
        if (errorToggle.isChecked()) {
            hiddenToggle.setVisibility(View.GONE);
        } else {
            hiddenToggle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no Collect record, the toggles keep their defaults. Collect wins over hidden: if both
     * getIsCollect() and getM_nIsHidden() return 1, only the collect toggle is checked and the
     * hidden toggle is removed.
     */
    private void applyCollectState() {
        Collect c = model.getCollect();
        if (c == null)
            return;
        if (c.getIsCollect() == 1) {
            errorToggle.setChecked(true);
            hiddenToggle.setVisibility(View.GONE);
        } else if (c.getM_nIsHidden() == 1) {
            hiddenToggle.setChecked(true);
            errorToggle.setVisibility(View.GONE);
        }

    }

    /**
     * Only the first note's content is shown; the more link's visibility is updated either way.
     */
    private void showNotes() {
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Renders the notes again when an activity started with request code 3001 returns
        // RESULT_OK.
        if (requestCode == 3001 && resultCode == Activity.RESULT_OK) {
            showNotes();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemSelected(int index) {
        // -1 selects the first question.
        if (index == -1) {
            questionIndex = 1;
        } else {
            this.questionIndex = index;
        }
    }

    @Override
    public void onItemChanged(int type) {
        this.questionType = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_discuss, container,
                false);
        AppLog.debug("in bf onCreateView");
        // The loading flag stays set until onStart clears it.
        loading = true;
        bindViews();
        loadModel();
        bindListeners();
        refreshQuestion();
        return rootView;

    }

    /**
     * 显示题目
     */
    private void bindQuestion(int pos) {
        //设置题目
        questionText.setText(model.getQuestion());
        // For example, type 3 shows the answer and removes the button. Type 4 only removes the
        // button, leaving the answer hidden.
        if (questionType == 3) {
            showAnswer();
            answerButton.setVisibility(View.GONE);
        } else if (questionType == 4) {
            answerButton.setVisibility(View.GONE);
        } else {
            // A saved answer is shown only when the app's checked flag is false and uData holds a
            // non-null answer.
            if (!app.getCheckedFlag() && model.getuData().getAnswer() != null) {
                showSavedAnswer(model.getuData().getAnswer());
            }
        }

        applyCollectState();

    }

    /**
     * The answer is trimmed before display, and the explanation line is set only when it is
     * non-empty. This also clears the stored user answer, which showSavedAnswer does not.
     */
    public void showAnswer() {
        answerLayout.setVisibility(View.VISIBLE);
        String save = model.getAnswer().trim();
        answerText.setTextColor(getResources().getColor(R.color.colorPrimary));
        answerText.setText("答案：" + save);
        String explain = model.getExplain();
        if (explain != null && !explain.equals("")) {
            explainText.setText("解析：" + explain);
        }
        resetAnswer(save);
        showPictures();
        showNotes();
    }

    /**
     * Renders the same answer, explanation, pictures and notes as showAnswer but leaves uData
     * unchanged.
     */
    public void showSavedAnswer(String answer) {
        answerLayout.setVisibility(View.VISIBLE);
        String save = model.getAnswer().trim();
        answerText.setTextColor(getResources().getColor(R.color.colorPrimary));
        answerText.setText("答案：" + save);
        String explain = model.getExplain();
        if (explain != null && !explain.equals("")) {
            explainText.setText("解析：" + explain);
        }
        showPictures();
        showNotes();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The loading flag set in onCreateView is cleared on the first start after it.
        if (loading) {
            loading = false;
        }
    }

    /**
     * 刷新问题显示
     */
    private void refreshQuestion() {
        // Converts the 1-based index to the 0-based position.
        bindQuestion(questionIndex - 1);
    }

    private class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_dfg_more:
                    openNetNote(questionIndex, 4);
                    break;
                case R.id.tv_dfg_feedback:
                    // Without a network connection the feedback link opens LoginActivity instead
                    // of the feedback screen.
                    if (!isNetworkAvailable()) {
                        startActivityTo(LoginActivity.class);
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // FeedBackActivity receives the classify value 4 and the current question
                    // index as num.
                    bundle.putInt("classify", 4);
                    bundle.putInt("num", questionIndex);
                    startActivityWithBundle(FeedBackActivity.class, bundle);
                    break;
                case R.id.tg_shijuan_hidden:
                    onHiddenToggled();
                    break;
                case R.id.tb_shijuan_error:
                    onErrorToggled();
                    break;
                case R.id.bt_shijuan_note:
                    openNote(model, questionIndex, 4);
                    break;
                case R.id.bt_shijuan_tree:
                    ((PubUi) getActivity()).onDataReady();
                    break;
                case R.id.bt_shijuan_answer:
                    showAnswer();
                    break;
                case R.id.iv_dfg_explain1:
                    // The two explanation images open the picture browser at positions 0 and 1.
                    browsePictures(model, 0);
                    break;
                case R.id.iv_dfg_explain2:
                    browsePictures(model, 1);
                    break;
            }
        }
    }


    /**
     * Drops every view reference along with the app and model, so nothing may use them after this
     * runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        questionText = null;
        answerText = null;
        explainText = null;
        feedbackText = null;
        moreText = null;
        explainImage1 = null;
        explainImage2 = null;
        answerLayout = null;
        noteText = null;
        treeButton = null;
        answerButton = null;
        noteButton = null;
        errorToggle = null;
        hiddenToggle = null;
        rootView = null;
        app = null;
        model = null;
    }
}
