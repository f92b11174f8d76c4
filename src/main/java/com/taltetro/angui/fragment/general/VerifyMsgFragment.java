package com.taltetro.angui.fragment.general;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.adapter.CheckListAdapter;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.listener.SelectListener;
import com.taltetro.angui.message.VerifyMessageManager;
import com.taltetro.angui.model.net.Bookmsg;
import com.taltetro.mystudiolib.httpbase.BaseFragment;
import com.taltetro.mystudiolib.httpbase.BaseFragmentHandler;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VerifyMsgFragment extends BaseFragment {
    private class RefreshListener implements EventBus.Listener
    {
        public void call(Object obj)
        {
            getHandler().sendEmptyMessage(241);
        }
    }

    private class MessageHandler extends BaseFragmentHandler
    {
        public MessageHandler(BaseFragment frag)
        {
            super(frag);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case 241:
                    loadMessages();
                    break;
            }
        }
    }
    List<Bookmsg> messages = new ArrayList<>();
    VerifyMessageManager msgManager;
    RefreshListener refreshListener;
    View rootView;
    Toolbar toolbar;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    CheckListAdapter adapter;
    SelectListener itemClickListener;
    private void loadMessages()
    {
        List<Bookmsg> list = msgManager.getUnread();
        messages.clear();
        if(list!=null&&list.size()>0)
        {
            Collections.reverse(list);
            messages.addAll(list);
        }
        if(adapter!=null)
            adapter.notifyDataSetChanged();
    }
    private void setupRecycler()
    {
        msgManager = VerifyMessageManager.getInstance();
        EventBus.addListener("verify_msg", refreshListener = new RefreshListener());
        loadMessages();
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        itemClickListener = new SelectListener() {
            @Override
            public void onSelect(int position)
            {
                msgManager.markRead(messages.get(position));
                loadMessages();
            }
        };
        adapter = new CheckListAdapter(getContext(), messages, itemClickListener);
        recyclerView.setAdapter(adapter);
    }
    private void setupToolbarBack()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

    }
    private void bindViews()
    {
        toolbar = (Toolbar) rootView.findViewById(com.taltetro.angui.R.id.tb_fg_check);
        recyclerView = (RecyclerView) rootView.findViewById(com.taltetro.angui.R.id.rv_fg_check);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("题库");
    }
    @Override
    protected BaseFragmentHandler createHandler() {
        return new MessageHandler(this);
    }
    @Override
    public void onTaskComplete(int taskId, HttpResponse rep){
        super.onTaskProgress(taskId);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView!=null)
            return rootView;
        rootView = inflater.inflate(com.taltetro.angui.R.layout.fragment_check, null);
        bindViews();
        setupRecycler();
        setupToolbarBack();
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        EventBus.removeListener("verify_msg", refreshListener);
        messages=null;
        msgManager=null;
        refreshListener=null;
        rootView=null;
        toolbar=null;
        recyclerView=null;
        layoutManager=null;
        adapter=null;
        itemClickListener=null;
    }
}
