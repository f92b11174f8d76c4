/*
 * Shows the exam settings screen. onCreate colours the status bar, inflates the layout and binds
 * three switches to the exam flags held by the application object. It then places an
 * ExamSetFragment in the content area and only after that attaches one shared listener to the
 * switches. Each toggle writes its new state straight back to AnguiApp, so the application object
 * is the single store for these flags and this screen keeps no copy of them.
 */
package com.taltetro.angui.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.fragment.general.ExamSetFragment;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;

/**
 * 考试设置
 */
public class ExamSetActivity extends BaseUi{

    private Toolbar toolbar;
    private FragmentManager fragmentManager;
    private ExamSetFragment fragment;
    private Switch autoRandSwitch;
    private Switch errorInSwitch;
    private Switch delHideSwitch;
    private AnguiApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_agset);
        // initViews must run first because showFragment needs fragmentManager and
        // setSwitchListeners needs the switch fields that it assigns.
        initViews();
        showFragment();
        initData();
        // Listeners are attached only after initViews has called setChecked with the stored
        // values, so loading the initial state does not run onCheckedChanged and write the same
        // values back.
        setSwitchListeners();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initData(){

    }


    private void initViews() {
        fragmentManager =getFragmentManager();
        toolbar = (Toolbar) findViewById(R.id.tb_activity_agset);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("考试设置");
        RelativeLayout regest = (RelativeLayout) findViewById(R.id.rl_activity_erecord);
        autoRandSwitch = (Switch) findViewById(R.id.sw_activity_es_autorand);
        errorInSwitch = (Switch) findViewById(R.id.sw_activity_es_errorin);
        delHideSwitch = (Switch) findViewById(R.id.sw_activity_es_delhide);
        app = (AnguiApp) getApplication();
        // Each switch starts from the flag currently stored on the application object, so the
        // screen always opens showing the saved choice.
        autoRandSwitch.setChecked(app.isShuffleOptions());//随机选项
        errorInSwitch.setChecked(app.isWrongIn());
        delHideSwitch.setChecked(app.isSkipHidden());//删除隐藏题目

    }

    private void showFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment=new ExamSetFragment();
        // replace removes any fragment already in the content container before adding the new one.
        transaction.replace(R.id.ly_agset_content, fragment);
        transaction.commit();
    }

    private void setSwitchListeners(){
        ExamSwitchListener switchListener = new ExamSwitchListener();
        autoRandSwitch.setOnCheckedChangeListener(switchListener);
        errorInSwitch.setOnCheckedChangeListener(switchListener);
        delHideSwitch.setOnCheckedChangeListener(switchListener);
    }


    /**
     * One listener serves all three switches and dispatches on the view id; a view with any other
     * id is ignored and nothing is saved.
     */
    private class ExamSwitchListener implements CompoundButton.OnCheckedChangeListener{
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.sw_activity_es_autorand:
                    app.setShuffleOptions(isChecked);
                    break;
                case R.id.sw_activity_es_errorin:
                    app.setWrongIn(isChecked);
                    break;
                case R.id.sw_activity_es_delhide:
                    app.setSkipHidden(isChecked);
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are cleared after super.onDestroy so the finished activity no longer holds
        // its views, fragment or the application object.
        toolbar = null;
        fragmentManager = null;
        fragment = null;
        autoRandSwitch = null;
        errorInSwitch = null;
        delHideSwitch = null;
        app = null;
    }
}
