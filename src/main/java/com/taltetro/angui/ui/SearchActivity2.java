/*
 * Provides a local quick search over the question lists that the application object keeps in
 * memory, one list per question type. The user picks a type with radio buttons spread across two
 * groups and types text. The text watcher classifies the input, filters the chosen list by
 * question text or by pinyin initials, and hands the result to the adapter. onCreate must call
 * initViews, then initAdapter, then bindListeners, because each step uses fields the one before it
 * fills. A popup on each row marks the question collected or hidden through CollectDao, using
 * searchType and toLocalIndex.
 */
package com.taltetro.angui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.QuestionListAdapter;
import com.taltetro.angui.dao.CollectDao;
import com.taltetro.angui.listener.ViewClickListener;
import com.taltetro.angui.model.tiku.Category;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.pub.AnswerItem;
import app.util.InputValidator;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;

import java.util.ArrayList;

public class SearchActivity2 extends BaseUi {
    ViewClickListener itemMenuListener;
    EditText searchInput;
    RecyclerView resultList;
    QuestionListAdapter adapter;
    RadioGroup firstGroup, secondGroup;
    private ImageView clearButton;
    private RadioButton singleRadio, multiRadio, judgeRadio, wendaRadio, anliRadio, placeholderRadio;
    /**
     * Set by syncSearchText to the text that was in the field at the last type switch.
     */
    private String lastQuery = "";
    /**
     * Question type being searched, using the same 1 to 6 codes as getModelsByType and
     * RadioChangeListener; it starts at 1, which matches the list initAdapter shows first.
     */
    int searchType = 1;
    private CollectDao collectDao;
    private AnguiApp app;
    private Toolbar toolbar;

    private void initAdapter() {
        // Row menu callback: it looks up the row's model, and the chosen menu item stores a
        // collect or hide mark using the current searchType as the class and the model id, which
        // toLocalIndex turns into a position.
        itemMenuListener = new ViewClickListener() {
            @Override
            public void onViewClick(int position, View view) {
                final GeneralModel selected = adapter.getItemAt(position);
                // A null model at this position leaves nothing to act on, so no menu is shown.
                if (selected == null) return;
                PopupMenu menu = new PopupMenu(SearchActivity2.this, view);
                menu.getMenuInflater().inflate(R.menu.esearch, menu.getMenu());
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_esearch_collect:
                                setCollected(selected, true, searchType, selected.getId());
                                break;
                            case R.id.action_esearch_hide:
                                setHidden(selected, true, searchType, selected.getId());
                                break;
                        }
                        // Returning false reports the click as not consumed; the mark has already
                        // been written by then.
                        return false;
                    }
                });
                menu.show();
            }
        };
        // The title comes from the current database, so app must already be set by initViews.
        setTitle(app.getCurrentDb().getName());
        // The list starts with the type-1 list so that it matches the initial searchType of 1
        // before any text is typed.
        adapter = new QuestionListAdapter(this, app.getGeneralListD(), itemMenuListener, null);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        resultList.setLayoutManager(manager);
        resultList.setAdapter(adapter);
    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // One listener serves both groups, so it can clear whichever group was not clicked.
        RadioChangeListener listener = new RadioChangeListener();
        firstGroup.setOnCheckedChangeListener(listener);
        secondGroup.setOnCheckedChangeListener(listener);
        // The watcher does all the filtering, so anything that rewrites the text (the clear
        // button, syncSearchText) also reruns the search.
        searchInput.addTextChangedListener(textWatcher);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text makes the watcher hide this button and show the whole list
                // again.
                searchInput.setText("");
            }
        });
    }


    /**
     * 当输入框改变时，
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Reruns the whole filter on every edit, reading the current text from the field rather
        // than from s.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //控制clear按钮显示
            if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
            //判断搜索的是具体内容还是拼音缩写
            int type = detectTextType(searchInput.getText().toString());
            Log.i("csh", "text type:" + type);
            // now collects the matches; it is replaced by the full list when the input is not
            // treated as a search string.
            ArrayList<GeneralModel> now = new ArrayList<>();
            // Filtering always starts from the full list of the selected type, never from the
            // previous result, so deleting characters widens the result again.
            ArrayList<GeneralModel> models = getModelsByType(app, searchType);
            for (int i = 0; i < models.size(); i++) {
                GeneralModel matched = models.get(i);
                //根据类型进行具体匹配
                if (type == 1) {
                    // Type 1 is a substring match on the question text: a two-character input
                    // keeps every question that contains those two characters in that order.
                    if (matched.getQuestion().contains(searchInput.getText()))
                        now.add(matched);
                } else if (type == 2) {
                    // Type 2 matches the input as a substring of the question's pinyin-initials
                    // field.
                    if (matched.getPinyinFirst().contains(searchInput.getText())) now.add(matched);
                } else {
                    //其他类型不筛选，显示全部
                    now = models;
                    // Empty input (-1) and types 3 and 4 end the loop on the first pass and show
                    // the full list unfiltered; now then refers to the very list object returned
                    // by getModelsByType.
                    break;
                }
            }
            // Only type 1 passes the input text to the adapter along with the data; pinyin and
            // unfiltered results pass null.
            if (type == 1)
                adapter.setData(now, searchInput.getText().toString());
            else adapter.setData(now, null);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    //判断输入的数据类型：是中文，还是字母编号,还是拼音首字母缩写。
    private int detectTextType(String text) {
        // Null or empty text returns -1, which the watcher treats as "show everything".
        if (text == null || text.equals("")) return -1;
        boolean chinese = InputValidator.isChinese(text);
        boolean number = InputValidator.isNumber(text);
        boolean yes = InputValidator.isYes(text);
        boolean no = InputValidator.isNo(text);
        // The checks run in priority order: Chinese or number wins over yes and no, so any input
        // for which isNumber holds is searched in the question text as type 1.
        if (chinese || number) {
            return 1;
        } else if (yes) {
            // Types 3 and 4 (yes or no input) are not filtered by the watcher; they show the full
            // list.
            return 3;
        } else if (no) {
            return 4;
        } else if (!(chinese || yes || no || number)) {
            //拼音首字母缩写
            return 2;
        }
        return -1;
    }


    /**
     * 修改单选按钮的可见性
     */
    private void updateTypeVisibility() {
        // Reads the categories of the current exercise set; each one contributes its type code.
        ArrayList<Category> cs = app.getExerciseList();
        StringBuilder sb = new StringBuilder();
        for (Category c : cs) {
            sb.append(c.getType()).append("-");
        }
        // The codes are joined as text, so types 1, 3 and 5 give 1-3-5-, and each radio is shown
        // when its digit appears anywhere in that text.
        String temp = sb.toString();
        if (temp.contains("1")) singleRadio.setVisibility(View.VISIBLE);
        else singleRadio.setVisibility(View.GONE);
        if (temp.contains("2")) multiRadio.setVisibility(View.VISIBLE);
        else multiRadio.setVisibility(View.GONE);
        if (temp.contains("3")) judgeRadio.setVisibility(View.VISIBLE);
        else judgeRadio.setVisibility(View.GONE);
        // Type 4 belongs to placeholderRadio and type 5 to wendaRadio, the same pairing
        // RadioChangeListener uses.
        if (temp.contains("4")) placeholderRadio.setVisibility(View.VISIBLE);
        else placeholderRadio.setVisibility(View.GONE);
        if (temp.contains("5")) wendaRadio.setVisibility(View.VISIBLE);
        else wendaRadio.setVisibility(View.GONE);
        if (temp.contains("6")) anliRadio.setVisibility(View.VISIBLE);
        else anliRadio.setVisibility(View.GONE);


    }

    private void initViews() {
        // app must be set first, because initAdapter, updateTypeVisibility and the DAO all read
        // it.
        app = (AnguiApp) getApplication();
        toolbar = findViewById(R.id.toolbar_activity_search4);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("快速检索");

        searchInput = findViewById(R.id.et_activity_search4_search);
        resultList = findViewById(R.id.rv_activity_search4);
        firstGroup = findViewById(R.id.rg_search4_first);
        secondGroup = findViewById(R.id.rg_search4_sec);
        singleRadio = findViewById(R.id.rb_search4_single);
        multiRadio = findViewById(R.id.rb_search4_multi);
        judgeRadio = findViewById(R.id.rb_search4_judge);
        wendaRadio = findViewById(R.id.rb_search4_wenda);
        anliRadio = findViewById(R.id.rb_search4_anli);
        placeholderRadio = findViewById(R.id.rb_search4_zhanwei);
        clearButton = findViewById(R.id.iv_activity_search4_clear);
        // The DAO is created once and reused; it is built from the application context and the
        // app's database helper.
        if (collectDao == null) collectDao = new CollectDao(getContext().getApplicationContext(), app.getDbHelper());
        // Runs only after every radio field has been found, because it sets the visibility of each
        // one.
        updateTypeVisibility();
    }


    //搜索一开始直接显示全部。

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_search4);
        // Order matters: initAdapter needs app and resultList from initViews, and bindListeners
        // attaches the watcher that writes to the adapter.
        initViews();
        initAdapter();
        bindListeners();

    }

    //radio选中之后，采取搜索。如果输入框中有内容，则进行搜索
    private class RadioChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // -1 arrives when the other group is cleared below with check(-1); returning here
            // keeps that clearing from changing the type.
            if (checkedId == -1) return;
            // Maps the checked button to its type code, so rb_search4_anli gives 6; an unknown id
            // leaves 0.
            int type = 0;
            switch (checkedId) {
                case R.id.rb_search4_single:
                    type = 1;
                    break;
                case R.id.rb_search4_multi:
                    type = 2;
                    break;
                case R.id.rb_search4_judge:
                    type = 3;
                    break;
                case R.id.rb_search4_anli:
                    type = 6;
                    break;
                case R.id.rb_search4_wenda:
                    type = 5;
                    break;
                case R.id.rb_search4_zhanwei:
                    type = 4;
                    break;
            }
            // Picking the type already in use does nothing, which avoids a needless refilter.
            if (searchType == type) return;

            if (group.getId() == R.id.rg_search4_first) {
                switch (checkedId) {
                    case R.id.rb_search4_single:
                        break;
                    case R.id.rb_search4_multi:
                        type = 2;
                        break;
                    case R.id.rb_search4_judge:
                        type = 3;
                        break;
                }
                // Clearing the other group keeps one checked button across both groups, so only
                // one type is active.
                secondGroup.check(-1);
            } else {
                switch (checkedId) {
                    case R.id.rb_search4_wenda:
                        break;
                    case R.id.rb_search4_anli:
                        type = 6;
                        break;
                    case R.id.rb_search4_zhanwei:
                        type = 4;
                        break;
                }
                firstGroup.check(-1);
            }
            // The new type takes effect before syncSearchText rewrites the text, so the watcher
            // filters the newly chosen list.
            searchType = type;
            syncSearchText();
        }
    }

    /**
     * Returns the app's list for a type code from 1 to 6; any other code gives null.
     */
    protected ArrayList<GeneralModel> getModelsByType(AnguiApp app, int tag) {
        ArrayList<GeneralModel> now = null;
        switch (tag) {
            case 1:
                now = app.getGeneralListD();
                break;
            case 2:
                now = app.getGeneralListA();
                break;
            case 3:
                now = app.getGeneralListY();
                break;
            case 4:
                now = app.getGeneralListM();
                break;
            case 5:
                now = app.getGeneralListN();
                break;
            case 6:
                now = app.getGeneralListR();
                break;
        }
        return now;

    }

    /**
     * Turns a question id into a 1-based position within the current type's list, counting from
     * the first item's id: with a first id of 201, id 205 gives 5.
     */
    private int toLocalIndex(int id) {
        int n = -1;
        ArrayList<GeneralModel> models = null;
        switch (searchType) {
            case 1:
                models = app.getGeneralListD();
                break;
            case 2:
                models = app.getGeneralListA();
                break;
            case 3:
                models = app.getGeneralListY();
                break;
            case 4:
                models = app.getGeneralListM();
                break;
            case 5:
                models = app.getGeneralListN();
                break;
            case 6:
                models = app.getGeneralListR();
                break;
        }
        // Returns -1 only when searchType matches no list; callers then show an error toast.
        if (models == null) return n;
        n = id - models.get(0).getId() + 1;
        return n;
    }

    //同步显示搜索内容
    private void syncSearchText() {
        //如果当前有搜索的内容，就按照现在的搜索规则进行搜索。
        String s = searchInput.getText().toString();
        lastQuery = s;
        // Setting the same text again fires the text watcher, which reruns the filter for the new
        // searchType without the user typing.
        searchInput.setText(s);
    }

    /**
     * Writes the hidden mark for item: it creates a Collect record with the hidden flag when the
     * item has none, and otherwise updates the flags on its existing record.
     */
    protected void setHidden(AnswerItem item, Boolean isHidden, int classType, int n){
        int realNum = toLocalIndex(n);
        if (realNum == -1) {
            showToast("错误，请重试");
            return;
        }
        Collect now = item.getCollect();
        if (isHidden) {
            if (now == null) {
                // A new record stores the position from toLocalIndex, the type as its class and
                // the current database id, which Integer.parseInt requires to be numeric.
                now = new Collect();
                now.setnNum(realNum);
                now.setM_nIsHidden(1);
                now.setnClass(classType);
                now.setnDbType(Integer.parseInt(app.getDbId()));
                collectDao.insert(now);
                // Attaching the record to the item and caching it under classType lets a later
                // call on the same item take the update branch instead of inserting again.
                item.setCollect(now);
                app.getCollectCache().add(classType, now);
            } else {
                //标记为隐藏的不能被标记收藏
                now.setM_nIsHidden(1);
                now.setIsCollect(0);
                //设置标记为隐藏
                collectDao.update(now);
            }
        } else {
            // Unhiding an item that has no record does nothing, since there is no mark to clear.
            if (now != null) {
                //不再隐藏
                now.setM_nIsHidden(0);
                collectDao.update(now);
            }
        }


    }

    /**
     * Mirrors setHidden for the collect flag: it inserts a new record when none exists, and
     * otherwise sets collect and clears hidden, so the two flags are never both set after an
     * update.
     */
    protected void setCollected(AnswerItem item, Boolean isCollected, int classType, int n) {
        int realNum = toLocalIndex(n);
        if (realNum == -1) {
            showToast("错误，请重试");
            return;
        }
        Collect now = item.getCollect();
        if (isCollected) {
            if (now == null) {
                now = new Collect();
                now.setnNum(realNum);
                now.setIsCollect(1);
                now.setnClass(classType);
                now.setnDbType(Integer.parseInt(app.getDbId()));
                collectDao.insert(now);
                item.setCollect(now);
                app.getCollectCache().add(classType, now);
            } else {
                //收藏
                now.setIsCollect(1);
                //取消隐藏
                now.setM_nIsHidden(0);
                collectDao.update(now);
            }
        } else {
            // Uncollecting an item that has no record does nothing.
            if (now != null) {
                //取消收藏
                now.setIsCollect(0);
                collectDao.update(now);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references to views, adapter, DAO and app once the activity is destroyed.
        searchInput = null;
        resultList = null;
        adapter = null;
        firstGroup = null;
        secondGroup = null;
        lastQuery = null;
        singleRadio = null;
        multiRadio = null;
        judgeRadio = null;
        wendaRadio = null;
        anliRadio = null;
        placeholderRadio = null;
        collectDao = null;
        app = null;
        toolbar = null;
    }
}
