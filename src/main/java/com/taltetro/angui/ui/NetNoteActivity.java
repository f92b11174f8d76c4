/*
 * Shows the network notes for the question that a Note passed in as "note" describes, and lets a
 * tap add a thumb to a note. initData reads that argument, builds the tap listener and sends
 * request 1061 with the bank type, classify and question number. setupList then builds the layout
 * manager and adapter from the returned list, or from an empty list when the response code is not
 * 0. A tap sends request 1082 for the tapped note, and a successful reply marks that note thumbed
 * and redraws the list. The listener ignores taps until the previous 1082 finishes or fails, so
 * only one thumb request is outstanding at a time.
 */
package com.taltetro.angui.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taltetro.angui.R;
import com.taltetro.angui.adapter.NoteRVAdapter;
import com.taltetro.angui.listener.IntPairListener;
import com.taltetro.angui.model.net.Note;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NetNoteActivity extends BaseUi {
    Toolbar toolbar;
    RecyclerView recyclerView;

    /**
     * Used only to supply the dbtype, classify and qid query values for request 1061.
     */
    Note argNote;
    List<Note> notes;
    LinearLayoutManager layoutManager;
    NoteRVAdapter adapter;
    Note clickedNote;

    IntPairListener listener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note_list);

        initViews();

        initData();

        setupToolbar();

    }

    private void setupToolbar() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initViews(){
        recyclerView=findViewById(R.id.rv_activity_note_list);
        toolbar=findViewById(R.id.toolbar_activity_note_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("网络笔记");
    }


    /**
     * Runs once per 1061 response. A null list, left by a non-zero code or a failing getList, is
     * replaced by an empty one, so the adapter always gets a list.
     */
    private void setupList() {

        if (notes == null) {
            notes = new ArrayList<>();
        }


        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The listener passed here already exists, because initData builds it before sending the
        // request whose response leads here.
        adapter = new NoteRVAdapter(this,notes,listener);


        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));
    }


    private void loadNotes(){
        HashMap<String, Object> params = new HashMap<>();
        // Server parameter names differ from the Note getters: dbId takes dbtype and num takes
        // qid.
        params.put("dbId",argNote.getDbtype());
        params.put("classify",argNote.getClassify());
        params.put("num",argNote.getQid());


        startTaskWithParams(1061, "tiku/note/getNotes", params);
    }

    private void initData() {
        argNote = (Note) getIntent().getSerializableExtra("note");

        if (argNote == null) {
            showToast("获取信息失败");
            finish();
            return;
        }

        listener = new IntPairListener() {
            @Override
            public void onValuesChanged(int position, int action) {
                // clickedNote is kept so the 1082 response marks the note that was tapped. While it
                // is set, a thumb request is still pending and further taps are ignored.
                if (clickedNote != null) {
                    return;
                }
                // Taps only come from the adapter, which exists only after notes is set, so
                // position indexes the list the adapter shows.
                clickedNote = notes.get(position);
                if (clickedNote != null) {
                    //increase thumb
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("id", clickedNote.getId());
                    startTaskWithParams(1082, "tiku/note/increaseNoteThumb", params);
                }
            }
        };

        loadNotes();
    }

    @Override
    public void onTaskError(int requestCode) {
        super.onTaskError(requestCode);
        // A failed thumb request clears clickedNote, so the next tap is sent.
        if (requestCode == 1082) {
            clickedNote = null;
        }
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        switch (requestCode) {
            case 1061:
                // Any non-zero code leaves notes null, and setupList turns that into an empty
                // list.
                if (Integer.parseInt(response.getCode()) != 0) {
                    //fail
                    setupList();
                } else {
                    try {
                        notes = response.getList(Note.class);
                        setupList();
                    } catch (Exception e) {
                        setupList();
                        e.printStackTrace();
                    }
                }

                break;
            case 1082:
                // Taken and cleared before the code is checked, so both success and failure let
                // the next tap through.
                Note thumbedNote = clickedNote;
                clickedNote = null;
                if (Integer.parseInt(response.getCode()) != 0) {
                    showToast("错误，请重试");
                } else {
                    // Marks the Note object held in the shown list. notifyDataSetChanged redraws
                    // every row because the position was not kept.
                    thumbedNote.setThumbed(true);
                    adapter.notifyDataSetChanged();
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops references to the views, the loaded notes, the argument and the adapter once the
        // screen is gone.
        super.onDestroy();
        recyclerView=null;
        toolbar=null;
        notes=null;
        argNote=null;
        adapter=null;
        layoutManager=null;
    }
}
