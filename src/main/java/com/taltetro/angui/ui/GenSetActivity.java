/*
 * Runs the general settings screen. loadSettings copies the auto-next flag, the auto-error flag
 * and the auto-next delay from AnguiApp into the switches and the delay text; listeners are
 * attached only afterwards, so these initial setChecked calls write nothing back. A switch change
 * updates its local flag and the app setting together. Each of the three clear rows resets one
 * flag on every cached Collect and persists it through CollectDao. The plus and minus buttons step
 * the delay within 0 to 10 seconds, but the delay row is set to GONE, so those buttons are not
 * visible on this screen.
 */
package com.taltetro.angui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.dao.CollectDao;
import com.taltetro.angui.model.tiku.Collect;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;

import java.util.ArrayList;

public class GenSetActivity extends BaseUi {

    private Toolbar toolbar;
    private Switch autoNextSwitch;
    private Switch autoErrorSwitch;
    private AnguiApp app;
    /**
     * These Boolean fields mirror the app settings and are updated together with them in
     * GenSwitchListener.
     */
    private Boolean autoNextEnabled =false;
    private Boolean autoErrorEnabled = false;
    private RelativeLayout clearCollectLayout;
    private RelativeLayout clearWrongLayout;
    private RelativeLayout clearHiddenLayout;
    private RelativeLayout autoNextTimeLayout;
    private ImageView addButton;
    private ImageView minusButton;
    private TextView autoNextTimeText;
    /**
     * CollectDao built over the application's shared database helper; all three clear actions go
     * through it.
     */
    private CollectDao dbHelper;
    /**
     * Local copy of the auto-next delay in seconds, kept within 0 to 10 by changeAutoNextTime.
     */
    private int autoNextSeconds =0;

    /**
     * The PersistableBundle overload only forwards to super; all setup happens in the
     * single-argument onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_genset);
        initViews();
        // loadSettings must follow initViews because it needs both app and the views that
        // initViews assigns.
        loadSettings();
        setListeners();
    }

    private void initViews(){
        toolbar = (Toolbar) findViewById(R.id.tb_activity_genset);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("通用设置");
        autoNextSwitch = (Switch) findViewById(R.id.sw_activity_gs_autonext);
        autoErrorSwitch = (Switch) findViewById(R.id.sw_activity_gs_autoerror);
        clearCollectLayout = (RelativeLayout) findViewById(R.id.ly_gs_clearcollect);
        clearWrongLayout = (RelativeLayout) findViewById(R.id.ly_gs_clearwrong);
        clearHiddenLayout = (RelativeLayout) findViewById(R.id.ly_gs_clearhidden);
        autoNextTimeLayout = (RelativeLayout) findViewById(R.id.ly_gs_autonextime);
        minusButton = (ImageView) findViewById(R.id.iv_gs_autonextime_minus);
        addButton = (ImageView) findViewById(R.id.iv_gs_autonextime_add);
        autoNextTimeText = (TextView) findViewById(R.id.tv_gs_autonextime);

        app = (AnguiApp) getApplication();
        dbHelper = new CollectDao(getApplicationContext(),app.getDbHelper());
        autoNextTimeLayout.setVisibility(View.GONE);
    }

    private void setListeners(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        GenSwitchListener switchListener = new GenSwitchListener();
        autoNextSwitch.setOnCheckedChangeListener(switchListener);
        autoErrorSwitch.setOnCheckedChangeListener(switchListener);

        GenOptionClickListener clickListener = new GenOptionClickListener();
        clearHiddenLayout.setOnClickListener(clickListener);
        clearCollectLayout.setOnClickListener(clickListener);
        clearWrongLayout.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        minusButton.setOnClickListener(clickListener);
    }

    private void loadSettings(){
        autoNextEnabled = app.isAutoNext();
        autoNextSwitch.setChecked(autoNextEnabled);

        autoNextSeconds = app.getAutoNextSeconds();
        autoNextTimeText.setText(String.valueOf(autoNextSeconds));

        autoErrorEnabled = app.isAutoAddWrong();
        autoErrorSwitch.setChecked(autoErrorEnabled);
    }

    private class GenSwitchListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
                case R.id.sw_activity_gs_autoerror:
                    autoErrorEnabled = isChecked;
                    app.setAutoAddWrong(autoErrorEnabled);
                    break;
                case R.id.sw_activity_gs_autonext:
                    autoNextEnabled = isChecked;
                    app.setAutoNext(autoNextEnabled);
                    break;
            }
        }
    }

    private class GenOptionClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
        // The collect cache is read on every click, including the plus and minus buttons, before
        // the view id is checked.
        ArrayList<Collect> cache = app.getCollectCache().getAllItems();
            switch (v.getId()){
                // Each clear case writes every cached Collect back with one flag set to 0.
                case R.id.ly_gs_clearcollect:
                    for(Collect it : cache){
                        // Only the collect flag is reset here; the wrong and hidden flags on the
                        // same record keep their values.
                        it.setIsCollect(0);
                        dbHelper.update(it);
                    }
                    showToast("收藏题库已清空");
                    break;
                case R.id.ly_gs_clearwrong:
                    for(Collect it : cache){
                        it.setIsWrong(0);
                        dbHelper.update(it);
                    }
                    showToast("错题库已清空");
                    break;
                case R.id.ly_gs_clearhidden:
                    for(Collect it : cache){
                        it.setM_nIsHidden(0);
                        dbHelper.update(it);
                    }
                    showToast("屏蔽题库已清空");
                    break;
                case R.id.iv_gs_autonextime_minus:
                    changeAutoNextTime(false);
                    break;
                case R.id.iv_gs_autonextime_add:
                    changeAutoNextTime(true);
                    break;
            }
        }
    }

    private void changeAutoNextTime(Boolean isAdd){
        // Starts from the stored value rather than the on-screen one, so each click steps from
        // what is actually saved.
        autoNextSeconds = app.getAutoNextSeconds();
        if(isAdd){
            // At the upper bound an add click only shows a toast; for example, 9 becomes 10, and
            // the next add leaves the value at 10.
            if(autoNextSeconds>=10){
                showToast("最长只能设置10秒");
            }else{
                autoNextSeconds++;
            }
        }else{
            // At the lower bound, 1 becomes 0, and a further minus click at 0 only shows a toast.
            if(autoNextSeconds>0){
                autoNextSeconds--;
            }else{
                showToast("最短只能设置0秒");
            }
        }
        autoNextTimeText.setText(String.valueOf(autoNextSeconds));
        // The value is written back on every click, including when it stayed the same at a bound.
        app.setAutoNextSeconds(autoNextSeconds);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toolbar = null;
        autoNextSwitch = null;
        autoErrorSwitch = null;
        app = null;
        clearCollectLayout = null;
        clearWrongLayout = null;
        clearHiddenLayout = null;
        autoNextTimeLayout = null;
        addButton = null;
        minusButton = null;
        autoNextTimeText = null;
        dbHelper = null;
    }
}
