/*
 * Maps the cell positions of one kind onto RandomActivity.questionList, the shared list of the
 * whole paper, by adding a fixed offset, and colors each cell by whether its question has been
 * answered.
 */
package com.taltetro.angui.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.angui.NavigateActivity;
import com.taltetro.angui.RandomActivity;

/**
 * Numbers 1..count of one kind of the random paper (type 1 single, 2 multi, 3 true/false); the
 * questions already answered are shown in blue.
 */
public class GridAdapter extends BaseAdapter {

    private final NavigateActivity activity;
    private final int count;
    private final int offset;

    public GridAdapter(NavigateActivity activity, int count, int type) {
        this.activity = activity;
        this.count = count;
        // The paper holds the singles, then the multis, then the true/false questions.
        if (type == 1) {
            offset = 0;
        } else if (type == 2) {
            // For example, with 20 singles and 10 multis, the multis start at index 20 and the
            // true/false questions at 30. True/false position 0 then reads questionList index 30.
            offset = activity.getSingleCount();
        } else {
            offset = activity.getSingleCount() + activity.getMultiCount();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return RandomActivity.questionList.get(offset + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused cell keeps its old text and color, so both are set on every call; the gravity
        // only needs setting when the cell is created.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(activity);
            cell.setGravity(Gravity.CENTER);
        }
        // The cell shows the 1-based number within its own kind, not the index in the whole paper.
        cell.setText(String.valueOf(position + 1));
        boolean answered = RandomActivity.questionList.get(offset + position).isAnswered();
        cell.setTextColor(answered ? Color.BLUE : Color.BLACK);
        return cell;
    }
}
