/*
 * Lets the user write a new note on a question or edit an existing one, sends it to the server,
 * and on success stores it in the local database and in the in-memory question lists held by the
 * application object. onCreate runs initViews, loadNoteFromIntent and bindListeners in that order:
 * the views and DAO must exist before the passed note fills the edit box, and the save listener
 * depends on the isNewNote flag that loading sets. Tapping save checks the text and the network,
 * then submitNote sends request 1010 (add) or 1011 (update). onTaskComplete matches that code,
 * writes the result to the database and cache, sets RESULT_OK and closes the screen.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.dao.NoteDao;
import com.taltetro.angui.model.net.Note;
import com.taltetro.angui.model.tiku.GeneralModel;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httputils.NetworkUtil;

import app.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteActivity extends BaseUi {
    private Toolbar toolbar;
    private EditText contentEdit;
    private ImageView saveButton;
    /**
     * Starts as the note passed in the intent. After a successful add it is replaced by the copy
     * the server returns.
     */
    private Note note;
    /**
     * Snapshot of the edit box taken when save is tapped. submitNote, the 1011 branch of
     * onTaskComplete and updateCachedNote all read this value, not the live text.
     */
    private String content;
    private NoteDao noteDao;
    private AnguiApp app;
    /**
     * Set to true by loadNoteFromIntent only when the passed note has null content. It decides
     * whether submitNote calls writeNote or upNote.
     */
    private Boolean isNewNote = false;//添加还是更改笔记

    /**
     * RESULT_OK tells the calling screen that a note was added or changed. It must be set before
     * the activity finishes for the caller to receive it.
     */
    private void setResultOk(){
        setResult(RESULT_OK);
    }

    /**
     * 提交note到服务器
     */
    private void submitNote(){
        HashMap params = new HashMap<>();
        if(isNewNote){//添加笔记
            params.put("qid", note.getQid());
            params.put("uid", note.getUid());
            params.put("uname", note.getUname());
            // getDbType returns -1 when the database id cannot be parsed, and that -1 is what gets
            // sent.
            params.put("dbtype", String.valueOf(getDbType()));
            params.put("classify", note.getClassify());
            params.put("content", content);
            // Request code 1010 is matched in onTaskComplete, which swaps in the
            // server-returned note before caching it.
            startTaskWithParams(1010, "tiku/note/writeNote", params);
        }else{//更新笔记
            AppLog.debug("note update param id:"+note.getId());
            AppLog.debug("note update param content:"+content);
            params.put("id", note.getId());
            params.put("uid", note.getUid());
            params.put("content", content);
            // Request code 1011 is matched in onTaskComplete, which changes the existing note
            // in place.
            startTaskWithParams(1011, "tiku/note/upNote", params);
        }
    }

    private void loadNoteFromIntent(){
        Intent i = getIntent();
        try{
            // A missing or unreadable extra is swallowed, which leaves note null, isNewNote false
            // and the edit box empty.
            note = (Note)i.getSerializableExtra("note");
        }catch (Exception e){}
        if(note != null){
            // Non-null content means an existing note is being edited, so its text is shown for
            // changing. Null content marks a new note, and submitNote then takes qid, uid, uname
            // and classify from it.
            if(note.getContent() != null){//更改笔记
                contentEdit.setText(note.getContent());
            }else{//添加笔记
                isNewNote = true;
            }
        }
    }

    private void bindListeners(){
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                content = contentEdit.getText().toString();
                // TextUtils.isEmpty does not trim, so whitespace-only text passes this check and
                // is sent.
                if(TextUtils.isEmpty(content)){
                    showToast("输入不能为空");
                }else{
                    // The network is checked only when the user taps save. A connection lost after
                    // the request is sent is reported through onTaskError.
                    if(NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NETWORK_NONE){
                        showToast("未连接网络");
                    }else{
                        submitNote();
                    }
                }
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar's up arrow acts the same as the system back key.
                onBackPressed();
            }
        });
    }

    private void initViews(){
        toolbar = (Toolbar)findViewById(R.id.tb_activity_note);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar here only because setSupportActionBar ran on the
        // line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("笔记");

        contentEdit = (EditText)findViewById(R.id.et_activity_note);
        saveButton = (ImageView)findViewById(R.id.iv_activity_note_tbsave);

        app = (AnguiApp)getApplication();
        // The DAO shares the application's database helper, so insert and update in onTaskComplete
        // write to the app-wide database.
        noteDao = new NoteDao(getApplicationContext(), app.getDbHelper());
    }

    /**
     * classify 1 to 6 selects one of six question lists on the application object, and qid is a
     * 1-based index into it. For example, classify "2" with qid "3" adds the note to
     * getGeneralListA().get(2). Any other classify value adds nothing. A non-numeric classify or
     * qid throws, which the 1010 branch of onTaskComplete catches.
     */
    private void addNoteToCache(){
        switch (Integer.parseInt(note.getClassify())){
            case 1:
                ArrayList<GeneralModel> models = app.getGeneralListD();
                // Subtracting 1 converts the 1-based qid to a list index.
                ArrayList<Note> list = models.get(Integer.parseInt(note.getQid())-1).getNoteList();
                if(list == null){
                    list = new ArrayList<Note>();
                    // The new list is attached to the model so the note added below stays
                    // reachable after this method returns.
                    app.getGeneralListD().get(Integer.parseInt(note.getQid())-1).setNoteList(list);
                }
                list.add(note);
                break;
            case 2:
                ArrayList list2 = app.getGeneralListA().get(Integer.parseInt(note.getQid())-1).getNoteList();
                if(list2 == null){
                    list2 = new ArrayList<Note>();
                    app.getGeneralListA().get(Integer.parseInt(note.getQid())-1).setNoteList(list2);
                }
                list2.add(note);
                break;
            case 3:
                ArrayList list3 = app.getGeneralListY().get(Integer.parseInt(note.getQid())-1).getNoteList();
                if(list3 == null){
                    list3 = new ArrayList<Note>();
                    app.getGeneralListY().get(Integer.parseInt(note.getQid())-1).setNoteList(list3);
                }
                list3.add(note);
                break;
            case 4:
                ArrayList list4 = app.getGeneralListM().get(Integer.parseInt(note.getQid())-1).getNoteList();
                if(list4 == null){
                    list4 = new ArrayList<Note>();
                    app.getGeneralListM().get(Integer.parseInt(note.getQid())-1).setNoteList(list4);
                }
                list4.add(note);
                break;
            case 5:
                ArrayList list5 = app.getGeneralListN().get(Integer.parseInt(note.getQid())-1).getNoteList();
                if(list5 == null){
                    list5 = new ArrayList<Note>();
                    app.getGeneralListN().get(Integer.parseInt(note.getQid())-1).setNoteList(list5);
                }
                list5.add(note);
                break;
            case 6:
                ArrayList list6 = app.getGeneralListR().get(Integer.parseInt(note.getQid())-1).getNoteList();
                if(list6 == null){
                    list6 = new ArrayList<Note>();
                    app.getGeneralListR().get(Integer.parseInt(note.getQid())-1).setNoteList(list6);
                }
                list6.add(note);
                break;
        }
    }

    /**
     * Finds the cached list with the same classify and qid lookup as addNoteToCache, then writes
     * the saved content into each cached note whose id equals this note's id.
     */
    private void updateCachedNote(){
        List<Note> list = null;
        switch (Integer.parseInt(note.getClassify())){
            case 1:
                list = app.getGeneralListD().get(Integer.parseInt(note.getQid())-1).getNoteList();
                break;
            case 2:
                list = app.getGeneralListA().get(Integer.parseInt(note.getQid())-1).getNoteList();
                break;
            case 3:
                list = app.getGeneralListY().get(Integer.parseInt(note.getQid())-1).getNoteList();
                break;
            case 4:
                list = app.getGeneralListM().get(Integer.parseInt(note.getQid())-1).getNoteList();
                break;
            case 5:
                list = app.getGeneralListN().get(Integer.parseInt(note.getQid())-1).getNoteList();
                break;
            case 6:
                list = app.getGeneralListR().get(Integer.parseInt(note.getQid())-1).getNoteList();
                break;
        }
        for(Note n : list){
            if(n.getId().equals(note.getId())){
                n.setContent(content);
            }
        }
    }

    /**
     * Parses the application's database id. If it lies in 10000 to 20000 inclusive and the current
     * database's content is non-empty, that content is parsed and used instead. For example, id
     * "15000" with content "3" gives 3, while id "7" gives 7. If the first parse fails the result
     * is -1. If only the second parse fails, the id itself is returned, for example 15000.
     */
    protected int getDbType(){
        int type = -1;
        try {
            type = Integer.parseInt(app.getDbId());
            if(type >= 10000 && type <= 20000){
                String sType = app.getCurrentDb().getContent();
                if(sType != null && !sType.equals("")){
                    type = Integer.parseInt(sType);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    @Override
    public void onTaskError(int requestCode) {
        super.onTaskError(requestCode);
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode,response);
        switch (requestCode){
            case 1010:
                try {
                    if(response.getCode().equals("0")){
                        // The server's copy replaces the local note so that the stored and cached
                        // note carries the fields the server filled in.
                        note = response.getObject(Note.class);
                        // The stored dbtype is the raw getDbId value, while the request sent
                        // getDbType. The two differ when the id lies in the 10000 to 20000 range.
                        note.setDbtype(app.getDbId());
                        AppLog.debug("note date:"+note.getDate());
                        noteDao.insert(note);
                        addNoteToCache();
                        showToast("添加成功");
                        setResultOk();
                        // setResultOk runs before onBackPressed so the result is set before the
                        // activity closes.
                        onBackPressed();
                    }else{
                        showToast("错误，请重试");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("添加出错");
                    // If the server accepted the note but local storage or caching threw, the
                    // caller is still told that something changed and the screen closes, even
                    // though the note may be missing from the database or cache.
                    if(response != null && "0".equals(response.getCode())){
                        setResultOk();
                        finish();
                    }
                }
                break;
            case 1011:
                if(response.getCode().equals("0")){
                    showToast("更改成功");
                    // The in-memory note takes the new text before the DAO update, so the database
                    // row receives it.
                    note.setContent(content);
                    noteDao.update(note);
                    updateCachedNote();
                    setResultOk();
                    finish();
                }else{
                    showToast("更改失败，请重试");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar color is set before the layout is inflated.
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_note);
        initViews();
        loadNoteFromIntent();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the fields releases the views, the DAO and the application object when the
        // activity is destroyed.
        toolbar = null;
        contentEdit = null;
        note = null;
        saveButton = null;
        content = null;
        noteDao = null;
        app = null;
    }

}
