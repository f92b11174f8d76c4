/*
 * Binds one true/false question to a reused item view. The constructor looks up every child view
 * once. bindQuestion fills in the question text and optional picture, and shows or hides the
 * bottom controls according to the inherited mode. It then restores any saved choice and, outside
 * modes 4 and 6, marks the correct option and opens the answer panel. Each user action goes to
 * PaperControlListener as a PaperControlEnum code with the item position and an optional value.
 * bindQuestion must run on every rebind, because it detaches and reattaches the radio listener and
 * replaces every click listener with ones that capture the new position.
 */
package com.taltetro.angui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.PaperControlListener;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.PaperControlEnum;
import com.taltetro.mystudiolib.httpbase.ServerUrls;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class JudgeViewHolder extends PaperViewHolder {
    private RadioButton rbAnswerTrue;
    private RadioButton rbAnswerFalse;
    private RadioGroup answerGroup;
    private TextView questionText;
    private ImageView questionImage;
    private TextView answerText;
    private TextView explainText;
    private TextView feedbackText;
    private TextView wrongDealText;
    private TextView wrongTimeText;
    private TextView originText;
    private TextView moreText;
    private TextView noteText;
    private ImageView explainImage1;
    private ImageView explainImage2;
    private LinearLayout answerLayout;
    private Button answerButton;
    private Button treeButton;
    private Button noteButton;
    private ToggleButton errorToggle;
    private ToggleButton hiddenToggle;

    /**
     * mode and context are inherited from PaperViewHolder. Every id must exist in the inflated
     * layout, because findViewById returns null for a missing id and bindQuestion would then fail
     * on first use.
     */
    public JudgeViewHolder(View view, Context context, int mode) {
        super(view, context, mode);

        rbAnswerTrue = view.findViewById(R.id.rd_jfg_panduana);
        rbAnswerFalse = view.findViewById(R.id.rd_jfg_panduanb);
        answerGroup = view.findViewById(R.id.rg_jfg_panduan);
        questionText = view.findViewById(R.id.tv_jfg_shiti);
        questionImage = view.findViewById(R.id.iv_jfg_shiti);
        answerText = view.findViewById(R.id.tv_jfg_answer);
        explainText = view.findViewById(R.id.tv_jfg_explain);
        feedbackText = view.findViewById(R.id.tv_jfg_feedback);
        wrongDealText = view.findViewById(R.id.tv_jfg_wrongdeal);
        wrongTimeText = view.findViewById(R.id.tv_jfg_wrongtime);
        originText = view.findViewById(R.id.tv_jfg_origin);
        moreText = view.findViewById(R.id.tv_jfg_more);
        noteText = view.findViewById(R.id.tv_jfg_note);
        explainImage1 = view.findViewById(R.id.iv_jfg_explain1);
        explainImage2 = view.findViewById(R.id.iv_jfg_explain2);
        answerLayout = view.findViewById(R.id.ll_jfg_answer);
        answerButton = view.findViewById(R.id.bt_shijuan_answer);
        treeButton = view.findViewById(R.id.bt_shijuan_tree);
        noteButton = view.findViewById(R.id.bt_shijuan_note);
        errorToggle = view.findViewById(R.id.tb_shijuan_error);
        hiddenToggle = view.findViewById(R.id.tg_shijuan_hidden);
    }

    public void bindQuestion(final int position, final GeneralModel paper, final PaperControlListener listener) {
        // The listener is removed first so that clearCheck and the setChecked calls that restore a
        // saved answer are not reported as a fresh SUBMIT_CLICKED for this position.
        answerGroup.setOnCheckedChangeListener(null);

        // Clears the choice left by the previous question bound to this reused view.
        answerGroup.clearCheck();
        String question = paper.getQuestion().trim();
        // The question text and picture path share one string, split on "@". For example, "Is X
        // legal?@img/q1.png" shows "Is X legal?" and loads publicUrl + "img/q1.png". "Is X
        // legal?@" yields one field because split drops trailing empty strings, so there is no
        // picture. Two or more "@" give three or more fields, which also hides the picture.
        String[] fields = question.split("@");
        questionText.setText(fields[0]);

        if (fields.length == 2 && !fields[1].equals("")) {
            questionImage.setVisibility(View.VISIBLE);

            String iconurl = ServerUrls.publicUrl + fields[1];
            RequestCreator request = Picasso.with(context).load(iconurl);
            // RGB_565 stores two bytes per pixel instead of four, halving the decoded bitmap's
            // memory at the cost of transparency.
            request.config(Bitmap.Config.RGB_565);
            request.placeholder(R.drawable.ic_default_adimage);
            request.into(questionImage);
        } else {
            questionImage.setVisibility(View.GONE);
            // Clearing the bitmap stops a picture from an earlier bind from reappearing when the
            // view is made visible again.
            questionImage.setImageBitmap(null);
        }
        // Both labels go back to black on every bind, because the review branch below may have
        // tinted one of them blue or red for another question.
        rbAnswerTrue.setText("A.正确");
        rbAnswerTrue.setTextColor(Color.BLACK);

        rbAnswerFalse.setText("B.错误");
        rbAnswerFalse.setTextColor(Color.BLACK);

        // Modes 4 and 6 show the "交卷" button. Mode 5 hides the answer button. Mode 6 also hides
        // the navigator, note and both toggles, and skips initToggles.
        if (mode == 4) {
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
        if (mode != 6) {
            initToggles(paper, errorToggle, hiddenToggle);
        }

        // A non-null saved answer means the question was already answered. With no saved answer,
        // the answer panel is hidden and both options stay unchecked.
        if (paper.getuData().getAnswer() != null) {
            // in modes 4 and 6 the chosen answer is shown without marking it
            if (mode == 4 || mode == 6) {
                // A saved answer other than "A" or "B" matches no case and leaves both options
                // unchecked.
                switch (paper.getuData().getAnswer()) {

                    case "A":
                        rbAnswerTrue.setChecked(true);
                        break;
                    case "B":
                        rbAnswerFalse.setChecked(true);
                        break;
                }
            } else {
                int color;
                // The colour reflects the user's result but is applied to the correct option. For
                // example, if the key is "A" and the user chose "B", getCorrect is false, so
                // "A.正确" turns red while "B" is the checked option.
                if (paper.getuData().getCorrect()) {
                    color = Color.BLUE;
                } else {
                    color = Color.RED;
                }
                switch (paper.getAnswer()) {
                    case "A":
                        rbAnswerTrue.setTextColor(color);
                        break;
                    case "B":
                        rbAnswerFalse.setTextColor(color);
                        break;
                }
                switch (paper.getuData().getAnswer()) {
                    case "A":
                        rbAnswerTrue.setChecked(true);
                        break;
                    case "B":
                        rbAnswerFalse.setChecked(true);
                        break;
                }

                answerLayout.setVisibility(View.VISIBLE);
                showAnswer(paper,answerText, explainText);
                showPictures(paper.getPictures(),explainImage1, explainImage2);
                showNote(paper,noteText);
                showWrongInfo(paper,wrongTimeText, wrongDealText);
                setupMoreText(moreText);
            }
        } else {
            answerLayout.setVisibility(View.GONE);
        }
        // Attached only after the restore above, so it fires only for later check changes. It
        // reports the option as "A" or "B", or null when the group is cleared.
        answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                String answer = getSelectedAnswer(id);
                listener.onPaperControl(position, PaperControlEnum.SUBMIT_CLICKED,answer);
            }
        });
        // One listener instance serves all the clickable views and dispatches by view id. The
        // position captured here ties every event to the item of this bind.
        MyClickListener clickListener = new MyClickListener(position) {
            @Override
            public void onClick(View view) {
                String answer;
                switch (view.getId()) {
                    case R.id.bt_shijuan_answer:
                        // getCheckedRadioButtonId returns -1 when nothing is checked, so the
                        // answer sent in that case is null.
                        answer = getSelectedAnswer(answerGroup.getCheckedRadioButtonId());
                        listener.onPaperControl(position, PaperControlEnum.ANSWER_CLICKED, answer);
                        break;
                    case R.id.bt_shijuan_note:
                        listener.onPaperControl(position, PaperControlEnum.NOTE_CLICKED, null);
                        break;
                    case R.id.bt_shijuan_tree:
                        listener.onPaperControl(position, PaperControlEnum.NAVIGATOR_CLICKED, null);
                        break;

                    case R.id.iv_jfg_explain1:
                        // The extra argument is the picture index, 0 or 1, matching the two
                        // explanation images.
                        listener.onPaperControl(position, PaperControlEnum.PICTURE_CLICKED,0);
                        break;
                    case R.id.iv_jfg_explain2:
                        listener.onPaperControl(position, PaperControlEnum.PICTURE_CLICKED,1);
                        break;
                    case R.id.tb_shijuan_error:
                        // A ToggleButton flips its state before onClick runs, so isChecked here
                        // gives the new state.
                        listener.onPaperControl(position, PaperControlEnum.COLLECT_CLICKED, errorToggle.isChecked());
                        break;
                    case R.id.tg_shijuan_hidden:
                        listener.onPaperControl(position, PaperControlEnum.HIDDEN_CLICKED, hiddenToggle.isChecked());
                        break;
                    case R.id.tv_jfg_feedback:
                        listener.onPaperControl(position, PaperControlEnum.VERIFY_CLICKED, null);
                        break;
                    case R.id.tv_jfg_more:
                        listener.onPaperControl(position, PaperControlEnum.NET_NOTE_CLICKED, null);
                        break;

                    case R.id.tv_jfg_origin:
                        listener.onPaperControl(position, PaperControlEnum.ORIGIN_CLICKED, null);
                        break;
                    case R.id.tv_jfg_wrongdeal:
                        listener.onPaperControl(position, PaperControlEnum.ERROR_CLICKED, null);
                        break;
                    default:
                        break;
                }
            }
        };
        noteButton.setOnClickListener(clickListener);
        treeButton.setOnClickListener(clickListener);
        answerButton.setOnClickListener(clickListener);
        errorToggle.setOnClickListener(clickListener);
        hiddenToggle.setOnClickListener(clickListener);

        moreText.setOnClickListener(clickListener);

        feedbackText.setOnClickListener(clickListener);
        originText.setOnClickListener(clickListener);
        wrongDealText.setOnClickListener(clickListener);
        explainImage1.setOnClickListener(clickListener);
        explainImage2.setOnClickListener(clickListener);
    }

    /**
     * Maps the two radio ids to "A" and "B". Any other id, including -1 for no selection, yields
     * null.
     */
    private String getSelectedAnswer(int id) {
        String answer = null;
        switch (id) {

            case R.id.rd_jfg_panduana:
                answer = "A";
                break;
            case R.id.rd_jfg_panduanb:
                answer = "B";
                break;
            default:
                break;
        }
        return answer;
    }
}
