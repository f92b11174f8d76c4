/*
 * Shows the filtered categories in a list and reports the tapped one to the caller's handler, then
 * closes. The list is the app's exercise list without type 7 and, when the dialog type is 2,
 * without types above 3. A tap posts code 246 with the category type in arg1 and the dialog type
 * in arg2. These are the same fields the spinner-based category dialog sends on confirm.
 */
package com.taltetro.angui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.CategoryAdapter;
import com.taltetro.angui.model.tiku.Category;

import java.util.ArrayList;

public class ClasselDlg2 extends Dialog {

    private ListView listView;
    private CategoryAdapter adapter;
    private Handler handler;
    // 2 keeps only categories with type up to 3
    private int type;
    private AnguiApp app;

    private void bindListeners() {
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // position indexes the adapter built in loadItems, so the item is the filtered
               // category shown at that row.
               Category category = (Category)adapter.getItem(position);
               Message msg = new Message();
               msg.what = 246;
               msg.arg1 = category.getType();
               msg.arg2 = type;
               handler.sendMessage(msg);
               dismiss();
           }
       });
    }

    private void findViews() {
        listView = (ListView) findViewById(R.id.lv_dlg_cl2_main);
    }

    private void loadItems() {
        ArrayList<Category> ziliao = app.getExerciseList();

        ArrayList<Category> list = new ArrayList<>();
        // Same filter as the spinner dialog: type 7 never appears, and dialog type 2 keeps only
        // types up to 3, so 1, 5, 7 becomes 1, 5 or just 1.
        for (Category category : ziliao) {
            if(category.getType() == 7) {
                continue;
            }
            if(type != 2) {
                list.add(category);
            }else {
                if(category.getType() <= 3) {
                    list.add(category);
                }
            }
        }
        adapter = new CategoryAdapter(getContext(), list);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_classel2);
        // findViews must run before loadItems and bindListeners, because both use listView.
        findViews();
        loadItems();
        bindListeners();
    }

    protected ClasselDlg2() {
        super(null);
    }

    /**
     * Builds the dialog on the given context with the app, handler and type that onCreate and the
     * item clicks read.
     */
    public ClasselDlg2(Context context, AnguiApp app, Handler handler, int type) {
        super(context);
        this.app = app;
        this.handler = handler;
        this.type = type;
    }

}
