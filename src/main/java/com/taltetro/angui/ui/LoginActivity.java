/*
 * Runs email login: the form is checked locally, then a login request is sent to an endpoint that
 * depends on whether the server has asked for a new-device verification code. Click handlers call
 * validateInput, which fills the email, password and verifyCode fields that login and
 * requestVerifyCode then send, so validation must run first. Results arrive in onTaskComplete by
 * request code. A successful login stores the session, starts the IM connection and may chain a
 * collects download, whose outcome decides the result handed back to the caller. Requesting a code
 * locks the code link for a minute, until a delayed self-sent result unlocks it.
 */
package com.taltetro.angui.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.common.ImConnection;
import com.taltetro.angui.config.ApiPaths;
import com.taltetro.angui.model.net.CommonResult;
import com.taltetro.angui.model.net.User;
import com.taltetro.angui.model.net.UserCollect;
import com.taltetro.angui.util.DeviceUtil;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.ServerUrls;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;
import com.taltetro.mystudiolib.httputils.NetworkUtil;
import app.util.InputValidator;

import java.util.HashMap;
import java.util.List;

public class LoginActivity extends BaseUi {
	private EditText usernameEdit;//账号输入
	private EditText passwordEdit;//密码输入
	private EditText identityEdit;//验证码编辑
	private CheckBox protocolCheckBox;//协议确认框
    private Button loginButton;//登录
    private Button forgetPwdButton;//忘记密码（重置密码）
    private Button registButton;//注册
    private Toolbar toolbar;
    private TextView identityText;//获取验证码
    private TextView privacyText;//隐私权限政策详情
    private TextView protocolText;//服务条款
    private FrameLayout identityLayout;//验证码输入
	/**
	 * validateInput fills email and password; login and requestVerifyCode send them, and a
	 * successful login saves the password to preferences.
	 */
	private String email;
	private String password;
	private String verifyCode;
	/**
	 * Set to true when a login response carries a code other than 0 or -1. After that, login
	 * clicks also require the code and send it. Nothing in this class sets it back to false.
	 */
	private boolean needVerify=false;//是否需要验证码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));
		setContentView(R.layout.activity_login);
        initViews();
		initData();
        bindListeners();
	}

    private void initViews() {
        usernameEdit = findViewById(R.id.et_activity_login_username);
        passwordEdit = findViewById(R.id.et_activity_login_pwd);
        loginButton = findViewById(R.id.bt_activity_login_login);
        forgetPwdButton = findViewById(R.id.bt_activity_login_fpwd);
        registButton = findViewById(R.id.bt_activity_login_regist);
        toolbar = findViewById(R.id.tb_activity_lgoin);
        protocolText = findViewById(R.id.tv_activity_login_protocol);
        privacyText = findViewById(R.id.tv_activity_login_privacy);
        protocolCheckBox = findViewById(R.id.cb_activity_login_protocol);//协议选择框
        // Login stays disabled until the protocol checkbox is checked.
        loginButton.setEnabled(false);
        identityLayout=findViewById(R.id.fl_activity_login_identity);
        identityEdit=findViewById(R.id.et_activity_login_identity);
        identityText=findViewById(R.id.tv_activity_login_identity);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("登陆");
    }

    private void bindListeners() {
        LoginClickListener mClickListener=new LoginClickListener();
        loginButton.setOnClickListener(mClickListener);
        registButton.setOnClickListener(mClickListener);
        forgetPwdButton.setOnClickListener(mClickListener);
        privacyText.setOnClickListener(mClickListener);
        protocolText.setOnClickListener(mClickListener);
        identityText.setOnClickListener(mClickListener);

        protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The enabled state and the background both follow the checkbox, so unchecking it
                // blocks login again.
                loginButton.setEnabled(isChecked);
                if(isChecked){
                    loginButton.setBackgroundResource(R.drawable.background_circle_primary);
                }else{
                    loginButton.setBackgroundResource(R.drawable.background_circle);
                }
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private class LoginClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.bt_activity_login_login:
                    // Uses the current needVerify, so the code field becomes mandatory only after
                    // a new-device response.
                    if(!validateInput(needVerify)){
                        return;
                    }

                    if(NetworkUtil.getNetworkType(getApplicationContext())== NetworkUtil.NETWORK_NONE){
                        showToast("没有网络，请稍后重试");
                        return;
                    }

                    login(needVerify);
                    break;
                case R.id.tv_activity_login_identity:
                    // Requesting a code needs a valid email and password but not the code itself.
                    // This call also refreshes the email and password fields that
                    // requestVerifyCode sends.
                    if(!validateInput(false))
                        return;
                    if(NetworkUtil.getNetworkType(getApplicationContext())== NetworkUtil.NETWORK_NONE){
                        showToast("没有网络，请稍后重试");
                        return;
                    }
                    requestVerifyCode();
                    break;
                case R.id.bt_activity_login_fpwd:
                    startActivityByClass(ResetPwdActivity.class);
                    break;
                case R.id.bt_activity_login_regist:
                    startActivityByClass(RegistActivity.class);
                    break;
                case R.id.tv_activity_login_privacy:
                    // Passing 2 opens the privacy page and 1 opens the service terms.
                    openAgreementPage(2);
                    break;
                case R.id.tv_activity_login_protocol:
                    openAgreementPage(1);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Checks the email, its format, the password, its format and then, if asked, the code,
     * stopping at the first failure with a toast. The fields are overwritten with the current text
     * even when a later check fails.
     */
    private Boolean validateInput(boolean needVerifyCode){
        email=usernameEdit.getText().toString();
        if(TextUtils.isEmpty(email)){
            showToast("邮箱不能为空");
            return false;
        }

        if(!InputValidator.isEmail(email)){
            showToast("邮箱格式错误");
            return false;
        }

        password=passwordEdit.getText().toString();
        if(TextUtils.isEmpty(password)){
            showToast("密码不能为空");
            return false;
        }

        if(!InputValidator.isValidPassword(password)){
            showToast("密码格式错误");
            return false;
        }

        if(needVerifyCode){
            verifyCode=identityEdit.getText().toString();
            if(TextUtils.isEmpty(verifyCode)){
                showToast("验证码不能为空");
                return false;
            }
        }

        return true;
    }

    /**
     * 登陆
     */
    private void login(boolean needVerify){
        // The device identity is created once, stored under "identity" in the shared preferences,
        // and reused on every later login so the server always receives the same value. If the
        // preferences object is null, the method stops with a toast.
        String identity;
		SharedPreferences sp = HttpUtil.getPreferences(getApplicationContext());
        if (sp == null) {
            showToast("错误，请重试");
            return;
        }
        identity=sp.getString("identity",null);
        if(identity==null){
            identity=String.valueOf(DeviceUtil.generateDeviceId());
            sp.edit().putString("identity",identity).apply();
        }

        HashMap<String, Object> params=new HashMap<>();
        params.put("email",email);
        params.put("pwd",password);
        params.put("identity",identity);
        // With verification, request code 1117 goes to the verify endpoint and also carries
        // verifyCode. Otherwise 1119 goes to the plain endpoint. onTaskComplete handles both codes
        // the same way.
        if(needVerify){
            params.put("verifyCode",verifyCode);
            startTaskWithParams(1117,"user/loginByEmail4Verify",params);
        }else
            startTaskWithParams(1119, "user/loginByEmail4Android",params);
    }

    /**
     * 新设备需要验证
     */
    private void requestVerifyCode() {

        // Sends the email and password captured by the validateInput(false) call just before this
        // one. The reply arrives as request code 1118.
        HashMap<String, Object> params=new HashMap<>();
        params.put("email",email);
        params.put("pwd",password);
        startTaskWithParams(1118,"user/getVerifyCode4NewDevice4Email",params);

    }

    private void initData() {

    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
        usernameEdit = null;
        passwordEdit = null;
        loginButton = null;
        forgetPwdButton = null;
        registButton = null;
        toolbar = null;

        email=null;
        password=null;

        protocolText=null;
        privacyText=null;
	}

    /**
     * A value of 1 opens the terms path. Any other value opens the privacy path, so 2 and 0 behave
     * the same. The URL is the API base plus the path, opened with ACTION_VIEW by whatever app
     * handles it.
     */
    private void openAgreementPage(int which) {
        String pathname;
        if(which==1) pathname=ApiPaths.urpListPath;
        else pathname=ApiPaths.uppListPath;
        Intent intent =new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(ServerUrls.apiUrl+pathname));
        startActivity(intent);
    }


    /**
     * When the service's sync flag is off, this starts a collects download for the logged-in user
     * (request code 1044) and returns true, and the screen stays open until that result arrives.
     * When sync is already on, it returns false and the caller finishes at once.
     */
    public boolean fetchUserCollects(){
        AnguiApp app=((AnguiApp) (getApplication()));
        if(!app.getService().isSyncEnabled()){
            HashMap<String,Object> params=new HashMap<>();
            params.put("uid",app.getCurrentUser().getId());
            startTaskWithParams(1044, "user/getUserCollectsByUid",params);
            return true;
        }
        return false;
    }

	@Override
	public void onTaskProgress(int requestCode) {
		super.onTaskProgress(requestCode);
	}

	@Override
	public void onTaskComplete(int requestCode, HttpResponse response) {
        super.onTaskComplete(requestCode, response);
        switch (requestCode) {
            case 1117:
            case 1119:
                // Code 0 means success and -1 shows the server's message. Any other non-zero code
                // switches to verification mode: the code field appears, needVerify turns on and a
                // dialog explains why. The code text must be numeric, or parseInt throws.
                if(Integer.parseInt(response.getCode())!= 0){
                    if(Integer.parseInt(response.getCode())== -1){
                        showToast(response.getMessage());
                    }else {
                        identityLayout.setVisibility(View.VISIBLE);
                        needVerify=true;
                        showNewDeviceDialog();
                    }

                }else {
                    try {
                        // If parsing or session setup throws, the catch finishes the screen
                        // without setting a result.
                        User user= response.getObject(User.class);
                        ((AnguiApp) getApplication()).setUser(user);
                        UserSession.sid = user.getSid();
                        // The user id must be numeric text for parseInt.
                        UserSession.userId = Integer.parseInt(user.getId());
                        UserSession.userName = user.getName();
                        SharedPreferences.Editor spe= HttpUtil.getPreferences(getApplicationContext()).edit();
                        spe.putString("uid",user.getId());
                        spe.putString("userEmail",user.getEmail());
                        spe.putString("pwd",password);
                        spe.apply();
                        ImConnection.connect();
                        ImConnection.startHeartbeat();

                        // Listeners hear about the login before the collects step, so they are
                        // notified even if that step fails later.
                        EventBus.notifyListeners("login",true);
                        if(!fetchUserCollects()){
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        finish();
                    }
                }
                break;
            case 1044:
                // A failure code, an empty or null list, or an exception each end with
                // RESULT_CANCELED. Only a non-empty list is stored; it also turns sync on and
                // returns RESULT_OK. Once sync is on, later logins skip the download.
                if(Integer.parseInt(response.getCode())!=0){
                    setResult(RESULT_CANCELED);
                    finish();
                }else{
                    try {
                        List<UserCollect> collects= response.getList(UserCollect.class);
                        if(collects==null||collects.size()==0){
                            setResult(RESULT_CANCELED);
                            finish();
                        }else{
                            AnguiApp app=((AnguiApp) (getApplication()));
                            app.getService().addAllCollects(collects);
                            app.getService().setSyncEnabled(true);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }

                break;
            case 1118:
                if(Integer.parseInt(response.getCode())!= 0){
                    showToast("失败，请重试");
                }else{
                    showToast("验证码发送成功");
                    // The code link stays grey and unclickable until the delayed runnable fires.
                    identityText.setClickable(false);
                    identityText.setTextColor(getResources().getColor(R.color.gray));
                    // 60秒后恢复获取验证码按钮
                    long delayTime=10000*6;
                    // 10000 * 6 = 60000 ms. After that delay the runnable sends a success result
                    // tagged 240 through the base class, and the 240 branch below makes the link
                    // clickable and blue again.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendTaskResult(0,240,JSON.toJSONString(new CommonResult(0,"成功",null)));
                        }
                    },delayTime);
                }

                break;
                // This is not a network request; it is reached through the delayed result posted
                // after a code was sent.
                case 240:
                    identityText.setClickable(true);
                    identityText.setTextColor(Color.parseColor("#33B5E5"));
                    break;
        }

    }

    /**
     * The dialog only informs. Verification mode is already on before it appears, so dismissing it
     * changes nothing.
     */
    private void showNewDeviceDialog(){
            AlertDialog dialog=new AlertDialog.Builder(this)
                    .setTitle("提醒")
                    .setMessage("新设备登录\n需邮箱验证\n旧设备将退出")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
    }

}
