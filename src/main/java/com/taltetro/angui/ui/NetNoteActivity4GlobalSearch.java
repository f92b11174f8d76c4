/*
 * Shows notes found by a global search for the question that a Note passed in as "note" describes,
 * and lets taps add thumbs to notes. initData reads that argument, builds the tap listener and
 * sends request 1106. setupList builds the adapter from the returned list, or from an empty one
 * when the code is not 0. Taps are never blocked: each tap queues its note in pendingThumbNotes
 * and sends 1082, and each 1082 completion or error removes the oldest queued note. The queue
 * therefore pairs replies with notes in the order the requests were sent.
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

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;

public class NetNoteActivity4GlobalSearch extends BaseUi {
    Toolbar toolbar;
    RecyclerView recyclerView;

    Note argNote;
    List<Note> notes;
    LinearLayoutManager layoutManager;
    NoteRVAdapter adapter;
    /**
     * Holds only the most recent tap. Thumb responses take their note from pendingThumbNotes, not
     * from this field.
     */
    Note clickedNote;
    // Tapped notes whose 1082 responses are still outstanding, in request order.
    Deque<Note> pendingThumbNotes = new ArrayDeque<>();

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
     * Runs once per 1106 response. A null list becomes empty, so the adapter always gets a list.
     */
    private void setupList() {

        if (notes == null) {
            notes = new ArrayList<>();
        }


        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoteRVAdapter(this,notes,listener);


        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(this,LinearLayoutManager.VERTICAL));
    }


    private void loadGlobalSearchNotes(){
        HashMap<String, Object> params = new HashMap<>();
        // Server parameter names differ from the Note getters: dbId takes dbtype and num takes
        // qid.
        params.put("dbId",argNote.getDbtype());
        params.put("classify",argNote.getClassify());
        params.put("num",argNote.getQid());


        startTaskWithParams(1106, "tiku/note/getNotes4GlobalSearch", params);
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
                // Taps only come from the adapter, which is created after notes is set, so
                // position indexes the list on screen.
                clickedNote = notes.get(position);
                if (clickedNote != null) {
                    //increase thumb
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("id", clickedNote.getId());
                    // Queued before sending, so the entry is in place when any reply arrives.
                    // Tapping note A and then note B queues [A, B]; the first reply marks A and
                    // the second marks B.
                    pendingThumbNotes.add(clickedNote);
                    startTaskWithParams(1082, "tiku/note/increaseNoteThumb", params);
                }
            }
        };

        loadGlobalSearchNotes();
    }

    @Override
    public void onTaskError(int requestCode) {
        super.onTaskError(requestCode);
        // A failed thumb request leaves the queue, so later replies still match their notes.
        if (requestCode == 1082) {
            pendingThumbNotes.poll();
        }
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        switch (requestCode) {
            case 1106:
                // A non-zero code leaves notes null, and setupList shows an empty list instead.
                if (Integer.parseInt(response.getCode()) != 0) {
                    //fail
                    setupList();
                } else {
                    try {
                        notes = response.getList(Note.class);
                        setupList();
                    } catch (Exception e) {
                        // If getList throws, notes keeps its earlier value, null on the first
                        // load, and the list is still built.
                        setupList();
                        e.printStackTrace();
                    }
                }

                break;
            case 1082:
                // The queue entry is removed whatever the code, so later replies stay lined up.
                // poll returns null on an empty queue, in which case nothing is marked but the
                // list is still redrawn.
                Note thumbedNote = pendingThumbNotes.poll();
                if (Integer.parseInt(response.getCode()) != 0) {
                    showToast("错误，请重试");
                } else {
                    if (thumbedNote != null) {
                        thumbedNote.setThumbed(true);
                    }
                    adapter.notifyDataSetChanged();
                }

                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops references to the views, the notes, the argument and the adapter.
        // pendingThumbNotes is left as it is.
        super.onDestroy();
        recyclerView=null;
        toolbar=null;
        notes=null;
        argNote=null;
        adapter=null;
        layoutManager=null;
    }
}
