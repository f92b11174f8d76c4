/*
 * Displays a material list screen; onCreate only inflates its layout.
 */
package com.taltetro.angui.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.taltetro.angui.R;

public class MaterialList4Search extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_list);
    }
}
