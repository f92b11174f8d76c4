/*
 * Shows a single-choice question with up to six options, A to F, in a recycled list row and
 * reports picks and taps to a PaperControlListener. bindData first detaches and clears the
 * RadioGroup. It then fills the question text and optional image, the option texts, the bottom
 * buttons and the toggles, and restores the stored answer. Only after that does it reattach the
 * change listener, so restoring state never fires a submit. Option texts and the correct letter
 * come from the item's mRandAdapter when one is set, and otherwise from the item itself. The
 * inherited type field decides which bottom controls appear and whether the correct option is
 * colored and the answer panel shown.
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

/**
 * 选择题视图拥有者
 *
 */
public class SingleChoiceViewHolder extends PaperViewHolder {

    private TextView questionText, answerText, originText, explainText, moreText,
            feedbackText, noteText, errorTimeText, errorDealText;
    private ImageView questionImage, explainImage1, explainImage2;
    private RadioButton optionA, optionB, optionC, optionD, optionE, optionF;
    private LinearLayout answerLayout;
    private ToggleButton errorToggle, hiddenToggle;
    private Button answerButton, treeButton, noteButton;
    private RadioGroup optionGroup;

    /**
     * Each child view is found once and cached; the id argument is passed on to the
     * PaperViewHolder constructor.
     */
    public SingleChoiceViewHolder(View itemView, Context context, int id) {
        super(itemView, context,id);
        optionGroup = (RadioGroup) itemView.findViewById(R.id.rg_sfg);
        optionA = (RadioButton) itemView.findViewById(R.id.rd_sela);
        optionB = (RadioButton) itemView.findViewById(R.id.rd_selb);
        optionC = (RadioButton) itemView.findViewById(R.id.rd_selc);
        optionD = (RadioButton) itemView.findViewById(R.id.rd_seld);
        optionE = (RadioButton) itemView.findViewById(R.id.rd_sele);
        optionF = (RadioButton) itemView.findViewById(R.id.rd_self);
        questionText = (TextView) itemView.findViewById(R.id.tv_sfg_shiti);
        questionImage = (ImageView) itemView.findViewById(R.id.iv_sfg_shiti);
        answerText = (TextView) itemView.findViewById(R.id.tv_sfg_answer);
        explainText = (TextView) itemView.findViewById(R.id.tv_sfg_explain);
        feedbackText = (TextView) itemView.findViewById(R.id.tv_sfg_feedback);
        originText = (TextView) itemView.findViewById(R.id.tv_sfg_origin);
        errorDealText = (TextView) itemView.findViewById(R.id.tv_sfg_wrongdeal);
        errorTimeText = (TextView) itemView.findViewById(R.id.tv_sfg_wrongtime);
        moreText = (TextView) itemView.findViewById(R.id.tv_sfg_more);
        explainImage1 = (ImageView) itemView.findViewById(R.id.iv_sfg_explain1);
        explainImage2 = (ImageView) itemView.findViewById(R.id.iv_sfg_explain2);
        answerLayout = (LinearLayout) itemView.findViewById(R.id.ll_sfg_answer);
        noteText = (TextView) itemView.findViewById(R.id.tv_sfg_note);
        answerButton = (Button) itemView.findViewById(R.id.bt_shijuan_answer);
        treeButton = (Button) itemView.findViewById(R.id.bt_shijuan_tree);
        noteButton = (Button) itemView.findViewById(R.id.bt_shijuan_note);
        errorToggle = (ToggleButton) itemView.findViewById(R.id.tb_shijuan_error);
        hiddenToggle = (ToggleButton) itemView.findViewById(R.id.tg_shijuan_hidden);

    }


    public void bindData(final int position, final GeneralModel item, final PaperControlListener listener) {
        // Detaching the listener before clearCheck and the setChecked calls below keeps a rebind
        // from sending SUBMIT_CLICKED for the cleared or restored selection. clearCheck also drops
        // the selection left by the previous item.
        optionGroup.setOnCheckedChangeListener(null);
        optionGroup.clearCheck();
        // When the item carries an mRandAdapter, every option text and the correct letter are read
        // from it instead of from the item's own fields.
        boolean isCoreRand = (item.getmRandAdapter() != null);
        // 设定题目和题目图片，有时可能没有图片
        String quest = item.getQuestion().trim();
        // Text before the first '@' is the question, and an image is shown only for exactly one
        // '@' followed by a non-empty path. 'Q@pic/1.png' gives two parts and loads the image. 'Q'
        // or 'Q@' gives one part, since split drops the trailing empty part, and hides the image.
        // Two or more '@' also hide it.
        String[] questions = quest.split("@");
        questionText.setText(questions[0]);
        if (questions.length == 2 && !questions[1].equals("")) {
            questionImage.setVisibility(View.VISIBLE);
            // The image URL is ServerUrls.publicUrl followed by the path. RGB_565 decodes at two
            // bytes per pixel instead of four, and the placeholder shows until the load finishes.
            Picasso.with(context).load(ServerUrls.publicUrl+questions[1])
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.ic_default_adimage)
                    .into(questionImage);
        } else {
            questionImage.setVisibility(View.GONE);
            // Clearing the bitmap stops a recycled row from keeping the previous question's
            // picture.
            questionImage.setImageBitmap(null);
        }
        //设定选项，有可能只有abc三项，有可能有abcdef六项
        optionA.setText("A." + (isCoreRand ?item.getmRandAdapter().getstrA() : item.getOptionA()));
        // Colors are reset to black on every bind because the answered branch below may have
        // painted an option blue or red for an earlier item.
        optionA.setTextColor(Color.BLACK);
        optionB.setText("B." + (isCoreRand ?item.getmRandAdapter().getstrB() : item.getOptionB()));
        optionB.setTextColor(Color.BLACK);
        optionC.setText("C." + (isCoreRand ?item.getmRandAdapter().getstrC() : item.getOptionC()));
        optionC.setTextColor(Color.BLACK);
        if (isCoreRand) {
            // D to F are optional: a null or empty text hides that button with GONE, so a
            // three-option question shows only A to C.
            if (item.getmRandAdapter().getstrD() == null || item.getmRandAdapter().getstrD().equals(""))
                optionD.setVisibility(View.GONE);
            else {
                optionD.setVisibility(View.VISIBLE);
                optionD.setText("D." + item.getmRandAdapter().getstrD());
                optionD.setTextColor(Color.BLACK);
            }
            if (item.getmRandAdapter().getstrE() == null || item.getmRandAdapter().getstrE().equals(""))
                optionE.setVisibility(View.GONE);
            else {
                optionE.setVisibility(View.VISIBLE);
                optionE.setText("E." + item.getmRandAdapter().getstrE());
                optionE.setTextColor(Color.BLACK);
            }
            if (item.getmRandAdapter().getstrF() == null || item.getmRandAdapter().getstrF().equals(""))
                optionF.setVisibility(View.GONE);
            else {
                optionF.setVisibility(View.VISIBLE);
                optionF.setText("F." + item.getmRandAdapter().getstrF());
                optionF.setTextColor(Color.BLACK);
            }
        } else {
            if (item.getOptionD() == null || item.getOptionD().equals(""))
                optionD.setVisibility(View.GONE);
            else {
                optionD.setVisibility(View.VISIBLE);
                optionD.setText("D." + item.getOptionD());
                optionD.setTextColor(Color.BLACK);
            }
            if (item.getOptionE() == null || item.getOptionE().equals(""))
                optionE.setVisibility(View.GONE);
            else {
                optionE.setVisibility(View.VISIBLE);
                optionE.setText("E." + item.getOptionE());
                optionE.setTextColor(Color.BLACK);
            }
            if (item.getOptionF() == null || item.getOptionF().equals(""))
                optionF.setVisibility(View.GONE);
            else {
                optionF.setVisibility(View.VISIBLE);
                optionF.setText("F." + item.getOptionF());
                optionF.setTextColor(Color.BLACK);
            }
        }

        //底部的控制条，根据类型隐藏部分按钮
        if (type == 4) {
            // Types 4 and 6 label the answer button 交卷. Type 6 also hides the navigator, note and
            // both toggles, and type 5 hides the answer button.
            answerButton.setVisibility(View.VISIBLE);
            answerButton.setText("交卷");
        } else if (type == 5) {
            answerButton.setVisibility(View.GONE);
        } else if (type == 6) {
            answerButton.setVisibility(View.VISIBLE);
            answerButton.setText("交卷");
            treeButton.setVisibility(View.GONE);
            noteButton.setVisibility(View.GONE);
            errorToggle.setVisibility(View.GONE);
            hiddenToggle.setVisibility(View.GONE);
        } else {
            answerButton.setVisibility(View.VISIBLE);

        }
        // Type 6 skips toggle setup because both toggles were just hidden.
        if (type != 6){
            initToggles(item, errorToggle, hiddenToggle);
        }

        //根据用户答案设定选中选项和答案栏
        if (item.getuData().getAnswer() != null) {
            // In types 4 and 6 only the user's stored letter is re-checked; no option is colored
            // and the answer panel is not touched in this branch.
            if (type == 6 || type == 4) {
                String answer = item.getuData().getAnswer();
                // A letter outside A to F matches no case and leaves every option unchecked.
                switch (answer) {
                    case "A":
                        optionA.setChecked(true);
                        break;
                    case "B":
                        optionB.setChecked(true);
                        break;
                    case "C":
                        optionC.setChecked(true);
                        break;
                    case "D":
                        optionD.setChecked(true);
                        break;
                    case "E":
                        optionE.setChecked(true);
                        break;
                    case "F":
                        optionF.setChecked(true);
                        break;
                }
            } else {
                //正确答案的选项着色，答对为蓝色，答错为红色
                int color = item.getuData().getCorrect() ? Color.BLUE : Color.RED;
                // Example: if the correct letter is C and getCorrect is false, C is painted red.
                // If the user picked B, the next switch checks B, so the wrong pick appears beside
                // the red correct option.
                switch (isCoreRand ?item.getmRandAdapter().getstrAnswer() : item.getAnswer()) {
                    case "A":
                        optionA.setTextColor(color);
                        break;
                    case "B":
                        optionB.setTextColor(color);
                        break;
                    case "C":
                        optionC.setTextColor(color);
                        break;
                    case "D":
                        optionD.setTextColor(color);
                        break;
                    case "E":
                        optionE.setTextColor(color);
                        break;
                    case "F":
                        optionF.setTextColor(color);
                        break;
                }
                // The stored letter is checked while the group listener is detached, so nothing is
                // resubmitted.
                String answer = item.getuData().getAnswer();
                switch (answer) {
                    case "A":
                        optionA.setChecked(true);
                        break;
                    case "B":
                        optionB.setChecked(true);
                        break;
                    case "C":
                        optionC.setChecked(true);
                        break;
                    case "D":
                        optionD.setChecked(true);
                        break;
                    case "E":
                        optionE.setChecked(true);
                        break;
                    case "F":
                        optionF.setChecked(true);
                        break;
                }
                answerLayout.setVisibility(View.VISIBLE);
                //答案栏包含解释，图片，笔记，错误时间和错题处理，更多的答案解析跳转。
                showAnswer(item, answerText, explainText);
                showPictures(item.getPictures(), explainImage1, explainImage2);
                showNote(item, noteText);
                // Unlike the analysis holder, this panel also shows the wrong-answer time and
                // handling text; tapping the handling text reports ERROR_CLICKED.
                showWrongInfo(item, errorTimeText, errorDealText);
                setupMoreText(moreText);
            } 
        } else {
            // GONE when unanswered, so a recycled row does not show the previous item's answer,
            // explanation or wrong-answer info.
            answerLayout.setVisibility(View.GONE);
        }
        // Attached last so only user selections reach it. It sends the captured position and the
        // new letter, or null when the group is cleared.
        optionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                String str = getCheckedLetter(checkedId);
                listener.onPaperControl(position, PaperControlEnum.SUBMIT_CLICKED, str);
            }
        });
        // Rebuilt on every bind so taps report this row's position. The answer button sends the
        // currently checked letter, or null when nothing is checked. The toggle cases send the
        // state after the click has flipped it.
        PaperViewHolder.MyClickListener clickListener= new PaperViewHolder.MyClickListener(position) {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_shijuan_answer:
                        listener.onPaperControl(itemPosition, PaperControlEnum.ANSWER_CLICKED,
                                getCheckedLetter(optionGroup.getCheckedRadioButtonId()));
                        break;
                    case R.id.bt_shijuan_tree:
                        listener.onPaperControl(itemPosition, PaperControlEnum.NAVIGATOR_CLICKED, null);
                        break;
                    case R.id.bt_shijuan_note:
                        listener.onPaperControl(itemPosition, PaperControlEnum.NOTE_CLICKED, null);
                        break;
                    case R.id.tb_shijuan_error:
                        listener.onPaperControl(itemPosition, PaperControlEnum.COLLECT_CLICKED, errorToggle.isChecked());
                        break;
                    case R.id.tg_shijuan_hidden:
                        listener.onPaperControl(itemPosition, PaperControlEnum.HIDDEN_CLICKED, hiddenToggle.isChecked());
                        break;
                    case R.id.tv_sfg_feedback:
                        listener.onPaperControl(itemPosition, PaperControlEnum.VERIFY_CLICKED, null);
                        break;
                    case R.id.tv_sfg_origin:
                        listener.onPaperControl(itemPosition, PaperControlEnum.ORIGIN_CLICKED, null);
                        break;
                    case R.id.tv_sfg_wrongdeal:
                        listener.onPaperControl(itemPosition, PaperControlEnum.ERROR_CLICKED, null);
                        break;
                    // The two explanation images map to picture indexes 0 and 1.
                    case R.id.iv_sfg_explain1:
                        listener.onPaperControl(itemPosition, PaperControlEnum.PICTURE_CLICKED,0);
                        break;
                    case R.id.iv_sfg_explain2:
                        listener.onPaperControl(itemPosition, PaperControlEnum.PICTURE_CLICKED,1);
                        break;
                    case R.id.tv_sfg_more:
                        listener.onPaperControl(itemPosition, PaperControlEnum.NET_NOTE_CLICKED,null);
                        break;
                    default:
                      break;
                }
            }
        };
        // Only the views registered here reach the switch; option selections go through the group
        // listener instead.
        noteButton.setOnClickListener(clickListener);
        treeButton.setOnClickListener(clickListener);
        answerButton.setOnClickListener(clickListener);
        errorToggle.setOnClickListener(clickListener);
        hiddenToggle.setOnClickListener(clickListener);
        moreText.setOnClickListener(clickListener);
        feedbackText.setOnClickListener(clickListener);
        errorDealText.setOnClickListener(clickListener);
        originText.setOnClickListener(clickListener);
        explainImage1.setOnClickListener(clickListener);
        explainImage2.setOnClickListener(clickListener);
    }

    /**
     * Maps a radio button id to its option letter. Any other id returns null, including the -1
     * that a RadioGroup reports when nothing is checked.
     */
    private String getCheckedLetter(int checkedId) {
        String str;
        switch (checkedId) {
            case R.id.rd_sela:
                str = "A";
                break;
            case R.id.rd_selb:
                str = "B";
                break;
            case R.id.rd_selc:
                str = "C";
                break;
            case R.id.rd_seld:
                str = "D";
                break;
            case R.id.rd_sele:
                str = "E";
                break;
            case R.id.rd_self:
                str = "F";
                break;
            default:
                str = null;
        }
        return str;
    }
}
