/*
 * Shows another user's material list. The User passed as the serializable "user" extra goes to the
 * fragment declared in the layout. If the extra is missing, a toast shows and the screen finishes
 * before any layout is set.
 */
package com.taltetro.angui.ui;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.taltetro.angui.R;
import com.taltetro.angui.fragment.general.MaterialFragment4Other;
import com.taltetro.angui.model.net.User;

public class MaterialList4Other extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        User user=(User) getIntent().getSerializableExtra("user");
        if(user==null){
            Toast.makeText(this,"获取信息失败",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The fragment exists only after setContentView, so setUser has to come after it.
        setContentView(R.layout.activity_material_list4other);
        ((MaterialFragment4Other) getSupportFragmentManager().findFragmentById(R.id.fg_activity_material_list4other)).setUser(user);
    }
}
