/*
 * Asks for a code in a dialog that cannot be cancelled. Any four-character entry goes to the
 * caller's handler as code 3859 with the text in obj. Empty input or any other length only shows a
 * toast. The dialog stays open after sending, and nothing in this class closes it.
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

public class ExamActiveCodeDlg extends Dialog {

    Button submitButton;
    EditText codeInput;
    Handler handler;

    public ExamActiveCodeDlg(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_active_code);
        setCancelable(false);
        codeInput = (EditText) findViewById(R.id.et_dlg_active_code);
        submitButton = (Button) findViewById(R.id.bt_dlg_active_code);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString();
                // Checks run in order, empty first and then length: a three-character entry gets
                // the second toast, and a four-character one is sent.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getContext(), "输入为空", Toast.LENGTH_SHORT).show();
                } else if (code.length() != 4) {
                    Toast.makeText(getContext(), "不是激活码", Toast.LENGTH_SHORT).show();
                } else {
                    Message message = new Message();
                    message.what = 3859;
                    message.obj = code;
                    handler.sendMessage(message);
                }
            }
        });
    }
}
