/*
 * Lets the user pick one category from a spinner and reports the choice to the handler given at
 * construction. onCreate looks up views, then builds the spinner list from the app's exercise
 * list, then attaches listeners. The order matters because loadItems and bindListeners use the
 * views that findViews sets. On confirm it posts message code 246 with the chosen category's type
 * in arg1 and the dialog's own type in arg2, then dismisses; cancel only dismisses.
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
import android.widget.Button;
import android.widget.Spinner;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.adapter.NavigatorAdapter;
import com.taltetro.angui.model.tiku.Category;

import java.util.ArrayList;

public class ClasselDlg extends Dialog {

    private Button cancelButton;
    private Button sureButton;
    private Spinner spinner;
    private NavigatorAdapter adapter;
    private Handler handler;
    // 2 keeps only categories with type up to 3
    private int type;
    private AnguiApp app;

    private void bindListeners() {
        // Both selection callbacks are empty; the chosen item is read from the spinner only when
        // confirm is pressed.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ClasselDlgClickListener listener =  new ClasselDlgClickListener();
        cancelButton.setOnClickListener(listener);
        sureButton.setOnClickListener(listener);
    }

    private void findViews() {
        spinner =(Spinner) findViewById(R.id.sp_dlg_classel);
        cancelButton = (Button) findViewById(R.id.bt_dlg_classel_cancel);
        sureButton = (Button) findViewById(R.id.bt_dlg_classel_sure);
    }

    /**
     * Copies the app's exercise list into a new list and skips every category of type 7. When the
     * dialog type is 2 it also drops any category whose type is above 3. For example, types 1, 4,
     * 7, 3 give 1, 4, 3 for dialog type 1 and 1, 3 for dialog type 2. The result backs a
     * NavigatorAdapter set on the spinner.
     */
    private void loadItems() {
        ArrayList<Category> ziliao = app.getExerciseList();

        ArrayList<Category> list = new ArrayList<>();

        Category category;
        for(int i = 0; i < ziliao.size();i++) {
            category = ziliao.get(i);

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
        adapter = new NavigatorAdapter(getContext(), list);
        spinner.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_classel);
        findViews();
        loadItems();
        bindListeners();
    }

    /**
     * Leaves app, handler and type unset; only the public constructor fills the fields that
     * onCreate and the click listener read.
     */
    protected ClasselDlg() {
        super(null);
    }

    /**
     * Builds the dialog on the given context with the app, handler and type that onCreate and the
     * confirm click read.
     */
    public ClasselDlg(Context context, AnguiApp app, Handler handler, int type) {
        super(context);
        this.app = app;
        this.handler = handler;
        this.type = type;
    }

    private class ClasselDlgClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bt_dlg_classel_cancel :
                    dismiss();
                    break;
                case R.id.bt_dlg_classel_sure :
                    // The cast holds because the spinner's adapter is built from the filtered
                    // Category list in loadItems.
                    Category category = (Category) spinner.getSelectedItem();
                    Message msg = new Message();
                    msg.what = 246;
                    msg.arg1 = category.getType();
                    msg.arg2 = type;
                    // arg2 carries the constructor's type back unchanged. The message is sent
                    // before dismiss, so it is queued even as the dialog closes.
                    handler.sendMessage(msg);
                    dismiss();
                    break;
            }
        }
    }
}
