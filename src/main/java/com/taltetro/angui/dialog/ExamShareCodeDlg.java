/*
 * Asks for a code and, when it is exactly 19 characters long, sends it to the caller's handler as
 * code 3851 in obj, then closes. Empty input or any other length shows a toast and keeps the
 * dialog open for correction. Unlike the active-code dialog, it stays cancellable with back or an
 * outside tap.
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

public class ExamShareCodeDlg extends Dialog {

    Button submitButton;
    EditText codeInput;
    Handler handler;

    public ExamShareCodeDlg(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_share_code);

        codeInput = (EditText) findViewById(R.id.et_dlg_share_code);
        submitButton = (Button) findViewById(R.id.bt_dlg_share_code);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeInput.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getContext(), "输入为空", Toast.LENGTH_SHORT).show();
                } else if (code.length() != 19) {
                    Toast.makeText(getContext(), "不是考试码", Toast.LENGTH_SHORT).show();
                } else {
                    Message message = new Message();
                    message.what = 3851;
                    message.obj = code;
                    handler.sendMessage(message);
                    // Dismiss follows the send, so the message is already queued when the dialog
                    // closes.
                    dismiss();
                }
            }
        });
    }
}
