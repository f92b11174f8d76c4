package com.taltetro.angui.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.R;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.mystudiolib.httpbase.BaseUi;

/**
 * One question found by the site-wide search: extra "model" (the GeneralModel; "dbId"
 * names its bank). Shows the question, its options and its answer with the explanation.
 */
public class ModelDetailActivity extends BaseUi {
    private Toolbar toolbar;
    private TextView questionText;
    private TextView optionsText;
    private TextView answerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_detail);
        toolbar = (Toolbar) findViewById(R.id.tb_activity_model_detail);
        questionText = (TextView) findViewById(R.id.tv_activity_model_detail_question);
        optionsText = (TextView) findViewById(R.id.tv_activity_model_detail_options);
        answerText = (TextView) findViewById(R.id.tv_activity_model_detail_answer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("题目详情");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        GeneralModel model = (GeneralModel) getIntent().getSerializableExtra("model");
        if (model == null) {
            showToast("数据有误");
            finish();
            return;
        }
        showModel(model);
    }

    private void showModel(GeneralModel model) {
        questionText.setText(model.getQuestion().split("@")[0]);
        StringBuilder sb = new StringBuilder();
        if (model.getClassify() == 1 || model.getClassify() == 2) {
            String[] labels = {"A", "B", "C", "D", "E", "F"};
            String[] options = {model.getOptionA(), model.getOptionB(), model.getOptionC(),
                    model.getOptionD(), model.getOptionE(), model.getOptionF()};
            for (int i = 0; i < options.length; i++) {
                if (options[i] != null && !options[i].equals("")) {
                    sb.append(labels[i]).append(".").append(options[i].trim()).append("\n");
                }
            }
        }
        optionsText.setText(sb.toString());
        optionsText.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);

        sb.setLength(0);
        sb.append("答案:");
        if (model.getClassify() == 3) {
            sb.append("A".equals(model.getAnswer()) ? "正确" : "错误");
        } else {
            sb.append(model.getAnswer());
        }
        if (model.getExplain() != null && !model.getExplain().equals("")) {
            sb.append("\n解析:").append(model.getExplain());
        }
        answerText.setText(sb.toString());
    }
}
