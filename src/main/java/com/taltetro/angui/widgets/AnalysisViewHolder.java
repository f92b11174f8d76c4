/*
 * Binds a question that has no answer options into a reused list row. The constructor looks up
 * each child view once, and bindData fills them from a GeneralModel and routes taps to a
 * PaperControlListener. The question text and toggles are refreshed on every bind. The answer
 * panel is filled through the inherited PaperViewHolder helpers only when the user already has a
 * stored answer. Each tap is reported as the row position, a PaperControlEnum value and an
 * optional extra, so the listener decides what happens.
 */
package com.taltetro.angui.widgets;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.taltetro.angui.R;
import com.taltetro.angui.listener.PaperControlListener;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.model.tiku.PaperControlEnum;

/**
 * 无选项题目的视图拥有者
 */

public class AnalysisViewHolder extends PaperViewHolder {


    private TextView questionText, answerText, explainText, moreText, feedbackText, noteText;
    private ImageView explainImage1, explainImage2;
    private LinearLayout answerLayout;
    private ToggleButton errorToggle, hiddenToggle;
    private Button answerButton, navigatorButton, noteButton;

    /**
     * Views are found once here and kept in fields, so bindData can refill them on each reuse
     * without searching the view tree again.
     */
    public AnalysisViewHolder(View itemView, Context context) {
        super(itemView,context);
        questionText = (TextView) itemView.findViewById(R.id.tv_dfg_shiti);
        answerText = (TextView) itemView.findViewById(R.id.tv_dfg_answer);
        explainText = (TextView) itemView.findViewById(R.id.tv_dfg_explain);
        feedbackText = (TextView) itemView.findViewById(R.id.tv_dfg_feedback);
        moreText = (TextView) itemView.findViewById(R.id.tv_dfg_more);
        explainImage1 = (ImageView) itemView.findViewById(R.id.iv_dfg_explain1);
        explainImage2 = (ImageView) itemView.findViewById(R.id.iv_dfg_explain2);
        answerLayout = (LinearLayout) itemView.findViewById(R.id.ll_dfg_answer);
        noteText = (TextView) itemView.findViewById(R.id.tv_dfg_note);
        answerButton = (Button) itemView.findViewById(R.id.bt_shijuan_answer);
        navigatorButton = (Button) itemView.findViewById(R.id.bt_shijuan_tree);
        noteButton = (Button) itemView.findViewById(R.id.bt_shijuan_note);
        errorToggle = (ToggleButton) itemView.findViewById(R.id.tb_shijuan_error);
        hiddenToggle = (ToggleButton) itemView.findViewById(R.id.tg_shijuan_hidden);
    }

    public void bindData(final int position, final GeneralModel item, final PaperControlListener listener) {

        // The question text runs up to the first '@' and anything after it is unused here, so
        // 'Q1?@img/a.png' shows only 'Q1?'. String.split drops trailing empty parts, so 'Q1?@'
        // yields a single element and strs[0] is still present.
        String str = item.getQuestion().trim();
        String[] strs = str.split("@");
        questionText.setText(strs[0]);
        initToggles(item, errorToggle, hiddenToggle);
        //已作答时显示答案栏
        if (item.getuData().getAnswer() != null) {
            answerLayout.setVisibility(View.VISIBLE);
            showAnswer(item, answerText, explainText);
            showPictures(item.getPictures(), explainImage1, explainImage2);
            showNote(item, noteText);
            setupMoreText(moreText);
        } else {
            // GONE rather than INVISIBLE means the empty panel takes no space. Setting visibility
            // in both branches stops a recycled row from showing the previous item's answer.
            answerLayout.setVisibility(View.GONE);
        }


        // A new listener is built on each bind so the captured listener and row position match the
        // current item. The toggle cases send the checked state after the click has already
        // flipped it, because a ToggleButton toggles before calling its click listener.
        PaperViewHolder.MyClickListener clickListener= new PaperViewHolder.MyClickListener(position) {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_shijuan_answer:
                        listener.onPaperControl(itemPosition, PaperControlEnum.ANSWER_CLICKED, null);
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
                    case R.id.tv_dfg_feedback:
                        listener.onPaperControl(itemPosition, PaperControlEnum.VERIFY_CLICKED, null);
                        break;
                    case R.id.tv_dfg_more:
                        listener.onPaperControl(itemPosition, PaperControlEnum.NET_NOTE_CLICKED, null);
                        break;
                    case R.id.iv_dfg_explain1:
                        // The two explanation images are reported as picture indexes 0 and 1.
                        listener.onPaperControl(itemPosition, PaperControlEnum.PICTURE_CLICKED,0);
                        break;
                    case R.id.iv_dfg_explain2:
                        listener.onPaperControl(itemPosition, PaperControlEnum.PICTURE_CLICKED,1);
                        break;
                    default:
                      break;
                }
            }
        };
        // Every view handled in the switch gets this same listener; a view not registered here
        // never reaches the switch.
        noteButton.setOnClickListener(clickListener);
        navigatorButton.setOnClickListener(clickListener);
        answerButton.setOnClickListener(clickListener);
        errorToggle.setOnClickListener(clickListener);
        hiddenToggle.setOnClickListener(clickListener);
        moreText.setOnClickListener(clickListener);
        feedbackText.setOnClickListener(clickListener);
        explainImage1.setOnClickListener(clickListener);
        explainImage2.setOnClickListener(clickListener);
    }
}
