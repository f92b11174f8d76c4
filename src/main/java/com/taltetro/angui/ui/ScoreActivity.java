/*
 * Shows the signed-in user's points and a fixed list of earning and penalty rules, and lets the
 * user spend points. onCreate builds the rule texts and a parallel min/max array. setupRuleList
 * turns these into ScoreRule items for the RecyclerView, then fetches the score as request 1069.
 * exchange checks the stored UserScore and sends 1103 or 1104. A successful exchange deducts
 * points locally, stores the returned UserAddition on the app's user and notifies "login"
 * listeners.
 */
package com.taltetro.angui.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.ScoreRuleAdapter;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.model.net.ScoreRule;
import com.taltetro.angui.model.net.UserAddition;
import com.taltetro.angui.model.net.UserScore;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

public class ScoreActivity extends BaseUi {

    TextView pointsText, exchangeTipText;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ArrayList<ScoreRule> scoreRules;
    ScoreRuleAdapter ruleAdapter;
    /**
     * Null until request 1069 parses. exchange refuses to run while it is null.
     */
    UserScore userScore;
    /**
     * Two ruleScores entries per rule text, min then max, so ruleScores must be twice as long as
     * ruleContents or setupRuleList throws.
     */
    String[] ruleContents;
    Toolbar toolbar;
    int[] ruleScores;

    private void loadScore() {
        HashMap<String, String> map = new HashMap<>();
        // getCurrentUser() must return a user here, or this call throws.
        map.put("id", ((AnguiApp) getApplication()).getCurrentUser().getId());
        startTaskWithParams(1069,
                "user/score/getScore", map);
    }

    private void setupRuleList() {
        scoreRules = new ArrayList<>();
        // Rule i reads ruleScores[2i] and [2i+1]. For example, i = 2 gets the reported-comment
        // text with min -20 and max -20, item id 3 and item type 0, since types alternate 0, 1, 0.
        int itemLength = ruleContents.length;
        for (int i = 0; i < itemLength; i++) {
            ScoreRule item = new ScoreRule();
            item.setItemId(i + 1);
            item.setContent(ruleContents[i]);
            item.setScoreMin(ruleScores[i * 2]);
            item.setScoreMax(ruleScores[i * 2 + 1]);
            item.setItemType(i % 2);
            scoreRules.add(item);
        }
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ruleAdapter = new ScoreRuleAdapter(this, scoreRules);
        recyclerView.setAdapter(ruleAdapter);
        // The score is fetched only after the adapter is attached, so the rule list shows even if
        // the request fails.
        loadScore();
    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        exchangeTipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExchangeDialog();
            }
        });
    }

    private void showExchangeDialog() {
        // Positive exchanges for membership (type 1) and neutral for import help (type 2). Cancel
        // only dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("提醒").setMessage("会员1个月：1200积分\n人工导题2次：1200积分\n会员可去练习界面广告\n人工导题仅支持excel\n具体咨询QQ:123456789")
                .setPositiveButton("兑会员", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exchange(1);
                    }
                }).setNeutralButton("兑导题", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        exchange(2);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    private void exchange(int type) {
        if (userScore == null) {
            showToast("请刷新后重试");
            return;
        }
        // 1200 is the price the dialog shows for both options. Lower scores stop here before any
        // request.
        if (userScore.getScore() < 1200) {
            showToast("积分不足");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", String.valueOf(UserSession.userId));
        // Type 1 sends 1103. Any other type sends 1104.
        if (type == 1) {
            startTaskWithParams(1103, "user/buyVip", params);
        } else {
            startTaskWithParams(1104, "user/buyHelp", params);
        }
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        switch (requestCode) {
            case 1069:
                // A failed fetch shows 0 but leaves userScore unchanged, so a value from an
                // earlier fetch can still be exchanged.
                if (Integer.parseInt(response.getCode()) != 0) {
                    pointsText.setText("0");
                } else {
                    try {
                        userScore = response.getObject(UserScore.class);
                        if (userScore != null) {
                            pointsText.setText(String.valueOf(userScore.getScore()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("获取信息失败");
                    }
                }
                // Set after every 1069 result, success or failure.
                exchangeTipText.setText("兑换礼品");
                break;
            // Both exchange requests share this handling. Points are reduced by 1200 locally only
            // when a UserAddition parses, instead of refetching the score.
            case 1104:
            case 1103:
                if (Integer.parseInt(response.getCode()) != 0) {
                    showToast(response.getMessage());
                } else {
                    try {
                        UserAddition userAddition = response.getObject(UserAddition.class);
                        if (userAddition != null) {
                            showToast("兑换成功");
                            userScore.setScore(userScore.getScore() - 1200);
                            pointsText.setText(String.valueOf(userScore.getScore()));
                            ((AnguiApp) getApplication()).getCurrentUser().setUserAddition(userAddition);
                            // Listeners registered under "login" are notified with true after the
                            // user object is updated.
                            EventBus.notifyListeners("login", true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("获取信息失败");
                    }
                }
                exchangeTipText.setText("兑换礼品");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        toolbar = (Toolbar) findViewById(R.id.toolbar_activity_score);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("我的积分");
        pointsText = findViewById(R.id.tv_activity_score);
        exchangeTipText = findViewById(R.id.tv_activity_score_tip);
        recyclerView = findViewById(R.id.rv_activity_score);

        // Five texts, paired in order with the ten values below by setupRuleList.
        ruleContents = new String[]{"发表评论可以获得对等的积分",
                "发帖通过可以获得对等的积分,转发链接积分较低,原创积分较高",
                "评论被举报将会扣除相应的积分",
                "用户被举报将会被禁言及扣除相应积分",
                "既不想发帖，也不想评论，联系管理员试试",
        };
        ruleScores = new int[]{10, 10, 30, 300, -20, -20, -30, -30, 300, 1200};

        // Runs after the views are found, because setupRuleList and bindListeners use
        // recyclerView, toolbar and exchangeTipText.
        setupRuleList();
        bindListeners();
    }

}
