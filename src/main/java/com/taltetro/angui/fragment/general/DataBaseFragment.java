/*
 * Hosts the question-bank picker: five tab fragments in a ViewPager with a TabLayout, and a
 * floating add button that is visible only on the custom-bank tab. Handlers link it to the host
 * and the tabs. Each tab gets fragmentHandler, which copies message 243 up to the handler that
 * onAttach obtains from MainTabActivity. The add button opens a popup whose two entries start
 * activities with request code 100, and a successful return calls onDataReceived(null) on the
 * custom tab. Each time the fragment is shown again, every tab runs setupViews.
 */
package com.taltetro.angui.fragment.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.taltetro.angui.MainTabActivity;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.TabFragmentAdapter;
import com.taltetro.angui.pub.PubInterlBaseFragment;
import com.taltetro.angui.ui.DbAddActivity;
import com.taltetro.angui.ui.LoadedDbUnionActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 题库选择，由ViewPager和TabLayout组成
 * <p>
 * 有两个交互对象，一个父类，为MainTabActivity；一个子类，为InterlBaseFragment4Net2、4Share、4Local、4Loaded
 */
public class DataBaseFragment extends Fragment {
    /**
     * Handler of the host activity, set in onAttach, so the host must be a MainTabActivity or the
     * cast fails.
     */
    private Handler parentHandler;
    private Handler fragmentHandler;

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private FloatingActionButton addButton;

    /**
     * Order matters, because index 3 is the custom tab and onPageSelected and onActivityResult
     * address it by that position.
     */
    private List<PubInterlBaseFragment> tabFragments;

    // 与父类联系
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // 由父类取得其Handler，以从自由类取得消息时，及时发送
        parentHandler = ((MainTabActivity) getActivity()).createHandler();

    }

    // Tab 初始化
    private void setupPages() {
        fragmentHandler = new FragmentMessageHandler();

        tabFragments = new ArrayList<>();
        // 在线题库
        for (int i = 0; i < 2; i++) {
            // The two online tabs get 1 and 2, matching the first two tab names.
            tabFragments.add(new InterlBaseFragment4Net2(i + 1, fragmentHandler));
        }
        // 共享题库
        tabFragments.add(new InterlBaseFragment4Share(fragmentHandler));
        // 自定义题库
        tabFragments.add(new InterlBaseFragment4Local(fragmentHandler));
        // 已下载题库
        tabFragments.add(new InterlBaseFragment4Loaded(fragmentHandler));

        // Names pair with tabFragments by position, so both must keep the same order and length of
        // five.
        String tabName[] = new String[]{"安规", "技能", "共享", "自定义", "已下载"};

        TabFragmentAdapter adapter = new TabFragmentAdapter(getChildFragmentManager(), tabFragments,
                Arrays.asList(tabName));
        viewPager.setAdapter(adapter);

        tabLayout.setupWithViewPager(viewPager);

    }

    private void setupListeners() {
        toolbar
                .setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                          int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 3 is the custom-bank tab, the only page where the add menu is offered.
                if (position != 3) // position 不等 本地数据页
                    addButton.setVisibility(View.INVISIBLE);
                else
                    addButton.setVisibility(View.VISIBLE);
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddMenu(v);
            }
        });

    }

    private class FragmentMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A new Message is built because the received one is still being dispatched and cannot
            // be sent again. Codes other than 243 are dropped.
            if (msg.what == 243) { // 把收到的消息转达给父类
                Message msgUp = new Message();
                msgUp.what = msg.what;
                msgUp.obj = msg.obj;

                parentHandler.sendMessage(msgUp);
            }
        }
    }

    private void showAddMenu(View anchor) {
        PopupMenu popup = new PopupMenu(getContext(), anchor);
        popup.getMenuInflater().inflate(R.menu.database_add,
                popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                // Both entries use request code 100, so onActivityResult handles a new bank and a
                // union in the same way.
                switch (menuItem.getItemId()) {
                    case R.id.action_database_add_new:
                        openAddDb();
                        break;
                    case R.id.action_database_add_union:
                        openUnionDb();
                        break;
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });

        popup.show();

    }

    private void openAddDb() {
        Intent intent = new Intent();
        intent.setClass(getContext(), DbAddActivity.class);
        startActivityForResult(intent, 100);

    }


    private void openUnionDb() {
        Intent intent = new Intent();
        intent.setClass(getContext(), LoadedDbUnionActivity.class);
        startActivityForResult(intent, 100);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;
        // 数据新增或合并返回
        if (requestCode == 100) {
            // Index 3 is the custom-bank tab, and it is notified with a null payload.
            tabFragments.get(3).onDataReceived(null);

            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_database, container, false);

        toolbar = (Toolbar) rootView
                .findViewById(R.id.tb_fragment_database);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("题库选择");

        tabLayout = (TabLayout) rootView
                .findViewById(R.id.tab_fragment_database);
        viewPager = (ViewPager) rootView
                .findViewById(R.id.vp_fragment_database);
        addButton = (FloatingActionButton) rootView
                .findViewById(R.id.fab_fragment_database);
        // Starts hidden because the pager opens on page 0 and the page listener only reacts to
        // later changes.
        addButton.setVisibility(View.INVISIBLE);

        setupPages();
        setupListeners();

        return rootView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Runs only when the fragment becomes visible, and hiding it does nothing to the tabs.
            for (PubInterlBaseFragment frag : tabFragments) {
                frag.setupViews();
            }
        }
    }
}
