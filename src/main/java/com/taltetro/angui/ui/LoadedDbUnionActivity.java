/*
 * Lets the user tick loaded question banks and merge them into one new local bank. Ticking a bank
 * counts its questions on a background task, reports the count back as task 240, and caches it per
 * position. The running total enables the submit button only when at least two banks are ticked
 * and the total is at most maxCount. Submitting asks for a name, builds and saves the union in
 * another task and reports task 241, which closes the screen with result -1 on success.
 */
package com.taltetro.angui.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.DataCheckAdapter;
import com.taltetro.angui.listener.ResultListener;
import com.taltetro.angui.model.net.Anguidb;
import com.taltetro.angui.model.net.CommonResult;
import com.taltetro.angui.model.net.LocalDb;
import com.taltetro.angui.model.tiku.ClassifiedModels;
import com.taltetro.angui.util.AnguidbManager;
import com.taltetro.angui.util.DbBuilder;
import com.taltetro.angui.util.LocalDbManager;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.TaskCallback;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoadedDbUnionActivity extends BaseUi {
    Toolbar toolbar;
    Button submitButton;
    TextView countText;
    RecyclerView recyclerView;

    DbBuilder dbManager;
    AnguidbManager dbListProvider = AnguidbManager.getInstance();


    LocalDbManager localDbProvider = LocalDbManager.getInstance();
    List<Anguidb> anguidbs = new ArrayList<>();
    /**
     * checkedStates and checkedCounts are parallel to anguidbs by position. A count of 0 means the
     * bank has not been counted yet, so a bank that really has 0 questions is counted again on
     * every tick.
     */
    List<Boolean> checkedStates = new ArrayList<>();
    List<Integer> checkedCounts = new ArrayList<>();

    DataCheckAdapter adapter;
    ResultListener selectionListener;

    /**
     * selectedCount is the question total of the ticked banks whose counts are known. checkedTotal
     * is the number of ticked banks.
     */
    int selectedCount=0;
    int maxCount=3500;
    int checkedTotal=0;


    /**
     * Carries a position and its count inside a CommonResult that is turned into JSON and parsed
     * back in onTaskComplete. It keeps a no-argument constructor and setters for that round trip.
     */
    static class CheckData implements Serializable {
        int position;
        int count;
        public CheckData(){}
        public int getCount() {
            return count;
        }
        public int getPosition() {
            return position;
        }
        public void setCount(int count) {
            this.count = count;
        }
        public void setPosition(int position) {
            this.position = position;
        }
        public CheckData(int position, int count) {
            this.position = position;
            this.count = count;
        }
    }

    private void saveUnion(final String desc){
        showProgress();
        startGetRequest(0,new TaskCallback() {
            @Override
            public void onComplete() {
                super.onComplete();
                // Ticked banks are collected in list order.
                List<Anguidb> uDbs = new ArrayList<>();
                for(int i=0;i<checkedStates.size();i++){
                    if(checkedStates.get(i)){
                        uDbs.add(anguidbs.get(i));
                    }
                }
                ClassifiedModels models =dbManager.buildUnion(LoadedDbUnionActivity.this,uDbs);
                // When buildUnion returns null, a failed task 241 result is sent.
                if(models==null){
                    CommonResult r=new CommonResult<>(-1,"failed",null);
                    sendTaskResult(0, 241, JSON.toJSONString(r));
                    return;
                }
                LocalDb localDb=new LocalDb();
                List<LocalDb> ldbs=localDbProvider.queryAllDbs();
                // The id is set to 10000 only when no local bank exists yet. Otherwise it is left
                // unset here.
                if(ldbs==null||ldbs.size()==0){
                    localDb.setId("10000");
                }
                localDb.setDiscription(desc);
                //数据库名由描述计算得出
                localDb.setName(HttpUtil.md5(localDb.getDiscription()));
                localDb.setVersion("1");
                localDb.setIsactive("1");
                localDb.setDate(new Date().toString());
                // The union is registered only after a successful save. Either outcome posts task
                // 241, and onTaskComplete reads the result's code "0" as success.
                if(dbManager.saveUnionDb(LoadedDbUnionActivity.this,models,localDb)){
                    dbManager.registerLocalDb(localDb);
                    CommonResult r=new CommonResult<>(0,"success",null);
                    sendTaskResult(0, 241, JSON.toJSONString(r));
                }else {
                    CommonResult r=new CommonResult<>(-1,"failed",null);
                    sendTaskResult(0, 241, JSON.toJSONString(r));
                }
            }
        }, 0);
    }

    private void initList(){
        anguidbs = dbListProvider.getAll();
        for(int i=0;i<anguidbs.size();i++){
            checkedStates.add(false);
            checkedCounts.add(0);
        }
        dbManager=new DbBuilder();
        selectionListener=new ResultListener() {
            //当前列表选择变化回调
            @Override
            public void onResult(final int position, Object o) {
                final boolean checked = (boolean) o;
                onItemChecked(position,checked);
            }
        };
        adapter=new DataCheckAdapter(this,anguidbs,selectionListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNameDialog();
            }
        });
    }

    private void bindViews(){
        toolbar=findViewById(R.id.tb_activity_database_union);
        submitButton =findViewById(R.id.bt_activity_database_union_submit);
        countText=findViewById(R.id.tv_activity_database_union_num);
        recyclerView=findViewById(R.id.rv_activity_database_union_data);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("组合题库");
        // The button starts with the background that updateCountView uses for the disabled state.
        submitButton.setBackgroundResource(R.drawable.background_circle);
    }

    private void updateCountView(){
        countText.setText(selectedCount+"/"+maxCount);
        // For example, ticked banks of 2000 and 1800 give 3800, which is more than 3500, so the
        // button is disabled even though two banks are ticked.
        boolean canSubmit= (checkedTotal >= 2 && selectedCount <= maxCount);
        submitButton.setEnabled(canSubmit);
        if(canSubmit==false){
            submitButton.setBackgroundResource(R.drawable.background_circle);
        }else {
            submitButton.setBackgroundResource(R.drawable.background_circle_primary);
        }
    }

    private void showNameDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        final EditText nameInput = new EditText(getContext());

        builder.setTitle("题库名字").setView(nameInput)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String desc=nameInput.getText().toString();
                        // An empty name only shows a toast, and nothing is saved.
                        if(TextUtils.isEmpty(desc)) {
                            showToast("请输入题库名字");
                            return;
                        }
                        dialogInterface.dismiss();
                        saveUnion(desc);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * A cached count changes selectedCount at once, for example by adding 1200 on tick and
     * subtracting 1200 on untick. An uncounted bank bumps checkedTotal right away, but its
     * questions are added only when task 240 returns. The display is refreshed at that point.
     */
    private void onItemChecked(final int position, boolean checked){
        int itemCount=checkedCounts.get(position);
        checkedStates.set(position,checked);
        if(checked){
            checkedTotal++;
            if(itemCount!=0) {
                //不再请求计算结果
                selectedCount+=itemCount;
                updateCountView();
            }else {
                showProgress();
                startGetRequest(0,new TaskCallback() {
                    @Override
                    public void onComplete() {
                        super.onComplete();
                        int count=dbManager.countModels(LoadedDbUnionActivity.this,anguidbs.get(position));
                        CommonResult r=new CommonResult<>(0,"success",new CheckData(position,count));
                        sendTaskResult(0, 240,JSON.toJSONString(r));
                    }
                }, 0);
            }
        }else {
            checkedTotal--;
            if(itemCount!=0) {
                selectedCount-=itemCount;
            }
            updateCountView();
        }
    }

    @Override
    public void onTaskComplete(int taskCode, HttpResponse result) {
        super.onTaskComplete(taskCode, result);
        switch (taskCode){
            case 241:
                if(result.getCode().equals("0")){
                    setResult(RESULT_OK);
                    onBackPressed();
                }else {
                    showToast("失败，请重试");
                }
                break;
            case 240:
                if(result.getCode().equals("0")){
                    try {
                        // If parsing fails, the error is only printed, and the bank keeps a cached
                        // count of 0 and adds nothing to selectedCount.
                        CheckData data=result.getObject(CheckData.class);
                        if(checkedStates.get(data.getPosition()) && checkedCounts.get(data.getPosition())==0) {
                            selectedCount+=data.getCount();
                        }
                        // Caching the count lets later ticks of this bank skip the background
                        // count.
                        checkedCounts.set(data.getPosition(),data.getCount());
                        updateCountView();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Views are bound before initList, which needs recyclerView, and before bindListeners,
        // which needs toolbar and submitButton.
        setContentView(R.layout.activity_database_union);
        bindViews();
        initList();
        bindListeners();
    }

}
