/*
 * Collects a candidate's name and phone in a dialog. Once both are filled and free of semicolons,
 * it hands them to the owner's handler as one message and closes itself. The receiver must match
 * what 3857 and split obj on the single ';'.
 */
package com.taltetro.angui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.taltetro.angui.R;

/**
 * Asks the candidate's name and phone and posts them as message 3857 with "name;phone" in obj.
 */
public class ExamJoinDlg extends Dialog {

    Button submitButton;
    EditText nameInput;
    EditText phoneInput;
    /**
     * Receives the result; the dialog has no other way to report it.
     */
    Handler handler;

    public ExamJoinDlg(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_exam_join);

        nameInput = (EditText) findViewById(R.id.et_dlg_exam_join_name);
        phoneInput = (EditText) findViewById(R.id.et_dlg_exam_join_phone);
        submitButton = (Button) findViewById(R.id.bt_dlg_exam_join);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input of only spaces counts as empty.
                String name = nameInput.getText().toString().trim();
                String phone = phoneInput.getText().toString().trim();
                // The two parts are joined with ';', so neither may hold one.
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
                    Toast.makeText(getContext(), "输入为空", Toast.LENGTH_SHORT).show();
                } else if (name.contains(";") || phone.contains(";")) {
                    Toast.makeText(getContext(), "不能包含分号", Toast.LENGTH_SHORT).show();
                } else {
                    Message message = new Message();
                    message.what = 3857;
                    // For example, name A and phone 123 give "A;123".
                    message.obj = name + ";" + phone;
                    // sendMessage queues the message on the handler's thread, so the owner handles
                    // it after the click returns.
                    handler.sendMessage(message);
                    dismiss();
                }
            }
        });
    }
}
