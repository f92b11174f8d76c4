/*
 * Shows one single-choice question taken from the application's shared general list and handles
 * answering it, revealing the answer and managing its notes, wrong-book, collect and hidden flags.
 * The host has to call onItemSelected, onItemChanged, setCurrentUdata and setRandAdapter before
 * onCreateView, because that method loads the model at modelId and binds it using mode, userData
 * and randAdapter. The inherited loading flag is raised while views are bound and cleared in
 * onStart, so options checked during binding never trigger auto-advance. After a correct pick,
 * scheduleNext posts a delayed message 257 to pubUi, and onStop removes any that is still pending.
 */
package com.taltetro.angui.fragment.general;

import android.app.Activity;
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

import app.util.AppLog;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.Randadapter;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.angui.pub.PubFragment;
import com.taltetro.angui.pub.PubUi;
import com.taltetro.angui.ui.FeedBackActivity;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.mystudiolib.httpbase.ServerUrls;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

/**
 * 单选题组件
 */

public class SingleFragment extends PubFragment
{
    private View rootView = null;
    private RadioButton optionA;
    private RadioButton optionB;
    private RadioButton optionC;
    private RadioButton optionD;
    private RadioButton optionE;
    private RadioButton optionF;
    private RadioGroup answerGroup; // 选项的组
    private Button answerButton;
    private Button treeButton;
    private Button noteButton;
    private TextView questionText; // 问题
    private ImageView questionImage;   // 问题图片
    private TextView answerText;
    private TextView explainText;
    private ImageView explainImage1;
    private ImageView explainImage2;
    private TextView feedbackText;
    private TextView wrongTimesText;
    private TextView wrongDealText;
    private TextView noteText;
    private TextView moreText;
    private ToggleButton errorToggle;
    private ToggleButton hiddenToggle;
    private LinearLayout answerLayout;

    private AnguiApp app;
    /**
     * One-based position of the question in app.getGeneralListD(); loadModel reads index modelId -
     * 1.
     */
    private int modelId = 1;
    /**
     * Chooses how bindQuestion, showAnswer and the listeners behave; the code checks for values 1,
     * 3, 4 and 5 and handles any other value like mode 1.
     */
    private int mode = 1; // 默认是模式1
    private GeneralModel model = null;
    /**
     * Stays 1 in this class and is passed along with modelId to notes, feedback and the collect
     * and wrong flags.
     */
    private int classify = 1;

    /**
     * Set by setCurrentUdata; bindQuestion reads it only in mode 5, where a non-null answer is
     * shown in place of the correct one.
     */
    private Udata userData = null;
    //for 随机模式
    private Randadapter randAdapter = null;

    /**
     * One listener is shared by the buttons, toggles, text links and explanation images, and
     * dispatches on the clicked view id.
     */
    private class ButtonClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.bt_shijuan_answer:
                // In mode 4 the answer button is relabelled in bindQuestion and hands control to
                // the host through onPrepare instead of revealing the answer. The cast needs the
                // host activity to implement PubUi, otherwise it throws ClassCastException.
                if (mode == 4)
                {
                    PubUi ui = (PubUi) getActivity();
                    ui.onPrepare();
                }
                else
                {
                    showAnswer();
                }

                break;
            case R.id.bt_shijuan_note:
                openNote(model, modelId, classify);
                break;
            case R.id.bt_shijuan_tree:
                PubUi ui = (PubUi) getActivity();
                ui.onDataReady();
                break;
            case R.id.tb_shijuan_error:
                toggleError();
                break;
            case R.id.tg_shijuan_hidden:
                toggleHidden();
                break;
            case R.id.iv_sfg_explain1:
                // Indices 0 and 1 match the two explanation image views that loadImages fills in
                // showPictures.
                browsePictures(model, 0);
                break;
            case R.id.iv_sfg_explain2:
                browsePictures(model, 1);
                break;
            case R.id.tv_sfg_feedback:
            {
                // Feedback needs the network; when isNetworkAvailable is false the user is sent to
                // LoginActivity and no feedback screen opens.
                if (!isNetworkAvailable())
                {
                    startActivityTo(LoginActivity.class);
                    return;
                }

                // FeedBackActivity gets the question key as "classify" and "num", the same pair
                // used for the collect calls.
                Bundle args = new Bundle();
                args.putInt("classify", classify);
                args.putInt("num", modelId);
                startActivityWithBundle(FeedBackActivity.class, args);
            }
            break;
            case R.id.tv_sfg_wrongdeal:
            {
                Collect c = model.getCollect();
                // With no Collect record, or one whose isWrong is 0, the question is added to the
                // wrong book; any other isWrong value removes it.
                if (c == null || c.getIsWrong() == 0)
                {
                    addToWrongBook();
                }
                else
                {
                    removeFromWrongBook();
                }
            }
            break;
            case R.id.tv_sfg_more:
            {
                openNetNote(modelId, classify);
            }
            break;
            default:
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // loading stays true until onStart, so checkOption calls made by bindQuestion reach
        // onCheckedChanged but return without recording or advancing.
        AppLog.debug("in single fragment onCreateView:" + modelId);
        rootView = inflater.inflate(R.layout.fragment_single, container, false);
        loading = true;
        initViews();

        // Order matters: loadModel must set model before bindQuestion reads it, and listeners are
        // bound last so binding itself fires no click handling.
        loadModel();
        bindQuestion();

        bindListeners();
        return rootView;
    }

    private void initViews()
    {
        answerGroup = (RadioGroup) rootView.findViewById(R.id.rg_sfg);

        optionA = (RadioButton) rootView.findViewById(R.id.rd_sela);
        optionB = (RadioButton) rootView.findViewById(R.id.rd_selb);
        optionC = (RadioButton) rootView.findViewById(R.id.rd_selc);
        optionD = (RadioButton) rootView.findViewById(R.id.rd_seld);
        optionE = (RadioButton) rootView.findViewById(R.id.rd_sele);
        optionF = (RadioButton) rootView.findViewById(R.id.rd_self);

        questionText = (TextView) rootView.findViewById(R.id.tv_sfg_shiti);
        questionImage = (ImageView) rootView.findViewById(R.id.iv_sfg_shiti);

        answerText = (TextView) rootView.findViewById(R.id.tv_sfg_answer);
        explainText = (TextView) rootView.findViewById(R.id.tv_sfg_explain);

        feedbackText = (TextView) rootView.findViewById(R.id.tv_sfg_feedback);
        wrongDealText = (TextView) rootView.findViewById(R.id.tv_sfg_wrongdeal);
        wrongTimesText = (TextView) rootView.findViewById(R.id.tv_sfg_wrongtime);

        moreText = (TextView) rootView.findViewById(R.id.tv_sfg_more);
        explainImage1 = (ImageView) rootView.findViewById(R.id.iv_sfg_explain1);
        explainImage2 = (ImageView) rootView.findViewById(R.id.iv_sfg_explain2);

        answerLayout = (LinearLayout) rootView.findViewById(R.id.ll_sfg_answer);

        noteText = (TextView) rootView.findViewById(R.id.tv_sfg_note);

        answerButton = (Button) rootView.findViewById(R.id.bt_shijuan_answer);
        treeButton = (Button) rootView.findViewById(R.id.bt_shijuan_tree);
        noteButton = (Button) rootView.findViewById(R.id.bt_shijuan_note);

        errorToggle = (ToggleButton) rootView.findViewById(R.id.tb_shijuan_error);
        hiddenToggle = (ToggleButton) rootView.findViewById(R.id.tg_shijuan_hidden);

    }

    /**
     * Reads the shared list from the application object; modelId 5 gives get(4), and a modelId
     * outside 1..size makes get throw IndexOutOfBoundsException.
     */
    private void loadModel()
    {
        app = (AnguiApp) getContext().getApplicationContext();

        model = app.getGeneralListD().get(modelId - 1);

    }

    private void bindQuestion()
    {

        String question = model.getQuestion().trim();
        // The question string holds text and an optional image path separated by "@". For "What is
        // shown?@img/q1.png", arr[0] is the displayed text and the image loads from
        // ServerUrls.publicUrl + "img/q1.png". Without "@" there is one part and no image, and
        // since split drops trailing empty strings, "Question@" also gives one part.
        String[] arr = question.split("@");
        questionText.setText(arr[0]);

        if (arr.length == 2)
        {
            if (!arr[1].equals(""))
            {
                questionImage.setVisibility(View.VISIBLE);
                String url = ServerUrls.publicUrl + arr[1];
                RequestCreator creator = Picasso.with(getContext()).load(url);
                // RGB_565 stores two bytes per pixel with no alpha, half of ARGB_8888, and the
                // placeholder is shown until Picasso finishes loading.
                creator.config(Bitmap.Config.RGB_565);
                creator.placeholder(R.drawable.ic_default_adimage);
                creator.into(questionImage);
            }
        }

        // Modes 4 and 5 take option texts from randAdapter when one is set; otherwise the options
        // come from the model. Options A to C are always shown, and D to F are set to GONE when
        // their text is null or empty, so they take no space.
        if ((mode == 4 || mode == 5) && randAdapter != null)
        {
            optionA.setText("A." + randAdapter.getstrA());
            optionB.setText("B." + randAdapter.getstrB());
            optionC.setText("C." + randAdapter.getstrC());

            if (randAdapter.getstrD() == null || randAdapter.getstrD().equals(""))
            {
                optionD.setVisibility(View.GONE);
            }
            else
            {
                optionD.setVisibility(View.VISIBLE);
                optionD.setText("D." + randAdapter.getstrD());
            }
            if (randAdapter.getstrE() == null || randAdapter.getstrE().equals(""))
            {
                optionE.setVisibility(View.GONE);
            }
            else
            {
                optionE.setVisibility(View.VISIBLE);
                optionE.setText("E." + randAdapter.getstrE());
            }
            if (randAdapter.getstrF() == null || randAdapter.getstrF().equals(""))
            {
                optionF.setVisibility(View.GONE);
            }
            else
            {
                optionF.setVisibility(View.VISIBLE);
                optionF.setText("F." + randAdapter.getstrF());
            }
        }
        else
        {
            optionA.setText("A." + model.getOptionA());
            optionB.setText("B." + model.getOptionB());
            optionC.setText("C." + model.getOptionC());
            if (model.getOptionD() == null || model.getOptionD().equals(""))
            {
                optionD.setVisibility(View.GONE);
            }
            else
            {
                optionD.setVisibility(View.VISIBLE);
                optionD.setText("D." + model.getOptionD());
            }
            if (model.getOptionE() == null || model.getOptionE().equals(""))
            {
                optionE.setVisibility(View.GONE);
            }
            else
            {
                optionE.setVisibility(View.VISIBLE);
                optionE.setText("E." + model.getOptionE());
            }
            if (model.getOptionF() == null || model.getOptionF().equals(""))
            {
                optionF.setVisibility(View.GONE);
            }
            else
            {
                optionF.setVisibility(View.VISIBLE);
                optionF.setText("F." + model.getOptionF());
            }

        }

        // Mode 3 reveals the answer at once with no way to answer. Mode 4 gives the answer button
        // the submit label and hides the note button and both toggles. Mode 5 replays userData's
        // answer, or shows the correct answer if there is none. Other modes restore an earlier
        // answer kept in the model's uData, or start with every option cleared and black.
        if (mode == 3)
        {
            showAnswer();
            answerButton.setVisibility(View.GONE);
        }
        else if (mode == 4)
        {
            answerButton.setText("交卷");
            noteButton.setVisibility(View.GONE);
            errorToggle.setVisibility(View.GONE);
            hiddenToggle.setVisibility(View.GONE);
        }
        else if (mode == 5)
        {
            answerButton.setVisibility(View.GONE);
            if (userData != null && userData.getAnswer() != null)
            {
                showUserAnswer(userData.getAnswer());
            }
            else
            {
                showAnswer();
            }
        }
        else
        {
            if (model.getuData().getAnswer() != null)
            {
                showUserAnswer(model.getuData().getAnswer());
            }
            else
            {
                clearSelection();
            }
        }
        // 恢复收藏和隐藏开关的状态
        restoreCollectState();

    }


    private void showPictures()
    {
        loadImages(model.getPictures(), explainImage1, explainImage2);
    }

    /**
     * Colours only the option for the correct answer: blue when the checked option matches it,
     * otherwise red, and the user's wrong pick keeps its colour. For answer "B" with B checked, B
     * turns blue; with C checked, B turns red. Only the first letter found, tested in order A to
     * F, is coloured.
     */
    private void highlightOption(String answer)
    {

        final String k = answer.trim();
        int id = answerGroup.getCheckedRadioButtonId();
        String sel = optionLetter(id);
        int color = Color.RED;
        // id is -1 when nothing is checked, and optionLetter returns null for it, so an unanswered
        // question always gets red.
        if ((sel != null && sel.equals(k)) && id != -1)
        {
            color = Color.BLUE;
        }

        if (k.contains("A"))
        {
            optionA.setTextColor(color);
        }
        else if (k.contains("B"))
        {
            optionB.setTextColor(color);
        }
        else if (k.contains("C"))
        {
            optionC.setTextColor(color);
        }
        else if (k.contains("D"))
        {
            optionD.setTextColor(color);
        }
        else if (k.contains("E"))
        {
            optionE.setTextColor(color);
        }
        else if (k.contains("F"))
        {
            optionF.setTextColor(color);
        }
    }


    /**
     * clearCheck fires onCheckedChanged with NO_ID, which that listener ignores.
     */
    private void clearSelection()
    {

        answerGroup.clearCheck();

        optionA.setTextColor(Color.BLACK);
        optionB.setTextColor(Color.BLACK);
        optionC.setTextColor(Color.BLACK);
        optionD.setTextColor(Color.BLACK);
        optionE.setTextColor(Color.BLACK);
        optionF.setTextColor(Color.BLACK);
    }

    /**
     * Stores the checked letter in the model's uData and marks it correct only on an exact match
     * with the trimmed answer. With nothing checked the stored answer is "" and correct is false.
     * Because showAnswer calls this, a revealed question always has a non-null uData answer.
     */
    private void recordAnswer(String k)
    {
        final String answer = k.trim();
        int id = answerGroup.getCheckedRadioButtonId();
        String sel = optionLetter(id);
        if (sel == null)
            sel = "";
        model.getuData().setAnswer(sel);
        if (sel.equals(answer))
        {
            model.getuData().setCorrect(true);
        }
        else
        {
            model.getuData().setCorrect(false);
        }

    }

    private void bindListeners()
    {
        ButtonClickListener listener = new ButtonClickListener();
        noteButton.setOnClickListener(listener);
        treeButton.setOnClickListener(listener);

        answerButton.setOnClickListener(listener);
        errorToggle.setOnClickListener(listener);
        hiddenToggle.setOnClickListener(listener);
        moreText.setOnClickListener(listener);
        feedbackText.setOnClickListener(listener);

        wrongDealText.setOnClickListener(listener);

        explainImage1.setOnClickListener(listener);
        explainImage2.setOnClickListener(listener);

        // Auto-advance runs only when app.isAutoNext() is on, in modes 1 and 4, for a real check
        // rather than a clear.
        answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if (app.isAutoNext() && (mode == 1 || mode == 4) && checkedId != RadioGroup.NO_ID)
                {
                    // Skips checks made while views are bound in onCreateView.
                    if (loading)
                        return;

                    // Only the first pick counts: once uData holds an answer, later changes of the
                    // checked option are not recorded and do not advance.
                    if (model.getuData().getAnswer() != null)
                        return;
                    if (mode == 4)
                    {
                        // Mode 4 records the pick against the random answer when randAdapter is
                        // set, then advances without revealing anything, whether or not the pick
                        // is right.
                        recordAnswer(randAdapter != null ? randAdapter.getstrAnswer() : model.getAnswer().trim());
                        scheduleNext();
                    }
                    else
                    {

                        String k = optionLetter(checkedId);
                        // Mode 1 reveals the answer, which also records the pick, and advances
                        // only if the pick is correct; a wrong pick stays on screen with its
                        // answer shown.
                        showAnswer();
                        final String answer = model.getAnswer().trim();
                        if (k != null && answer.equals(k))
                        {
                            AppLog.info("single fragment RadioGroup onClicked:" + modelId);
                            scheduleNext();
                        }

                    }

                }
            }
        });
    }

    /**
     * Keeps the collect and hidden toggles mutually exclusive: while the collect toggle is
     * checked, the hidden toggle is removed from view.
     */
    private void toggleError()
    {
        AppLog.debug("class:" + classify + "--modelId:" + modelId);
        setCollectFlag(model, errorToggle.isChecked(), classify, modelId);

        if (errorToggle.isChecked() == true)
        {
            hiddenToggle.setVisibility(View.GONE);
        }
        else
        {
            hiddenToggle.setVisibility(View.VISIBLE);
        }

    }

    private void toggleHidden()
    {
        AppLog.debug("class:" + classify + "--modelId:" + modelId);
        // Persists the hidden flag before hiding the other toggle, then reports the new state to
        // the host through onSaveResult.
        setHiddenFlag(model, hiddenToggle.isChecked(), classify, modelId);


        if (hiddenToggle.isChecked() == true)
        {
            errorToggle.setVisibility(View.GONE);
        }
        else
        {
            errorToggle.setVisibility(View.VISIBLE);
        }

        PubUi ui = (PubUi) getActivity();
        ui.onSaveResult(hiddenToggle.isChecked());
    }

    /**
     * Reveals the answer panel, colours the correct option, records the user's pick, then fills
     * pictures, note and wrong-book info. Highlighting runs before recording, so both read the
     * same checked id.
     */
    public void showAnswer()
    {
        answerLayout.setVisibility(View.VISIBLE);

        String answer = null;
        if ((mode == 4 || mode == 5) && randAdapter != null)
        {
            answer = randAdapter.getstrAnswer();
        }
        else
        {
            answer = model.getAnswer();
        }
        answerText.setText("答案：" + answer);
        //显示说明
        String explain = model.getExplain();
        if (explain != null && !explain.equals(""))
        {
            explainText.setText("解析：" + explain);
        }
        this.highlightOption(answer);
        recordAnswer(answer);
        //显示图片
        showPictures();
        //显示笔记
        showNote();
        //显示错误
        updateWrongInfo();

        // When auto-add is on, every reveal outside mode 3 goes through markWrong, and the labels
        // change only if that call returns true.
        if(app.isAutoAddWrong()&&mode!=3)
        {
            showWrongBookStatus();
        }
    }

    /**
     * Replays a stored answer: checkOption checks the user's letter first, so highlightOption then
     * sees it and colours the correct option blue or red. Unlike showAnswer, it does not record
     * the answer again or touch the wrong book.
     */
    public void showUserAnswer(String userAnswer)
    {
        answerLayout.setVisibility(View.VISIBLE);
        String realAnswer = null;
        if ((mode == 4 || mode == 5) && randAdapter != null)
        {
            realAnswer = randAdapter.getstrAnswer();
        }
        else
        {
            realAnswer = model.getAnswer();
        }

        answerText.setText("答案：" + realAnswer);

        String explain = model.getExplain();
        if (explain != null && !explain.equals(""))
        {
            explainText.setText("解析：" + explain);
        }
        this.checkOption(userAnswer);
        highlightOption(realAnswer);
        //显示图片
        showPictures();
        //显示笔记
        showNote();
        //显示错误
        updateWrongInfo();
    }

    /**
     * Needs an exact single letter; null or any other string leaves the checked state unchanged.
     */
    private void checkOption(String opt)
    {
        if (opt == null)
            return;
        if (opt.equals("A"))
            optionA.setChecked(true);
        if (opt.equals("B"))
            optionB.setChecked(true);
        if (opt.equals("C"))
            optionC.setChecked(true);
        if (opt.equals("D"))
            optionD.setChecked(true);
        if (opt.equals("E"))
            optionE.setChecked(true);
        if (opt.equals("F"))
            optionF.setChecked(true);
    }

    /**
     * Only the first note's content is shown; with a null or empty list noteText keeps whatever
     * visibility it had.
     */
    private void showNote()
    {

        ArrayList<Note> list = model.getNoteList();
        if (list != null && list.size() != 0)
        {
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(list.get(0).getContent());
        }
        updateVisibility(moreText);
    }

    // 自动加入错题库成功后更新提示
    private void showWrongBookStatus()
    {
        // The toast and labels change only when markWrong returns true; the wrong count is read
        // from the model's Collect after that call.
        if (markWrong(model, classify, modelId))
        {
            Collect c = model.getCollect();
            showToast("已加入错题库");
            wrongDealText.setText("移出错题库");
            wrongTimesText.setText("错误次数:" + c.getWrongNum());
        }
    }

    /**
     * Labels change after markWrongIfNew however it turns out, unlike removeFromWrongBook, which
     * depends on clearWrongFlag returning true.
     */
    public void addToWrongBook()
    {
        markWrongIfNew(model,classify,modelId);
        showToast("已加入错题库");
        wrongDealText.setText("移出错题库");
    }

    public void removeFromWrongBook()
    {
        if(clearWrongFlag(model))
        {
            showToast("已移出错题库");
            wrongDealText.setText("加入错题库");
        }
    }


    /**
     * A missing Collect record is shown as zero errors with the add label.
     */
    private void updateWrongInfo()
    {
        Collect c = model.getCollect();
        if (c == null)
        {
            wrongTimesText.setText("错误次数：0");
            wrongDealText.setText("加入错题库");
        }
        else
        {
            wrongTimesText.setText("错误次数：" + c.getWrongNum());
            if (c.getIsWrong() == 0)
            {
                wrongDealText.setText("加入错题库");
            }
            else
            {
                wrongDealText.setText("移出错题库");
            }
        }
    }


    /**
     * A question both collected and hidden shows only the collected state, since isCollect is
     * tested first; with no Collect record both toggles keep their layout defaults.
     */
    private void restoreCollectState()
    {
        Collect cb = model.getCollect();
        if (cb == null)
        {
            return;
        }

        if (cb.getIsCollect() == 1)
        {
            errorToggle.setChecked(true);
            hiddenToggle.setVisibility(View.GONE);
        }
        else if (cb.getM_nIsHidden() == 1)
        {
            hiddenToggle.setChecked(true);
            errorToggle.setVisibility(View.GONE);
        }
    }


    /**
     * Maps a radio button id to its option letter; any other id, including -1 for no selection,
     * gives null.
     */
    private String optionLetter(int id)
    {
        String k = null;
        switch (id)
        {
        case R.id.rd_sela:
            k = "A";
            break;
        case R.id.rd_selb:
            k = "B";
            break;
        case R.id.rd_selc:
            k = "C";
            break;
        case R.id.rd_seld:
            k = "D";
            break;
        case R.id.rd_sele:
            k = "E";
            break;
        case R.id.rd_self:
            k = "F";
            break;
        }
        return k;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3001 with RESULT_OK refreshes the note text; other results are
        // ignored.
        if (requestCode == 3001)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                showNote();
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // From here on, options the user checks can trigger recording and auto-advance in
        // onCheckedChanged.
        if (loading)
            loading = false;

        AppLog.debug("in single fragment onStart:" + modelId);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        AppLog.debug("in single fragment onStop:" + modelId);
        // 取消尚未执行的跳到下一题
        if (pubUi != null)
        {
            // Removes a pending auto-advance posted by scheduleNext with the same what value 257,
            // so no advance fires after this fragment stops.
            pubUi.removeMessages(257);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        AppLog.debug("single fragment onDestroy:" + modelId);

        // Releases the views, model and app; methods that read them, such as getCurrentUdata or
        // showAnswer, must not run after this.
        rootView = null;
        optionA = null;
        optionB = null;
        optionC = null;
        optionD = null;
        optionE = null;
        optionF = null;
        questionText = null;
        answerText = null;
        answerLayout = null;
        explainText = null;

        explainImage1 = null;
        explainImage2 = null;
        feedbackText = null;
        wrongTimesText = null;
        wrongDealText = null;
        noteText = null;
        moreText = null;
        errorToggle = null;
        hiddenToggle = null;
        answerButton = null;
        treeButton = null;
        noteButton = null;
        answerGroup = null;
        questionImage = null;

        model = null;
        app = null;
    }

    @Override
    public void onDestroyView()
    {

        super.onDestroyView();
        AppLog.debug("single fragment onDestroyView:" + modelId);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {

        super.onViewStateRestored(null);
        AppLog.debug("single fragment onViewStateRestored:" + modelId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Nothing is written to outState; on recreation the question is rebuilt from the shared
        // list and the values the host sets.
        AppLog.debug("single fragment saveInstanceState:" + modelId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        AppLog.debug("single fragment onViewCreated:" + modelId);
        super.onViewCreated(view, savedInstanceState);
    }

    //for cross-fragment
    @Override
    public void onItemSelected(int num)
    {
        // -1 falls back to the first question, keeping modelId one-based for loadModel.
        if (num == -1)
            modelId = 1;
        else
            modelId = num;
    }

    @Override
    public void onItemChanged(int mode)
    {
        this.mode = mode;
    }

    @Override
    public void setCurrentUdata(Udata udata)
    {
        userData = udata;
    }

    //获取当前记录做答案
    @Override
    public Udata getCurrentUdata()
    {
        // Builds a new Udata from the radio group's current state, not from the model's uData.
        // correct is set only on a match with the trimmed real answer, and with no option checked
        // the answer is not set at all.
        Udata udata = new Udata();
        udata.setClassify(classify);
        udata.setNum(modelId);
        int id = answerGroup.getCheckedRadioButtonId();
        String answer = optionLetter(id);

        if (answer != null)
        {
            udata.setAnswer(answer);
            String realAnswer = null;
            if ((mode == 4 || mode == 5) && randAdapter != null)
            {
                realAnswer = randAdapter.getstrAnswer().trim();
            }
            else
            {
                realAnswer = model.getAnswer().trim();
            }
            if (answer.equals(realAnswer))
            {
                udata.setCorrect(true);
            }
        }

        return udata;
    }

    /**
     * Does nothing when pubUi is null. The delay is getAutoNextSeconds() * 1000 milliseconds, so a
     * setting of 3 posts message 257 with the activity as obj after 3000 ms.
     */
    public void scheduleNext()
    {
        if (pubUi != null)
        {
            Message msg = new Message();
            msg.what = 257;
            msg.obj = getActivity();
            AppLog.info("in single fragment tonext:" + modelId);
            AppLog.info("system 延时：" + app.getAutoNextSeconds());
            pubUi.sendMessageDelayed(msg, app.getAutoNextSeconds() * 1000);
        }
    }

    //设置随机模式适配器引用
    public void setRandAdapter(Randadapter adapter)
    {
        // bindQuestion, showAnswer, showUserAnswer and getCurrentUdata read the adapter only in
        // modes 4 and 5, so it must be set before onCreateView for random option texts to appear.
        randAdapter = adapter;
    }
}
