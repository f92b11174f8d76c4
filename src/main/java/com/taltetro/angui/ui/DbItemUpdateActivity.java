package com.taltetro.angui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.db.QuestionDao;
import com.taltetro.angui.db.TikuDbHelper;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.util.PinyinUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;

/**
 * Edits one question (extra "Model") of the user's own current bank, writes it to the bank file
 * and returns the edited question as "Model".
 */
public class DbItemUpdateActivity extends BaseUi {
    private GeneralModel model;
    private EditText questionEdit, answerEdit, explainEdit;
    private EditText[] optionEdits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_db_item_update);
        model = (GeneralModel) getIntent().getSerializableExtra("Model");
        Toolbar toolbar = (Toolbar) findViewById(R.id.tb_activity_db_item_update);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("修改题目");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        questionEdit = (EditText) findViewById(R.id.et_activity_db_item_question);
        answerEdit = (EditText) findViewById(R.id.et_activity_db_item_answer);
        explainEdit = (EditText) findViewById(R.id.et_activity_db_item_explain);
        optionEdits = new EditText[]{(EditText) findViewById(R.id.et_activity_db_item_sela),
                (EditText) findViewById(R.id.et_activity_db_item_selb),
                (EditText) findViewById(R.id.et_activity_db_item_selc),
                (EditText) findViewById(R.id.et_activity_db_item_seld),
                (EditText) findViewById(R.id.et_activity_db_item_sele),
                (EditText) findViewById(R.id.et_activity_db_item_self)};
        questionEdit.setText(model.getQuestion());
        answerEdit.setText(model.getAnswer());
        explainEdit.setText(model.getExplain());
        String[] options = {model.getOptionA(), model.getOptionB(), model.getOptionC(),
                model.getOptionD(), model.getOptionE(), model.getOptionF()};
        for (int i = 0; i < 6; i++) {
            optionEdits[i].setText(options[i]);
        }
        // only single and multiple choice questions have options
        if (model.getClassify() > 2) {
            findViewById(R.id.ll_activity_db_item_options).setVisibility(View.GONE);
        }
        findViewById(R.id.bt_activity_db_item_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
    }

    private void save() {
        String question = questionEdit.getText().toString().trim();
        String answer = answerEdit.getText().toString().trim();
        if (question.equals("") || answer.equals("")) {
            showToast("题目和答案不能为空");
            return;
        }
        model.setQuestion(question);
        model.setAnswer(answer);
        model.setExplain(explainEdit.getText().toString().trim());
        model.setPinyinFirst(PinyinUtil.toPinyinInitials(question));
        if (model.getClassify() <= 2) {
            model.setOptionA(optionEdits[0].getText().toString().trim());
            model.setOptionB(optionEdits[1].getText().toString().trim());
            model.setOptionC(optionEdits[2].getText().toString().trim());
            model.setOptionD(optionEdits[3].getText().toString().trim());
            model.setOptionE(optionEdits[4].getText().toString().trim());
            model.setOptionF(optionEdits[5].getText().toString().trim());
        }
        AnguiApp app = (AnguiApp) getApplication();
        TikuDbHelper helper = new TikuDbHelper(this, app.getCurrentDb().getName(), 2);
        QuestionDao dao = new QuestionDao(this, helper);
        int rows = dao.getDatabase().update("questions", dao.toContentValues(model), "id = ?",
                new String[]{String.valueOf(model.getId())});
        helper.close();
        if (rows <= 0) {
            showToast("保存失败");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("Model", model);
        setResult(RESULT_OK, intent);
        finish();
    }
}
