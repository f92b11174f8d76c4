/*
 * Draws the question navigator grid, with one numbered cell per question. Each cell is coloured by
 * its answer state, and the cell at the current position shows a location marker. Hidden collected
 * entries show a lock. Every lookup goes through getQuestion, which maps a grid position to a
 * question held by AnguiApp. The position first passes through indexList when one is given, then
 * goes by mode to one of seven general lists (modes 1–7) or through collectList (modes 8–10).
 * Those application lists must be loaded before the grid is drawn, because getView needs a
 * non-null question and Udata for every cell.
 */
package com.taltetro.angui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.Udata;
import com.taltetro.angui.pub.AnswerItem;

import java.util.ArrayList;

import app.util.AppLog;

public class NavigatorAdapter2 extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Cell count used only when no indexList is given. Otherwise getCount uses the list's size.
     */
    private int count = 0;
    /**
     * Grid position drawn with the location icon instead of its number.
     */
    private int locationPos = 0;
    private AnguiApp app;
    /**
     * Selects the source list in getQuestion. It also decides whether hidden collects are shown
     * locked (any mode other than 10).
     */
    private int mode = 0;
    private ArrayList<Collect> collectList;

    /**
     * Optional map from grid position to 1-based question numbers. A null value means positions
     * index the source list directly.
     */
    private ArrayList<Integer> indexList = null;


    /**
     * Without an index list, position N reads entry N of the list chosen by mode, so count must
     * not exceed that list's size.
     */
    public NavigatorAdapter2(Context context, int location, int count, int mode) {
        this.context = context;
        this.count = count;
        this.locationPos = location;
        this.mode = mode;
        inflater = LayoutInflater.from(this.context);
        app = (AnguiApp) this.context.getApplicationContext();
    }

    public NavigatorAdapter2(Context context, int location, int mode, ArrayList<Integer> indexList) {
        this.context = context;
        this.indexList = indexList;
        this.locationPos = location;
        this.mode = mode;
        // The indexList must be non-null here, since its size sets the count.
        count = indexList.size();

        inflater = LayoutInflater.from(this.context);
        app = (AnguiApp) this.context.getApplicationContext();
    }

    public NavigatorAdapter2(Context context, int location, int mode, ArrayList<Collect> collects
            , ArrayList<Integer> indexList) {
        this.context = context;
        this.mode = mode;
        inflater = LayoutInflater.from(this.context);
        app = (AnguiApp) this.context.getApplicationContext();
        collectList = collects;
        // The count comes from the collect list. When an indexList is also passed, getCount
        // returns its size instead.
        count = collectList.size();
        this.locationPos = location;
        this.indexList = indexList == null ? null : indexList;
    }


    @Override
    public int getCount() {
        // The indexList size wins when present. For example, 20 collects with a 5-entry indexList
        // give 5 cells.
        return indexList == null ? count : indexList.size();
    }

    @Override
    public Object getItem(int position) {
        return getQuestion(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_gv_navigator, null);
        }

        TextView tv_grid = convertView.findViewById(R.id.tv_nvgv_main);
        AnswerItem question = getQuestion(position);
        Udata uData = question.getuData();

        // An answered cell is primary-coloured if correct and red if wrong. An unanswered cell is
        // white. A later location or lock icon replaces this background.
        if (uData.getAnswer() != null) {
            if (uData.getCorrect()) {
                tv_grid.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            } else {
                tv_grid.setBackgroundColor(context.getResources().getColor(R.color.red));
            }
        } else {
            tv_grid.setBackgroundColor(context.getResources().getColor(R.color.white));
        }

        Collect collect = question.getCollect();
        if (collect == null) {
            // Labels are 1-based, so position 0 shows "1". The current position shows only the
            // location drawable.
            if (position != locationPos) {
                tv_grid.setText(String.valueOf(position + 1));
            } else {
                tv_grid.setBackgroundResource(R.drawable.icon_location);
                tv_grid.setText("");
            }
        } else {
            // A hidden collected question is drawn as a locked cell in every mode except 10, where
            // it is numbered like any other cell.
            if (collect.getM_nIsHidden() == 1 && mode != 10) {
                tv_grid.setBackgroundResource(R.drawable.icon_locked);
                tv_grid.setText("");
            } else {

                if (position != locationPos) {
                    tv_grid.setText(String.valueOf(position + 1));
                } else {
                    tv_grid.setBackgroundResource(R.drawable.icon_location);
                    tv_grid.setText("");
                }
            }
        }


        return convertView;
    }

    private AnswerItem getQuestion(int position) {
        int temp = position;

        if (indexList != null) {
            // The indexList stores 1-based question numbers, so an entry of 7 reads list index 6.
            temp = indexList.get(position) - 1;
        }

        AppLog.debug("adapter agr0:" + position);
        AppLog.debug("adapter temp:" + temp);
        AnswerItem q = null;

        // Modes 1–7 each read one general list. Modes 8–10 treat temp as an index into collectList
        // and resolve the Collect. Any other mode returns null.
        switch (mode) {
            case 1:
                q = (AnswerItem) app.getGeneralListD().get(temp);
                break;
            case 2:
                q = (AnswerItem) app.getGeneralListA().get(temp);
                break;
            case 3:
                q = (AnswerItem) app.getGeneralListY().get(temp);
                break;
            case 4:
                q = (AnswerItem) app.getGeneralListM().get(temp);
                break;
            case 5:
                q = (AnswerItem) app.getGeneralListN().get(temp);
                break;
            case 6:
                q = (AnswerItem) app.getGeneralListR().get(temp);
                break;
            case 7:
                q = (AnswerItem) app.getGeneralListC().get(temp);
                break;
            case 8:
            case 9:
            case 10:
                q = getQuestionOf(collectList.get(temp));
                break;
            default:
                break;

        }

        return q;
    }

    private AnswerItem getQuestionOf(Collect collect) {
        AnswerItem q = null;

        // The collect's class picks the same list that modes 1–7 use. Its number is 1-based, so
        // nNum 1 reads entry 0. An unknown class returns null.
        switch (collect.getnClass()) {
            case 1:
                q = (AnswerItem) app.getGeneralListD().get(collect.getnNum() - 1);
                break;
            case 2:
                q = (AnswerItem) app.getGeneralListA().get(collect.getnNum() - 1);
                break;
            case 3:
                q = (AnswerItem) app.getGeneralListY().get(collect.getnNum() - 1);
                break;
            case 4:
                q = (AnswerItem) app.getGeneralListM().get(collect.getnNum() - 1);
                break;
            case 5:
                q = (AnswerItem) app.getGeneralListN().get(collect.getnNum() - 1);
                break;
            case 6:
                q = (AnswerItem) app.getGeneralListR().get(collect.getnNum() - 1);
                break;
            case 7:
                q = (AnswerItem) app.getGeneralListC().get(collect.getnNum() - 1);
                break;
            default:
                break;

        }

        return q;
    }
}
