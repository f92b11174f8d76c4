/*
 * Drives the same kind of bottom TabLayout as TabController: custom tab views built from ItemInfo,
 * icon and colour swaps on selection, and the selected position forwarded to an optional
 * TabSelectListener. Here each tab's tip is preset from the profile's notify flags when its view
 * is created. Each non-empty image path subscribes one listener under that exact EventBus key.
 * Events reach a main-looper Handler that shows or hides the tip. release() unsubscribes
 * everything recorded and nulls all fields, so it must come last.
 */
package com.taltetro.angui.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.common.EventBus;
import com.google.android.material.tabs.TabLayout;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class TabControllerAlt {


    Context context;
    TabLayout tabLayout;

    TabSelectListener listener;

    List<ItemInfo> tabItems ;
    Handler handler;

    public TabControllerAlt(List<ItemInfo> tabItems, TabLayout tabLayout, Context context) {

        this.tabItems = tabItems;
        this.tabLayout = tabLayout;
        this.context = context;
        // The handler runs on the main looper so EventBus-driven tip changes touch views on the UI
        // thread.
        handler = new TabHandler(context.getMainLooper());
        subscriptions = new ArrayList<>();

        // Adding the selection listener first means the first tab, which TabLayout selects
        // automatically, gets its selected styling. setListener has not run yet, so that first
        // selection is not forwarded.
        setupTabListener();

        addTabs();
    }

    //    创建底部导航菜单栏
    private View createTabView(int index){

        View view = LayoutInflater.from(context).inflate(R.layout.tab_bottom_item,null);

        ImageView contentImage = view.findViewById(R.id.tab_content_image);
        contentImage.setImageResource(tabItems.get(index).getIndex());

        TextView contentText = view.findViewById(R.id.tab_content_text);
        View tipView = view.findViewById(R.id.tab_content_tip);

        contentText.setText(tabItems.get(index).getTitle());

        // The tip is preset by matching the tab title: "审核" checks ismNewCheck, "评论" checks
        // ismNewComment and "题库" checks ismNewVerify. Any other title keeps the tip visibility the
        // layout gives it.
        String title = tabItems.get(index).getTitle();
        AnguiApp app = (AnguiApp) context.getApplicationContext();

        if (title.equals("审核")) {
            if (app.getSettings().getProfile().getNotify().ismNewCheck()) {
                tipView.setVisibility(View.VISIBLE);
            }
        } else if (title.equals("评论")) {
            if (app.getSettings().getProfile().getNotify().ismNewComment()) {
                tipView.setVisibility(View.VISIBLE);
            }
        } else if (title.equals("题库")) {
            if ( app.getSettings().getProfile().getNotify().ismNewVerify()) {
                tipView.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

//    添加底部菜单栏
    private void addTabs() {

        for(int i = 0;i < tabItems.size();i++){
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setCustomView(createTabView(i));

            tabLayout.addTab(newTab);
            ItemInfo item = tabItems.get(i);
            // There is no "notify" expansion here. An item whose path is "notify" listens only on
            // the key "notify", and that same path is what triggers the extra check in
            // handleMessage.
            if(!TextUtils.isEmpty(item.getImagePath())) {
                // getLevel supplies the tab position for the tip, so it must index both the tabs
                // and tabItems.
                TabSubscriber subscriber = new TabSubscriber(item.getLevel());
                subscriptions.add(new Subscription(item.getImagePath(), subscriber));
                EventBus.addListener(item.getImagePath(), subscriber);
            }
        }
    }



    private class TabSubscriber implements EventBus.Listener {



        private int tabIndex;
        public TabSubscriber(int tabIndex){
            this.tabIndex = tabIndex;
        }
        @Override
        public void call(Object data) {
            AppLog.debug("in tab_ctl data:" + data);
            Message msg = new Message();
            msg.what = tabIndex;
            msg.obj = data;
            // Posting through the handler keeps the view change on the main looper regardless of
            // the calling thread.
            handler.sendMessage(msg);
        }

    }

    public void setListener(TabSelectListener listener) {
        this.listener = listener;
    }

    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(  new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tabLayout.getTabAt(tab.getPosition()).getCustomView();
                ImageView contentImage = (ImageView) view.findViewById(R.id.tab_content_image);
                TextView contentText = (TextView) view.findViewById(R.id.tab_content_text);
                contentImage.setImageResource(tabItems.get(tab.getPosition()).getIndex());
                contentText.setTextColor(context.getColor(R.color.gray));

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                View view = tabLayout.getTabAt(tab.getPosition()).getCustomView();
                ImageView contentImage = view.findViewById(R.id.tab_content_image);
                TextView contentText = (TextView) view.findViewById(R.id.tab_content_text);
                contentImage.setImageResource(tabItems.get(tab.getPosition()).getType());
                contentText.setTextColor(context.getColor(R.color.red));
                if(listener != null) {
                    listener.onTabSelected(tab.getPosition());
                }
            }
        }
        );
    }

    public interface TabSelectListener{
        void onTabSelected(int index);
    }

    private List<Subscription> subscriptions ;


    private class TabHandler extends Handler{


        public TabHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Every event on a subscribed key must carry a Boolean for this cast. true shows the
            // tip.
            boolean isRead = (boolean) msg.obj;
            if(isRead) {
                tabLayout.getTabAt(msg.what).getCustomView().findViewById(R.id.tab_content_tip).setVisibility(View.VISIBLE);
            } else {
                // the notify tab keeps its tip while any notification is still pending
                if (tabItems.get(msg.what).getImagePath().equals("notify")){
                    // For the notify tab, fetchNotify's result replaces the event value, so only a
                    // false from it lets the tip be hidden.
                    isRead = ((AnguiApp) context.getApplicationContext()).getSettings().getProfile().getNotify().fetchNotify();
                }
                if (!isRead) {
                    tabLayout.getTabAt(msg.what).getCustomView().findViewById(R.id.tab_content_tip).setVisibility(View.GONE);
                }
            }



        }
    }

    public void release(){
        for(Subscription subscription : subscriptions){
            EventBus.removeListener(subscription.key,subscription.callback);
        }
        subscriptions.clear();
        // Queued messages are dropped before the fields are nulled, so no pending handleMessage
        // runs against a released controller.
        handler.removeCallbacksAndMessages(null);

        tabItems = null;
        tabLayout = null;
        context = null;
        listener = null;
        handler = null;
        subscriptions = null;
    }

    private static class Subscription{
        public String key;
        public EventBus.Listener callback;



        Subscription(String key, EventBus.Listener callback) {
            this.key = key;
            this.callback = callback;
        }
    }


}
