/*
 * Binds one multiple-choice question from a GeneralModel into a list row. It splits the question
 * text from an optional image path and fills up to six option checkboxes, taking their text from
 * the shuffled adapter when one is present and from the model's own options otherwise. Depending
 * on the inherited mode and on whether a stored user answer exists, it then either restores the
 * user's picks for further editing or colours the correct options and reveals the explanation
 * area. Every click on the row's buttons, toggles, explanation texts and images goes through one
 * MyClickListener, which reports the row position, a PaperControlEnum value and an optional
 * payload to the PaperControlListener. The in-progress selection lives only in the checkbox states
 * and is read back when a button is clicked.
 */
package com.taltetro.angui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.PaperControlListener;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.PaperControlEnum;
import com.taltetro.mystudiolib.httpbase.ServerUrls;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Keeps references to every child view of one question row, so that bindQuestion can refill the
 * same views each time the row is reused.
 */
public class PaperItemHolder extends PaperViewHolder {

    /**
     * Used only to start Picasso image loads for the question image.
     */
    private Context context;

    //choice
    private CheckBox cbOptionA, cbOptionB, cbOptionC, cbOptionD, cbOptionE, cbOptionF;

    //question
    private TextView questionText;
    /**
     * Shown only when the question string carries an image path after its "@" separator.
     */
    private ImageView questionImage;

    //explane
    private TextView answerText, explainText, feedbackText, wrongDealText, originText,
            wrongTimeText, moreText, noteText;
    /**
     * Filled by showPictures from the superclass; each one reports its own picture index when
     * clicked.
     */
    private ImageView explainImage1, explainImage2;
    /**
     * Container for the explanation views, made visible only in the review branch of bindQuestion.
     */
    private LinearLayout answerLayout;

    private Button answerButton, treeButton, noteButton;
    /**
     * In mode 6 both toggles are hidden and never initialised from the model.
     */
    private ToggleButton errorToggle, hiddenToggle;
    /**
     * Visible while the question can still be answered, and hidden once a result is being
     * reviewed.
     */
    private Button submitButton;

    /**
     * Looks up every child view once, here rather than on each bind. The item layout must define
     * all of these ids, because findViewById returns null for a missing one and bindQuestion would
     * then throw on first use.
     */
    public PaperItemHolder(View itemView, Context context, int mode) {
        super(itemView, context, mode);
        this.context = context;
        // 选择题选项
        cbOptionA = (CheckBox) itemView.findViewById(R.id.cb_mfg_sela);
        cbOptionB = (CheckBox) itemView.findViewById(R.id.cb_mfg_selb);
        cbOptionC = (CheckBox) itemView.findViewById(R.id.cb_mfg_selc);
        cbOptionD = (CheckBox) itemView.findViewById(R.id.cb_mfg_seld);
        cbOptionE = (CheckBox) itemView.findViewById(R.id.cb_mfg_sele);
        cbOptionF = (CheckBox) itemView.findViewById(R.id.cb_mfg_self);

        //question
        questionText = (TextView) itemView.findViewById(R.id.tv_mfg_shiti);
        questionImage = (ImageView) itemView.findViewById(R.id.iv_mfg_shiti);

        //explane
        answerText = (TextView) itemView.findViewById(R.id.tv_mfg_answer);
        explainText = (TextView) itemView.findViewById(R.id.tv_mfg_explain);
        feedbackText = (TextView) itemView.findViewById(R.id.tv_mfg_feedback);
        wrongDealText = (TextView) itemView.findViewById(R.id.tv_mfg_wrongdeal);
        originText = (TextView) itemView.findViewById(R.id.tv_mfg_origin);
        wrongTimeText = (TextView) itemView.findViewById(R.id.tv_mfg_wrongtime);
        moreText = (TextView) itemView.findViewById(R.id.tv_mfg_more);
        noteText = (TextView) itemView.findViewById(R.id.tv_mfg_note);

        explainImage1 = (ImageView) itemView.findViewById(R.id.iv_mfg_explain1);
        explainImage2 = (ImageView) itemView.findViewById(R.id.iv_mfg_explain2);
        answerLayout = (LinearLayout) itemView.findViewById(R.id.ll_mfg_answer);

        answerButton = (Button) itemView.findViewById(R.id.bt_shijuan_answer);
        treeButton = (Button) itemView.findViewById(R.id.bt_shijuan_tree);
        noteButton = (Button) itemView.findViewById(R.id.bt_shijuan_note);
        errorToggle = (ToggleButton) itemView.findViewById(R.id.tb_shijuan_error);
        hiddenToggle = (ToggleButton) itemView.findViewById(R.id.tg_shijuan_hidden);
        submitButton = (Button) itemView.findViewById(R.id.bt_mfg_submit);
    }

    /**
     * Reads the checkboxes in fixed A to F order, whatever order they were ticked in, so ticking C
     * and then A yields "AC". Returns null rather than an empty string when nothing is checked, so
     * the listener receives null when there is no selection.
     */
    private String buildSelectedAnswer() {
        StringBuilder ret = new StringBuilder();
        if (cbOptionA.isChecked()) {
            ret.append("A");
        }
        if (cbOptionB.isChecked()) {
            ret.append("B");
        }
        if (cbOptionC.isChecked()) {
            ret.append("C");
        }
        if (cbOptionD.isChecked()) {
            ret.append("D");
        }
        if (cbOptionE.isChecked()) {
            ret.append("E");
        }
        if (cbOptionF.isChecked()) {
            ret.append("F");
        }
        if (!ret.toString().isEmpty()) {
            return ret.toString();
        }
        return null;
    }

    /**
     * Must run on every reuse of the row, because it resets the checks, text colours, visibility
     * and click listeners that an earlier bind may have changed. position is captured by the click
     * handler, so each click reports the row that was bound last.
     */
    public void bindQuestion(final int position, GeneralModel current, final PaperControlListener listener) {

        //取出题目
        String[] qStrings = current.getQuestion().trim().split("@");
        // The question string has the form "text@imagePath". For example, "Q1?@img/q1.png" shows
        // "Q1?" and loads publicUrl + "img/q1.png". With no "@", or more than one, no image is
        // shown.
        questionText.setText(qStrings[0]);
        if (qStrings.length == 2 && !qStrings[1].equals("")) {
            questionImage.setVisibility(View.VISIBLE);
            String url = ServerUrls.publicUrl + qStrings[1];
            RequestCreator question = Picasso.with(context).load(url);
            // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888 and has no alpha
            // channel, which halves the memory each decoded question image takes.
            question.config(Bitmap.Config.RGB_565);
            question.placeholder(R.drawable.ic_default_adimage);
            question.into(questionImage);
        } else {
            questionImage.setVisibility(View.GONE);
            // Clearing the bitmap keeps a reused row from still showing the image of the question
            // it held before.
            questionImage.setImageBitmap(null);
        }

        //选择题
        cbOptionA.setChecked(false);
        cbOptionB.setChecked(false);
        cbOptionC.setChecked(false);
        cbOptionD.setChecked(false);
        cbOptionE.setChecked(false);
        cbOptionF.setChecked(false);

        // All checks were cleared just above, so a reused row starts empty and stored picks are
        // restored further down. A non-null random adapter switches the option texts, and later
        // the correct-answer string, to their shuffled versions.
        boolean isRandom = !(current.getmRandAdapter() == null);
        cbOptionA.setText("A." + (isRandom ? current.getmRandAdapter().getstrA() :
                current.getOptionA()));

        // Each option is set back to black because the review branch may have recoloured it blue
        // or red during an earlier bind.
        cbOptionA.setTextColor(Color.BLACK);

        cbOptionB.setText("B." + (isRandom ? current.getmRandAdapter().getstrB() :
                current.getOptionB()));

        cbOptionB.setTextColor(Color.BLACK);
        cbOptionC.setText("C." + (isRandom ? current.getmRandAdapter().getstrC() :
                current.getOptionC()));
        cbOptionC.setTextColor(Color.BLACK);

        // A, B and C always get text but no visibility change here. D, E and F are shown only when
        // their text is non-null and non-empty and are set to GONE otherwise, so a four-option
        // question hides E and F.
        if (isRandom) {
            if (current.getmRandAdapter().getstrD() != null &&
                    !current.getmRandAdapter().getstrD().equals("")) {

                cbOptionD.setVisibility(View.VISIBLE);
                cbOptionD.setText("D." + current.getmRandAdapter().getstrD());
                cbOptionD.setTextColor(Color.BLACK);
            } else {

                cbOptionD.setVisibility(View.GONE);
            }

            if (current.getmRandAdapter().getstrE() != null &&
                    !current.getmRandAdapter().getstrE().equals("")) {

                cbOptionE.setVisibility(View.VISIBLE);
                cbOptionE.setText("E." + current.getmRandAdapter().getstrE());
                cbOptionE.setTextColor(Color.BLACK);
            } else {

                cbOptionE.setVisibility(View.GONE);
            }

            if (current.getmRandAdapter().getstrF() != null &&
                    !current.getmRandAdapter().getstrF().equals("")) {

                cbOptionF.setVisibility(View.VISIBLE);
                cbOptionF.setText("F." + current.getmRandAdapter().getstrF());
                cbOptionF.setTextColor(Color.BLACK);
            } else {

                cbOptionF.setVisibility(View.GONE);
            }
        } else {
            // Applies the same show-or-hide rule to the model's own option fields when there is no
            // shuffle.
            if (current.getOptionD() != null &&
                    !current.getOptionD().equals("")) {

                cbOptionD.setVisibility(View.VISIBLE);
                cbOptionD.setText("D." + current.getOptionD());
                cbOptionD.setTextColor(Color.BLACK);
            } else {

                cbOptionD.setVisibility(View.GONE);
            }

            if (current.getOptionE() != null &&
                    !current.getOptionE().equals("")) {

                cbOptionE.setVisibility(View.VISIBLE);
                cbOptionE.setText("E." + current.getOptionE());
                cbOptionE.setTextColor(Color.BLACK);
            } else {

                cbOptionE.setVisibility(View.GONE);
            }

            if (current.getOptionF() != null &&
                    !current.getOptionF().equals("")) {

                cbOptionF.setVisibility(View.VISIBLE);
                cbOptionF.setText("F." + current.getOptionF());
                cbOptionF.setTextColor(Color.BLACK);
            } else {

                cbOptionF.setVisibility(View.GONE);
            }
        }

        //答案解析显示情况
        if (mode == 4) {
            // mode comes from the superclass. Modes 4 and 6 show the answer button with the
            // hand-in label, mode 5 hides it, and mode 6 also hides the tree and note buttons and
            // both toggles. Any other mode just shows the button with its layout label.
            answerButton.setVisibility(View.VISIBLE);
            answerButton.setText("交卷");
        } else if (mode == 5) {
            answerButton.setVisibility(View.GONE);
        } else if (mode == 6) {
            answerButton.setVisibility(View.VISIBLE);
            answerButton.setText("交卷");
            treeButton.setVisibility(View.GONE);
            noteButton.setVisibility(View.GONE);
            errorToggle.setVisibility(View.GONE);
            hiddenToggle.setVisibility(View.GONE);
        } else {
            answerButton.setVisibility(View.VISIBLE);
        }

        //按钮状态设置
        if (mode != 6) {
            // Skipped in mode 6 because those toggles were hidden above.
            initToggles(current, errorToggle, hiddenToggle);
        }

        //查看答题情况
        if (current.getuData().getAnswer() != null) {

            // A non-null stored answer means the user has already answered. In modes 4 and 6 the
            // picks are restored by letter, so a stored "AC" checks A and C, and the submit button
            // stays visible so the choice can be changed. The explanation layout's visibility is
            // not touched in this branch.
            if (mode == 4 ||
                    mode == 6) {
                submitButton.setVisibility(View.VISIBLE);
                if (current.getuData().getAnswer().contains("A")) {
                    cbOptionA.setChecked(true);
                }
                if (current.getuData().getAnswer().contains("B")) {
                    cbOptionB.setChecked(true);
                }
                if (current.getuData().getAnswer().contains("C")) {
                    cbOptionC.setChecked(true);
                }
                if (current.getuData().getAnswer().contains("D")) {
                    cbOptionD.setChecked(true);
                }
                if (current.getuData().getAnswer().contains("E")) {
                    cbOptionE.setChecked(true);
                }
                if (current.getuData().getAnswer().contains("F")) {
                    cbOptionF.setChecked(true);
                }
            } else {
                // Review branch. Every correct option is coloured blue if the stored result is
                // correct and red if it is not, and the user's own picks are then checked. For
                // example, with correct answer "BD" and user answer "B", the result is wrong, so B
                // and D turn red and only B is checked.
                int color = (current.getuData().getCorrect()) ? Color.BLUE : Color.RED;
                // With a shuffle, the correct letters come from the adapter so that they match the
                // shuffled option order.
                String answer = (isRandom ? current.getmRandAdapter().getstrAnswer() :
                        current.getAnswer());

                if (answer.contains("A")) {
                    cbOptionA.setTextColor(color);
                }
                if (answer.contains("B")) {
                    cbOptionB.setTextColor(color);
                }
                if (answer.contains("C")) {
                    cbOptionC.setTextColor(color);
                }
                if (answer.contains("D")) {
                    cbOptionD.setTextColor(color);
                }
                if (answer.contains("E")) {
                    cbOptionE.setTextColor(color);
                }
                if (answer.contains("F")) {
                    cbOptionF.setTextColor(color);
                }
                if (current.getuData().getAnswer().contains("A")) {
                    cbOptionA.setChecked(true);
                }
                if (current.getuData().getAnswer().contains("B")) {
                    cbOptionB.setChecked(true);
                }
                if (current.getuData().getAnswer().contains("C")) {
                    cbOptionC.setChecked(true);
                }
                if (current.getuData().getAnswer().contains("D")) {
                    cbOptionD.setChecked(true);
                }
                if (current.getuData().getAnswer().contains("E")) {
                    cbOptionE.setChecked(true);
                }
                if (current.getuData().getAnswer().contains("F")) {
                    cbOptionF.setChecked(true);
                }
                // Submission is closed, and the superclass helpers fill the answer, explanation
                // pictures, note, wrong-answer info and the "more" link.
                submitButton.setVisibility(View.GONE);
                answerLayout.setVisibility(View.VISIBLE);
                showAnswer(current, answerText, explainText);
                showPictures(current.getPictures(), explainImage1, explainImage2);
                showNote(current, noteText);
                showWrongInfo(current, wrongTimeText, wrongDealText);
                setupMoreText(moreText);
            }

        } else {
            // With no stored answer the explanation stays hidden and the submit button is offered,
            // whatever the mode.
            answerLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
        }

        // A new listener is built on every bind and replaces the previous one on each reused view.
        // Only the view ids listed below trigger a report; any other id does nothing.
        MyClickListener myClickListener = new MyClickListener(position) {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.bt_shijuan_note://笔记
                        listener.onPaperControl(position, PaperControlEnum.NOTE_CLICKED, null);
                        break;
                    case R.id.bt_shijuan_tree:
                        listener.onPaperControl(position, PaperControlEnum.NAVIGATOR_CLICKED, null);
                        break;
                    case R.id.bt_shijuan_answer:
                        // The answer and submit buttons both send the selection as it stands at
                        // click time, which is null when no option is checked.
                        listener.onPaperControl(position, PaperControlEnum.ANSWER_CLICKED, buildSelectedAnswer());
                        break;
                    case R.id.tb_shijuan_error:
                        // ToggleButton flips its checked state before its click listener runs, so
                        // the value sent is the new state.
                        listener.onPaperControl(position, PaperControlEnum.COLLECT_CLICKED, errorToggle.isChecked());
                        break;
                    case R.id.tg_shijuan_hidden://隐藏按钮
                        listener.onPaperControl(position, PaperControlEnum.HIDDEN_CLICKED, hiddenToggle.isChecked());
                        break;
                    case R.id.bt_mfg_submit://确定
                        listener.onPaperControl(position, PaperControlEnum.SUBMIT_CLICKED, buildSelectedAnswer());
                        break;
                    case R.id.tv_mfg_more://互动更多
                        listener.onPaperControl(position, PaperControlEnum.NET_NOTE_CLICKED, null);
                        break;
                    case R.id.tv_mfg_feedback://错题反馈
                        listener.onPaperControl(position, PaperControlEnum.VERIFY_CLICKED, null);
                        break;
                    case R.id.tv_mfg_wrongdeal:
                        listener.onPaperControl(position, PaperControlEnum.ERROR_CLICKED, null);
                        break;
                    case R.id.tv_mfg_origin:
                        listener.onPaperControl(position, PaperControlEnum.ORIGIN_CLICKED, null);
                        break;
                    case R.id.iv_mfg_explain1:
                        // The payload is the picture index, 0 for the first explanation image and
                        // 1 for the second.
                        listener.onPaperControl(position, PaperControlEnum.PICTURE_CLICKED, 0);
                        break;
                    case R.id.iv_mfg_explain2:
                        listener.onPaperControl(position, PaperControlEnum.PICTURE_CLICKED, 1);
                        break;
                }
            }
        };

        // These buttons and toggles share the single handler above, which tells them apart by view
        // id.
        submitButton.setOnClickListener(myClickListener);
        noteButton.setOnClickListener(myClickListener);
        treeButton.setOnClickListener(myClickListener);
        answerButton.setOnClickListener(myClickListener);
        errorToggle.setOnClickListener(myClickListener);
        hiddenToggle.setOnClickListener(myClickListener);

        // These texts in the explanation area share the same handler. Each one reports its own
        // control type with no payload.
        moreText.setOnClickListener(myClickListener);
        feedbackText.setOnClickListener(myClickListener);
        wrongDealText.setOnClickListener(myClickListener);
        originText.setOnClickListener(myClickListener);

        // Clicks on the explanation images are reported even when an image has no picture loaded.
        explainImage1.setOnClickListener(myClickListener);
        explainImage2.setOnClickListener(myClickListener);
    }
}
