/*
 * Shows three message tabs in a TabLayout driven by TabControllerAlt, each tab backed by the
 * fragment with the same index in the fragments array. initTabs builds the tab items and fragments
 * and shows the first one. bindTabListener then routes each tab selection to switchFragment, which
 * hides the visible fragment and shows the chosen one, adding it to the container the first time
 * it is chosen. currentTab records the visible index and is updated only after a switch, so it
 * always names the fragment that was shown last.
 */
package com.taltetro.angui.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.fragment.general.CheckMsgFragment;
import com.taltetro.angui.fragment.general.CommentMsgFragment;
import com.taltetro.angui.fragment.general.VerifyMsgFragment;
import com.taltetro.angui.widgets.ItemInfo;
import com.taltetro.angui.widgets.TabControllerAlt;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class NotifyActivity extends BaseUi {
    private TabLayout tabLayout;
    private TabControllerAlt tabController;
    private List<ItemInfo> tabItems;
    /**
     * Indexes 0, 1 and 2 must stay in the same order as the tab items built in initTabs, because
     * positions from the tab listener index this array directly.
     */
    private Fragment[] fragments;
    CheckMsgFragment checkFragment;
    CommentMsgFragment commentFragment;
    VerifyMsgFragment verifyFragment;
    private FragmentManager fragmentManager;
    private int currentTab = 0;

    private void initTabs(){
        tabItems = new ArrayList<>();
        tabItems.add(new ItemInfo(R.drawable.icon_main_tab_micro_normal, R.drawable.icon_main_tab_micro_selected,
                "审核", "check_msg", 0));
        tabItems.add(new ItemInfo(R.drawable.icon_main_tab_person_normal, R.drawable.icon_main_tab_person_selected,
                "评论", "comment_msg", 1));
        tabItems.add(new ItemInfo(R.drawable.icon_main_tab_news_normal, R.drawable.icon_main_tab_news_selected,
                "题库", "verify_msg", 2));

        tabController = new TabControllerAlt(tabItems, tabLayout, this);
        checkFragment = new CheckMsgFragment();
        commentFragment = new CommentMsgFragment();
        verifyFragment = new VerifyMsgFragment();
        fragments = new Fragment[]{checkFragment, commentFragment, verifyFragment};
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only the first fragment is put into the container here. The other two are added on first
        // selection by switchFragment. A plain commit is used because this runs during onCreate.
        fragmentTransaction.replace(R.id.frame_activity_notify, checkFragment);
        fragmentTransaction.show(checkFragment);
        fragmentTransaction.commit();
        currentTab = 0;
    }

    private void bindTabListener(){
        tabController.setListener(new TabControllerAlt.TabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                // Selecting the tab that is already showing does nothing. Positions other than 0
                // to 2 are ignored.
                switch (position){
                    case 0:
                        if(currentTab != 0){
                            switchFragment(currentTab, 0);
                            currentTab = 0;
                        }
                        break;
                    case 1:
                        if(currentTab != 1){
                            switchFragment(currentTab, 1);
                            currentTab = 1;
                        }
                        break;
                    case 2:
                        if(currentTab != 2){
                            switchFragment(currentTab, 2);
                            currentTab = 2;
                        }
                        break;
                }
            }
        });
    }

    /**
     * Hides the fragment at index from and shows the one at index to. The isAdded() check keeps
     * the shown fragment from being added to the container a second time.
     */
    private void switchFragment(int from, int to){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(fragments[from]);
        if(!fragments[to].isAdded()){
            fragmentTransaction.add(R.id.frame_activity_notify, fragments[to]);
        }
        fragmentTransaction.show(fragments[to]);
        // commitAllowingStateLoss lets a tab switch after the state has been saved go through
        // without throwing, at the cost of that change not being restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        tabLayout = (TabLayout)findViewById(R.id.nav_activity_notify);
        AnguiApp app = (AnguiApp)getApplication();
        initTabs();
        bindTabListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The controller is released while it is still referenced, before the fields are cleared.
        tabController.release();
        fragmentManager = null;
        fragments = null;
        tabLayout = null;
        tabController = null;
        tabItems = null;
        checkFragment = null;
        commentFragment = null;
    }
}
