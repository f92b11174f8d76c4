/*
 * Edits the two text fields of a question bank that arrives as a serialized NetDb under "NetDb",
 * and saves them with request 1086. loadDb fills the inputs. The save button refuses empty or
 * unchanged input, keeps the values it sends in pendingName and pendingDis, and posts them with
 * the bank id. When the server returns code 0, onTaskComplete writes the pending values onto the
 * NetDb, returns them to the caller as "NetDb_Name" and "NetDb_Dis" with RESULT_OK, and finishes.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.R;
import com.taltetro.angui.model.net.NetDb;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;

import java.io.Serializable;
import java.util.HashMap;

public class NetDbUpdateActivity extends BaseUi {
    Toolbar toolbar;
    Button saveButton;
    EditText nameInput;
    EditText descInput;


    NetDb db;
    /**
     * Held until the response, because db is changed only after the server accepts. On a non-zero
     * code db keeps its old values and the user can simply save again.
     */
    String pendingName;
    String pendingDis;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_netdb_update);

        initViews();

        // Must come after initViews, because it writes into the input fields. A missing extra
        // finishes the screen.
        loadDb();

        bindListeners();
    }

    private void initViews(){
        toolbar=findViewById(R.id.toolbar_activity_netdb_update);
        nameInput=findViewById(R.id.et_name_activity_netdb_update);
        descInput=findViewById(R.id.et_discription_activity_netdb_update);
        saveButton=findViewById(R.id.bt_activity_netdb_update);


        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("我共享的题库");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindListeners(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sName = nameInput.getText().toString();
                String sDis = descInput.getText().toString();

                // Both fields must be non-empty. The unchanged check compares each input with the
                // value loadDb placed in it, so editing either input sends a request.
                if(!TextUtils.isEmpty(sDis)&&!TextUtils.isEmpty(sName)){
                    if(sName.equals(db.getDiscription())&&sDis.equals(db.getName())){
                        showToast("信息未改变");
                        return;
                    }

                    pendingName = sDis;
                    pendingDis = sName;

                    HashMap<String,Object> params=new HashMap<>();
                    params.put("id",db.getId());
                    params.put("name",sDis);
                    params.put("discription",sName);

                    startTaskWithParams(1086,"tiku/netDb/updateNetDb",params);
                }else{
                    showToast("信息不能为空");
                }
            }
        });
    }

    private void loadDb(){
        Serializable netDb = getIntent().getSerializableExtra("NetDb");
        if(netDb==null){
            showToast("获取信息出错");
            finish();
            return;
        }
        db= (NetDb) netDb;
        nameInput.setText(db.getDiscription());
        descInput.setText(db.getName());
    }


    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        switch (requestCode){
            case 1086:
                String code = response.getCode();
                int numCode = Integer.parseInt(code);
                if(numCode==0){
                    db.setName(pendingName);
                    db.setDiscription(pendingDis);
                    // The result holds plain Strings; the caller reads them with
                    // getSerializableExtra and toString. A non-zero code leaves the screen open
                    // with the inputs as typed.
                    Intent intent = new Intent();
                    intent.putExtra("NetDb_Name",db.getName());
                    intent.putExtra("NetDb_Dis",db.getDiscription());
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    showToast("错误，请重试");
                }
                break;
        }
    }
}
