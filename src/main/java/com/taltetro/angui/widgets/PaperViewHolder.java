/*
 * Subclass holders call these protected helpers while binding a question to fill the answer panel:
 * answer and explanation, up to two cached pictures, the first note, the wrong count, the network
 * notes link and the collect and hidden toggles. Each helper sets every view it touches on every
 * call, resetting before deciding, because holders are recycled and would otherwise keep the
 * previous question's text, pictures or toggle state.
 */
package com.taltetro.angui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.mystudiolib.httputils.DiskCache;

import java.util.ArrayList;

/**
 * Base of the question holders of a paper: the answer panel parts they all show.
 * mode (also type) 4 is an exam, 5 a review of a handed-in exam, 6 an online exam.
 */
public abstract class PaperViewHolder extends RecyclerView.ViewHolder {
    protected Context context;
    protected int mode;
    protected int type;

    public PaperViewHolder(View itemView, Context context, int mode) {
        super(itemView);
        this.context = context;
        this.mode = mode;
        // type starts as a copy of mode; the two-argument constructor passes 0, which is none of
        // the modes listed above.
        this.type = mode;
    }

    public PaperViewHolder(View itemView, Context context) {
        this(itemView, context, 0);
    }

    /**
     * Click listener that keeps the position of the item it was built for.
     */
    public abstract static class MyClickListener implements View.OnClickListener {
        protected int itemPosition;

        public MyClickListener(int position) {
            this.itemPosition = position;
        }
    }

    protected void showAnswer(GeneralModel item, TextView answerText, TextView explainText) {
        // When an mRandAdapter is present the answer comes from its getstrAnswer, not from the
        // stored answer, so the shown answer follows that adapter.
        String answer = item.getmRandAdapter() != null ? item.getmRandAdapter().getstrAnswer() : item.getAnswer();
        answerText.setText("答案：" + answer);
        String explain = item.getExplain();
        if (explain != null && !explain.equals("")) {
            explainText.setText("解析：" + explain);
        } else {
            // Cleared rather than left alone so a recycled holder doesn't keep the last question's
            // explanation.
            explainText.setText("");
        }
    }

    /**
     * Shows the first two of the comma separated pictures that are in the cache.
     */
    protected void showPictures(String pictures, ImageView image1, ImageView image2) {
        image1.setVisibility(View.GONE);
        image2.setVisibility(View.GONE);
        if (pictures == null || pictures.equals("")) {
            return;
        }
        // Names past the second are ignored: "a.png,b.png,c.png" shows a.png and b.png.
        String[] names = pictures.split(",");
        showPicture(names[0], image1);
        if (names.length > 1) {
            showPicture(names[1], image2);
        }
    }

    private void showPicture(String name, ImageView image) {
        // Only the disk cache is read; an uncached picture leaves its view hidden and nothing is
        // fetched here.
        Bitmap bitmap = DiskCache.getCachedBitmap(name);
        if (bitmap != null) {
            image.setImageBitmap(bitmap);
            image.setVisibility(View.VISIBLE);
        }
    }

    protected void showNote(GeneralModel item, TextView noteText) {
        ArrayList<Note> notes = item.getNoteList();
        if (notes != null && notes.size() != 0) {
            noteText.setVisibility(View.VISIBLE);
            noteText.setText(notes.get(0).getContent());
        } else {
            noteText.setVisibility(View.GONE);
        }
    }

    protected void showWrongInfo(GeneralModel item, TextView timeText, TextView dealText) {
        Collect c = item.getCollect();
        if (c == null) {
            timeText.setText("错误次数：0");
            dealText.setText("加入错题库");
        } else {
            timeText.setText("错误次数：" + c.getWrongNum());
            // An isWrong of 0 offers adding; any other value offers removing.
            dealText.setText(c.getIsWrong() == 0 ? "加入错题库" : "移出错题库");
        }
    }

    /**
     * The link to the network notes shows only for banks that have them (not local Excel banks).
     */
    protected void setupMoreText(TextView moreText) {
        // -1 means the bank could not be told; it also stays -1 when getDbId is not a number, and
        // the link is then hidden.
        int dbType = -1;
        try {
            AnguiApp app = (AnguiApp) context.getApplicationContext();
            dbType = Integer.parseInt(app.getDbId());
            // Ids 10000 to 20000 may carry the real id in the bank's content: dbId "15000" with
            // content "5" gives 5 and shows the link, while empty content keeps 15000 and hides
            // it.
            if (dbType >= 10000 && dbType <= 20000) {
                String content = app.getCurrentDb().getContent();
                if (content != null && !content.equals("")) {
                    dbType = Integer.parseInt(content);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dbType == -1 || (dbType >= 10000 && dbType <= 20000)) {
            moreText.setVisibility(View.GONE);
        } else {
            moreText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The collect and hidden marks exclude each other: a set one hides the other toggle.
     */
    protected void initToggles(GeneralModel item, ToggleButton collectToggle, ToggleButton hiddenToggle) {
        collectToggle.setChecked(false);
        hiddenToggle.setChecked(false);
        collectToggle.setVisibility(View.VISIBLE);
        hiddenToggle.setVisibility(View.VISIBLE);
        Collect c = item.getCollect();
        if (c == null) {
            return;
        }
        // Collect is checked first, so a question marked both collected and hidden shows only the
        // checked collect toggle.
        if (c.getIsCollect() == 1) {
            collectToggle.setChecked(true);
            hiddenToggle.setVisibility(View.GONE);
        } else if (c.getM_nIsHidden() == 1) {
            hiddenToggle.setChecked(true);
            collectToggle.setVisibility(View.GONE);
        }
    }
}
