/*
 * Holds the full single-choice list given to setData and a filtered list that backs the view.
 * search rebuilds the filtered list and notifies the view, matching the keyword without regard to
 * case against the field that mode picks. setData resets the results to every model.
 */
package com.taltetro.angui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.angui.JiansActivity;
import com.taltetro.angui.model.SingleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The single-choice questions that match the search text. mode is the field searched: 1 question,
 * 2 options, 3 answer, 4 analysis; a number as text finds the question of that number.
 */
public class ResultAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<SingleModel> models = new ArrayList<SingleModel>();
    private List<SingleModel> results = new ArrayList<SingleModel>();
    /**
     * 1 searches the question text, which fieldOf also uses for any mode other than 2 to 4.
     */
    private int mode = 1;

    public ResultAdapter(JiansActivity activity) {
        inflater = LayoutInflater.from(activity);
    }

    public void setData(List<SingleModel> models, int mode) {
        this.models = models;
        this.mode = mode;
        // results is always a new list, so neither setData nor search changes the list that was
        // passed in.
        results = new ArrayList<SingleModel>(models);
        notifyDataSetChanged();
    }

    // textType as JiansActivity.getSearchType gives it: 1 digits, -1 empty text
    public void search(String keyword, int textType, int mode) {
        // mode is stored before the loop because fieldOf reads it.
        this.mode = mode;
        results = new ArrayList<SingleModel>();
        for (SingleModel model : models) {
            // Text type -1 keeps every model. Type 1 compares the number as text, so "12" finds
            // only question 12 and "012" finds none.
            if (textType == -1
                    || (textType == 1 && String.valueOf(model.getNumber()).equals(keyword))
                    || (textType != 1 && fieldOf(model).toLowerCase().contains(keyword.toLowerCase()))) {
                results.add(model);
            }
        }
        notifyDataSetChanged();
    }

    private String fieldOf(SingleModel model) {
        switch (mode) {
            case 2:
                // The five options are joined with spaces and searched as one text.
                return model.getOptionA() + " " + model.getOptionB() + " " + model.getOptionC() + " "
                        + model.getOptionD() + " " + model.getOptionE();
            case 3:
                return model.getAnswer();
            case 4:
                return model.getAnalysis();
            default:
                return model.getQuestion();
        }
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        SingleModel model = results.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(model.getNumber() + "." + model.getQuestion());
        String[] options = {model.getOptionA(), model.getOptionB(), model.getOptionC(), model.getOptionD(), model.getOptionE()};
        StringBuilder text = new StringBuilder();
        // Options are listed up to the first empty one, with letters from 'A' + i. If A to C are
        // filled and D is empty, the row reads "A.x B.y C.z" and E is not shown.
        for (int i = 0; i < options.length && !options[i].equals(""); i++) {
            text.append((char) ('A' + i)).append('.').append(options[i]).append(' ');
        }
        ((TextView) row.findViewById(android.R.id.text2)).setText(text.toString().trim());
        return row;
    }
}
