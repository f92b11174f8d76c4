/*
 * Drives the sign-up screen. It collects a username, password, confirmation, email and captcha
 * code, validates them, and posts them to the server as request 1002. The captcha image is fetched
 * as request 1051 to a fixed file path. That file is decoded into the ImageView when the request
 * finishes or fails. The verifyLoading flag keeps only one fetch in flight. Results come
 * back through onTaskComplete, where a zero code means success.
 */
package com.taltetro.angui.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.R;
import com.taltetro.angui.config.ApiPaths;
import com.taltetro.angui.util.DeviceUtil;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.ServerUrls;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httputils.HttpUtil;
import com.taltetro.mystudiolib.httputils.NetworkUtil;
import app.util.InputValidator;

import java.io.File;
import java.util.HashMap;

/**
 * 此类用于注册
 */
public class RegistActivity extends BaseUi {

    private EditText usernameInput;  // 用户名
    private EditText passwordInput;  // 密码
    private EditText confirmPasswordInput; // 确认密码
    private EditText emailInput;     // 邮箱
    private EditText verifyCodeInput;     // 验证码
    private ImageView verifyImage;        // 验证码
    private Button registButton;     // 按钮
    private Toolbar toolbar;

    /**
     * Filled by checkInput and read by submitRegist, so they always hold the last values that
     * passed validation.
     */
    private String username;
    private String password;
    private String confirmPassword;
    private String email;
    private String verifyCode;
    /**
     * Set once in initVerifyImage, then used by loadVerifyCode, onTaskError and
     * onTaskComplete.
     */
    private String verifyImagePath;
    /**
     * True while a captcha request is outstanding. It is cleared on both result and error, so a
     * failed fetch does not block later taps.
     */
    private boolean verifyLoading = false;
    private TextView protocolText;
    private TextView privacyText;
    private CheckBox protocolCheck;

    // 1.检测用户输入信息
    private Boolean checkInput() {
        // Checks run field by field and stop at the first failure, so only one toast shows. For
        // example, a valid username with an empty password returns false at the password check
        // without reading the later fields.
        username = usernameInput.getText().toString();
        if (TextUtils.isEmpty(username)) {
            showToast("用户名不能为空");
            return false;
        } else if (!InputValidator.isValidUsername(username)) {
            showToast("用户名格式错误");
            return false;
        }

        password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showToast("密码不能为空");
            return false;
        } else if (!InputValidator.isValidPassword(password)) {
            showToast("密码格式错误");
            return false;
        }
        // The confirmation is not trimmed, so a trailing space in either field makes equals fail.
        confirmPassword = confirmPasswordInput.getText().toString();
        if (TextUtils.isEmpty(confirmPassword)) {
            showToast("请确认密码");
            return false;
        } else if (!password.equals(confirmPassword)) {
            showToast("两次密码不一致，请重新输入");
            return false;
        }

        email = emailInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            showToast("邮箱不能为空");
            return false;
        } else if (!InputValidator.isEmail(email)) {
            showToast("邮箱格式错误");
            return false;
        }

        // The captcha is only checked for presence here and is sent unchanged as vcode.
        verifyCode = verifyCodeInput.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            showToast("验证码不能为空");
            return false;
        }
        return true;
    }

    // 2.提交注册信息
    private void submitRegist() {
        SharedPreferences sharedPreferences = HttpUtil.getPreferences(getApplicationContext());
        // Without a preferences object it returns after a toast, so no request is sent.
        if(null == sharedPreferences) {
            showToast("错误，请重试");
            return;
        }
        // The device id is saved under "identity" before sending, and the same value goes into the
        // request.
        String identity = String.valueOf(DeviceUtil.generateDeviceId());
        sharedPreferences.edit().putString("identity", identity).apply();
        HashMap<String, String> params = new HashMap<>();
        params.put("name", username);
        params.put("pwd", password);
        params.put("email", email);
        params.put("identity", identity);
        params.put("vcode", verifyCode);
        // 1002 tags this request. onTaskComplete matches it and closes the screen on a zero code.
        startTaskWithParams(1002, "user/regist4Android", params);
    }

    private void initVerifyImage() {
        verifyImagePath = StoragePaths.imagesDir + File.separator + "verifyCode";
        loadVerifyCode();
    }

    private void bindListeners() {
        // Tapping the image asks for a fresh captcha. It is ignored with a toast while one is
        // still loading.
        verifyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadVerifyCode();
            }
        });
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is validated before the network check, so an offline user with bad input
                // sees the input error first.
                if(checkInput()) {
                    if(NetworkUtil.getNetworkType(getApplicationContext()) == NetworkUtil.NETWORK_NONE) {
                        showToast("没有网络，请稍后重试");
                        return;
                    }
                    submitRegist();
                }
            }
        });

        protocolCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The button starts disabled in initViews and is enabled only while the agreement
                // box is checked. Its background follows the same state.
                registButton.setEnabled(b);
                registButton.setBackgroundResource(b ? R.drawable.background_circle_primary : R.drawable.background_circle);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 2 selects the privacy page and 1 the agreement page; see openAgreement.
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAgreement(2);
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAgreement(1);
            }
        });
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.tb_activity_regist);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("注册");
        usernameInput = (EditText) findViewById(R.id.et_activity_regist_username);
        passwordInput = (EditText) findViewById(R.id.et_fl_activity_regist_pwd);
        confirmPasswordInput = (EditText) findViewById(R.id.et_fl_activity_regist_rpwd);
        emailInput = (EditText) findViewById(R.id.et_fl_activity_regist_email);
        registButton = (Button) findViewById(R.id.bt_activity_regist_regist);
        verifyImage = (ImageView) findViewById(R.id.iv_activity_regist_verify);
        verifyCodeInput = (EditText) findViewById(R.id.et_fl_activity_regist_verify);
        protocolText = findViewById(R.id.tv_activity_regist_protocol);
        privacyText = findViewById(R.id.tv_activity_regist_privacy);
        protocolCheck = findViewById(R.id.cb_activity_regist_protocol);
        // Stays disabled until the agreement checkbox is ticked.
        registButton.setEnabled(false);
    }

    // 加载验证码
    private void loadVerifyCode() {
        // Keeps a second tap from starting a parallel fetch to the same file path.
        if(verifyLoading) {
            showToast("正在加载");
            return;
        }
        verifyLoading = true;
        // The target file path is passed with the request. The flag is reset in onTaskComplete or
        // onTaskError.
        startTaskWithTwoParams(1051, "user/getVerifyCode"
                , verifyImagePath);
    }

    private void openAgreement(int type) {
        String path;
        // Any type other than 1 falls through to the privacy path.
        if (type == 1) {
            path = ApiPaths.urpListPath;
        } else {
            path = ApiPaths.uppListPath;
        }
        Intent intent= new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The page URL is the API base plus the chosen path, opened by whichever app handles
        // ACTION_VIEW. startActivity throws if no app does.
        Uri contentUri = Uri.parse(ServerUrls.apiUrl + path);
        intent.setData(contentUri);
        startActivity(intent);
    }

    /**
     * 解析验证码
     */
    public Bitmap decodeVerifyImage(String path) {
        // Returns null when the file is missing or decoding throws. decodeFile can also return
        // null for undecodable data, and callers then keep the previous image.
        File file = new File(path);
        if (file.exists()) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inPurgeable = true;
                options.inInputShareable = true;
                return BitmapFactory.decodeFile(path, options);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onTaskProgress(int requestCode) {
        super.onTaskProgress(requestCode);
    }

    @Override
    public void onTaskError(int requestCode) {
        super.onTaskError(requestCode);
        // A failed fetch still clears the flag and shows whatever image file already exists at
        // the path, which may be from an earlier fetch.
        if(requestCode == 1051) {
            verifyLoading = false;
            Bitmap bitmap = decodeVerifyImage(verifyImagePath);
            if(bitmap != null) {
                verifyImage.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        switch (requestCode) {
            case 1002:
                // The code string is parsed as an int, so a non-numeric code throws
                // NumberFormatException. A non-zero code shows the server message and keeps the
                // form open.
                if(Integer.parseInt(response.getCode()) != 0) {
                    showToast(response.getMessage());
                } else {
                    showToast("注册成功,请登陆");
                    // On success the screen closes.
                    finish();
                }
                break;
            case 1051:
                // Cleared before checking the code, so a failed fetch still allows a retry by
                // tapping the image.
                verifyLoading = false;
                if (Integer.parseInt(response.getCode()) == 0) {
                    Bitmap bitmap = decodeVerifyImage(verifyImagePath);
                    if (bitmap != null) {
                        verifyImage.setImageBitmap(bitmap);
                    }
                } else {
                    showToast("验证码加载失败，请重试");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
        setContentView(R.layout.activity_regist);
        // Order matters: initVerifyImage calls findViewById results only indirectly, but
        // bindListeners needs every view found in initViews, and initVerifyImage must set the path
        // before loadVerifyCode uses it.
        initViews();
        initVerifyImage();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References are dropped after the base cleanup, and verifyLoading is reset too.
        toolbar = null;
        usernameInput = null;
        passwordInput = null;
        confirmPasswordInput = null;
        emailInput = null;
        verifyCodeInput = null;
        verifyImage = null;
        registButton = null;
        username = null;
        password = null;
        confirmPassword = null;
        email = null;
        verifyCode = null;
        verifyImagePath = null;
        verifyLoading = false;
        protocolText = null;
        privacyText = null;
    }

}
