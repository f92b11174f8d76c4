/*
 * Resets a password by email. The user first requests a code sent to the address (request 1116),
 * then submits email, code and new password (request 1004). One ViewClickListener routes both the
 * send-code text and the reset button by view id. After a successful send, the send-code text is
 * greyed and unclickable. A delayed runnable later feeds a synthetic result with code 240 back
 * through onTaskComplete, which re-enables it.
 */
package com.taltetro.angui.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.taltetro.angui.R;
import com.taltetro.angui.model.net.CommonResult;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httputils.NetworkUtil;
import app.util.InputValidator;

import java.util.HashMap;

public class ResetPwdActivity extends BaseUi {

    private String verifyCode;
    private String email;
    private String password;
    private String confirmPassword;
    private EditText verifyCodeInput;//验证码
    private EditText emailInput;//邮箱
    private EditText passwordInput;//密码
    private EditText confirmPasswordInput;//确认密码
    private TextView sendCodeText;
    private Button resetButton;
    private Toolbar toolbar;

    /**
     * Fields are checked in screen order and stop at the first failure. Passwords are trimmed and
     * compared before the format check, so a mismatch is reported even when both are badly formed.
     */
    private Boolean checkInput() {
        email = emailInput.getText().toString();
        if(TextUtils.isEmpty(email)) {
            showToast("邮箱不能为空");
            return false;
        } else if(!InputValidator.isEmail(email)) {
            showToast("邮箱格式错误");
            return false;
        }
        verifyCode = verifyCodeInput.getText().toString();
        if(TextUtils.isEmpty(verifyCode)) {
            showToast("验证码不能为空");
            return false;
        }

        //检测密码两次是否正确
        password = passwordInput.getText().toString().trim();
        if(TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
            return false;
        }
        confirmPassword = confirmPasswordInput.getText().toString().trim();
        if(TextUtils.isEmpty(confirmPassword)) {
            showToast("密码确认不能为空");
            return false;
        }
        if(!confirmPassword.equals(password)) {
            showToast("两次密码不一致");
            return false;
        }
        if(!InputValidator.isValidPassword(password)) {
            showToast("密码格式错误");
            return false;
        }
        return true;
    }

    /**
     * Sends the values captured by the last successful checkInput. 1004 tags the request.
     */
    private void submitReset() {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("pwd", password);
        params.put("verifyCode", verifyCode);
        startTaskWithParams(1004, "user/changeUserPwd4verify", params);
    }

    private void requestVerifyCode() {
        // Only the email is validated here, so a code can be requested before the other fields are
        // filled in.
        email = emailInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            showToast("邮箱不能为空");
            return;
        } else if (!InputValidator.isEmail(email)) {
            showToast("邮箱格式错误");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        // The address is sent under "address", while the reset request uses "email".
        map.put("address", email);
        startTaskWithParams(1116, "user/getVerifyCode4Email", map);
    }

    /**
     * Shared by two views and dispatched on their id. Any other id is ignored.
     */
    private class ViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_activity_reset_identity:
                    requestVerifyCode();
                    break;
                case R.id.bt_activity_reset_go:
                    if(checkInput()) {
                        // The network is checked only after input passes, so offline users still
                        // see input errors first.
                        if(NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NETWORK_NONE) {
                            showToast("没有网络，请稍后重试");
                        } else {
                            submitReset();
                        }
                    }
                    break;
            }
        }
    }

    private void bindClicks() {
        ViewClickListener viewClickListener = new ViewClickListener();
        sendCodeText.setOnClickListener(viewClickListener);
        resetButton.setOnClickListener(viewClickListener);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initViews() {
        verifyCodeInput = findViewById(R.id.et_activity_reset_identity);
        sendCodeText = findViewById(R.id.tv_activity_reset_identity);
        emailInput = findViewById(R.id.et_activity_reset_email);
        passwordInput = findViewById(R.id.et_activity_reset_pwd);
        confirmPasswordInput = findViewById(R.id.et_activity_reset_epwd);
        resetButton = findViewById(R.id.bt_activity_reset_go);
        toolbar = findViewById(R.id.tb_activity_lgoin);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("重置密码");
    }

    @Override
    public void onTaskProgress(int requestCode) {
        super.onTaskProgress(requestCode);
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        switch (requestCode) {
            // 240 does not come from a network task. It arrives from the runnable posted after a
            // code is sent.
            case 240:
                // 倒计时结束，恢复发送验证码
                sendCodeText.setClickable(true);
                sendCodeText.setTextColor(Color.parseColor("#33B5E5"));
                break;
            case 1004:
                // Codes 1 and 2 share one error toast. Any other non-zero code shows nothing and
                // leaves the screen open.
                if(response.getCode().equals("1") || response.getCode().equals("2")) {
                    showToast("用户名或邮箱错误，请重试");
                } else if(response.getCode().equals("0")) {
                    showToast("密码已重置");
                    finish();
                }
                break;
            case 1116:
                if (Integer.parseInt(response.getCode()) != 0) {
                    showToast("失败，请重试");
                } else {
                    showToast("验证码发送成功");
                    // The text stays unclickable until the 240 result arrives, so repeated sends
                    // during the wait are blocked.
                    sendCodeText.setClickable(false);
                    sendCodeText.setTextColor(getResources().getColor(R.color.gray));
                    // After 60000 ms the runnable posts code 240 with a serialized CommonResult
                    // body, which the 240 branch does not read.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendTaskResult(0, 240,
                                    JSON.toJSONString(new CommonResult(0, "成功", null)));
                        }
                    }, 60000);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_reset_pwd);
        initViews();
        doNothing();
        bindClicks();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops input and view references once the base cleanup has run.
        verifyCodeInput = null;
        emailInput = null;
        passwordInput = null;
        confirmPasswordInput = null;
        resetButton = null;
        toolbar = null;
        verifyCode = null;
        email = null;
        password = null;
        confirmPassword = null;
    }

    private void doNothing() {

    }
}
