/*
 * Shows article channels as tabs over a ViewPager, with one ArticleListFragment per channel.
 * onCreateView makes the toolbar the activity's action bar, starts request 1040 for the user's
 * channels and wires the buttons. When onTaskComplete receives that tag, it parses the channel
 * list and builds the pager from it. The add button passes the same channel list on to the article
 * editor when a session is logged in, and opens the login screen otherwise.
 */
package com.taltetro.angui.fragment.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.FragmentTabAdapter;
import com.taltetro.angui.model.net.ArticleChannel;
import com.taltetro.angui.ui.ArticleAddActivity;
import com.taltetro.angui.ui.ArticleList4Search;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.mystudiolib.httpbase.BaseFragment;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class LearnFragment extends BaseFragment {
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView searchButton;
    private FloatingActionButton addButton;
    private List<String> titleList;
    private List<Fragment> fragmentList;
    private List<ArticleChannel> channelList;

    //按分类创建文章列表页并放到ViewPager
    private void loadChannels() {
        // A null or empty result leaves the pager without an adapter and the tab bar empty.
        if (channelList == null || channelList.size() == 0) return;
        titleList = new ArrayList<>();
        fragmentList = new ArrayList<>();
        for (ArticleChannel item : channelList) {
            titleList.add(item.getName());
            // Titles and fragments are added in the same loop, so tab i is named after the channel
            // shown on page i.
            fragmentList.add(new ArticleListFragment(item.getId()));
        }
        FragmentTabAdapter pagerAdapter = new FragmentTabAdapter(getChildFragmentManager(), fragmentList, titleList);
        viewPager.setAdapter(pagerAdapter);
        // Called after setAdapter so the tabs are built from the adapter just set.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * 加载我的分类信息
     */
    private void requestChannels() {
        // Tag 1040 ties this request to its case in onTaskComplete.
        startTask(1040, "article/channel4user");
    }

    @Override
    public void onTaskComplete(int tag, HttpResponse response) {
        super.onTaskComplete(tag, response);
        switch (tag) {
            case 1040://请求文章分类信息，并显示出来
                // If parsing throws, channelList keeps its earlier value, the pager is not rebuilt
                // and a toast reports the failure.
                try {
                    channelList = response.getList(ArticleChannel.class);
                    loadChannels();
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("获取信息失败");
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_learn, container, false);
        toolbar = view.findViewById(R.id.toolbar_fg_learn);
        tabLayout = view.findViewById(R.id.tab_fragment_learn);
        viewPager = view.findViewById(R.id.vp_fragment_learn);
        searchButton = view.findViewById(R.id.iv_fragment_learn);
        addButton = view.findViewById(R.id.fab_fragment_learn);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("学社");
        // The request only starts here; channels arrive later through onTaskComplete, so the pager
        // is empty until then.
        requestChannels();
        bindListeners();
        return view;
    }

    private void bindListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityByClass(ArticleList4Search.class);
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserSession.isLoggedIn()) {//用户登录
                    Bundle bundle = new Bundle();
                    // The list passed on is whatever onTaskComplete last stored, cast to ArrayList
                    // so the Bundle can take it as Serializable.
                    bundle.putSerializable("channel", (ArrayList<ArticleChannel>) channelList);
                    startActivityWithBundle(ArticleAddActivity.class, bundle);
                } else {//没有登录，前往登录页面
                    startActivityByClass(LoginActivity.class);
                }
            }
        });
    }
}
