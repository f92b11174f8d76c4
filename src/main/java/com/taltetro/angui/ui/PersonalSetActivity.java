/*
 * Lets the signed-in user change portrait, name and signature, and hide the account. Each change
 * is a server request with its own code: 1064 portrait upload, 1065 signature, 1066 name, 1105
 * hide. onTaskComplete applies a success to the shared app.getCurrentUser() and posts a "login"
 * event through EventBus. The new name and signature wait in pendingName and pendingValue between
 * sending and the response. The portrait flow chains two activity results, pick (100) then crop
 * (200); the cropped bitmap is then shown, saved to imagesDir/header.jpg and uploaded, and a
 * successful hide clears the session, stored credentials, IM connection and unread counts before
 * going back.
 */
package com.taltetro.angui.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.common.EventBus;
import com.taltetro.angui.common.ImConnection;
import com.taltetro.angui.config.ServerUrls;
import com.taltetro.angui.message.CheckMessageManager;
import com.taltetro.angui.message.CommentMessageManager;
import com.taltetro.angui.util.ImageUtils;
import com.taltetro.angui.util.StatusBarUtil;
import com.taltetro.mystudiolib.httpbase.BaseUi;
import com.taltetro.mystudiolib.httpbase.HttpResponse;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.util.InputValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Settings screen for the signed-in user: portrait, name, signature and account logoff, all read
 * from app.getCurrentUser().
 */
public class PersonalSetActivity extends BaseUi {
    private RelativeLayout headerLayout;
    private RelativeLayout nameLayout;
    private RelativeLayout signLayout;
    private RelativeLayout logoffLayout;
    private ImageView headerImage;
    private TextView nameText;
    private TextView signText;
    /**
     * Set in initViews and read by every method that touches the current user, so initViews must
     * run first.
     */
    private AnguiApp app;
    private Toolbar toolbar;
    /**
     * Holds the signature currently being submitted so the response handler can apply it.
     */
    private String pendingValue = null;
    /**
     * Holds the name currently being submitted so the response handler can apply it.
     */
    private String pendingName = null;

    /************************************************************************/

    private void requestHideUser() {
        HashMap<String, Object> param = new HashMap<>();
        // The hide request identifies the account by UserSession.userId, not by app.getCurrentUser().
        param.put("userId", UserSession.userId);

        // 1105 is the code onTaskComplete matches to run the local logoff.
        startTaskWithParams(1105,"user/hiddenUser", param);
    }

    /**
     * Only delegates to showUserInfo, which reads the user afresh each time.
     */
    private void refreshUserInfo() {
        showUserInfo();
    }

    private void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A single listener instance serves all four rows and tells them apart by view id.
        PersonalSetActivity.SettingClickListener listener = new PersonalSetActivity.SettingClickListener();

        signLayout.setOnClickListener(listener);
        headerLayout.setOnClickListener(listener);
        nameLayout.setOnClickListener(listener);
        logoffLayout.setOnClickListener(listener);
    }

    private void showUserInfo() {
        // With no current user, the guest branch shows the default avatar and a guest name and
        // leaves the signature untouched.
        if(app.getCurrentUser()!=null){
            // When the user has no portrait, headerImage keeps whatever the layout gave it; no
            // default is set here.
            if(app.getCurrentUser().getPortrait()!=null) {
                String url = ServerUrls.fileDownloadUrl+app.getCurrentUser().getPortrait();
                RequestCreator rq = Picasso.with
                        (getContext())
                        .load(url);
                rq.config(Bitmap.Config.RGB_565);
                rq.into(headerImage);
            }

            nameText.setText(app.getCurrentUser().getName());

            // An empty or null signature leaves signText with its layout text.
            if(!TextUtils.isEmpty(app.getCurrentUser().getSignature()))
                signText.setText(app.getCurrentUser().getSignature());
        }else {
            headerImage.setImageResource(R.drawable.personal_ava_default);
            nameText.setText("游客");
        }
    }

    private void initViews()
    {
        app = (AnguiApp) getApplication();

        toolbar = findViewById(R.id.tb_activity_personalset);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("个人设置");

        headerLayout = findViewById(R.id.rl_activity_personalset_header);
        nameLayout = findViewById(R.id.rl_activity_personalset_name);
        signLayout = findViewById(R.id.rl_activity_personalset_sign);
        logoffLayout = findViewById(R.id.rl_activity_personalset_logoff);

        headerImage = findViewById(R.id.iv_activity_personalset_header);
        nameText = findViewById(R.id.tv_activity_personalset_name);
        signText = findViewById(R.id.tv_activity_personalset_sign);
    }

    private void pickImage() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        // The picked image returns to onActivityResult under request code 100.
        startActivityForResult(intent,100);
    }

    private void cropImage(Uri uri)
    {
        // The crop request returns under code 200, where onActivityResult reads the cropped bitmap
        // from the extras.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        // 宽高比例
        intent.putExtra("aspectX",1);
        intent.putExtra("aspectY",1);

        // 输出尺寸
        intent.putExtra("outputX",150);
        intent.putExtra("outputY",150);

        //return-data为true时，用data.getExtras().getParcelable("data")方式取得图片
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 200);
    }

    private void showLogoffDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Only the positive button sends the hide request; cancel just closes the dialog.
        builder.setTitle("确认注销？")
                .setMessage("注销操作不可取消，信息无法恢复")
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        requestHideUser();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * app.getCurrentUser() must be non-null here; the edit dialog that leads to this call reads the same
     * user.
     */
    private void updateUserName(String name) {
        // Stored before the request so the 1066 response can apply the same name even though the
        // response carries no name.
        pendingName = name;
        HashMap<String, Object> param = new HashMap<>();
        param.put("id", app.getCurrentUser().getId());
        param.put("name", name);

        startTaskWithParams(1066,"user/updateUserName", param);
    }

    private void updateSignature(String signature) {
        // Kept until the 1065 response, which copies it into the current user on success and then
        // clears it.
        pendingValue = signature;
        HashMap<String, Object> param = new HashMap<>();
        // Like updateUserName, this requires a non-null current user.
        param.put("id", app.getCurrentUser().getId());
        param.put("signature", signature);

        startTaskWithParams(1065,"user/updateUserExtension", param);
    }

    private void uploadPortrait(Bitmap bitmap) {
        // The upload always reads imagesDir/header.jpg. When saving fails, a toast is shown
        // and no request is sent.
        if(ImageUtils.saveBitmap(StoragePaths.imagesDir,
                "header.jpg", bitmap)==false){
            showToast("错误，请重试");
            return;
        }

        HashMap<String, Object> param = new HashMap<>();
        // The owner id comes from the current user, unlike the hide request, which uses
        // UserSession.userId.
        param.put("userId", app.getCurrentUser().getId());

        List<String> list = new ArrayList<>();
        // The path joins imagesDir and "header.jpg" with "/", and it must name the same file that
        // saveBitmap just wrote.
        list.add(StoragePaths.imagesDir+"/header.jpg");

        // Sends the parameters together with the listed file; the response comes back under 1064.
        startTaskWithParamsList(1064,"file/user/changeUserPortrait",param, list);
    }

    /************************************************************************/

    protected void showEditDialog(final int type) {
        // type 1 edits the name and type 2 the signature, as passed in by SettingClickListener.
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetStyle);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_comment, null);

        final EditText input = view.findViewById(R.id.et_dlg_comment);
        Button button = view.findViewById(R.id.bt_dlg_comment);

        // Prefills the current value, so it needs a non-null current user; an empty signature
        // leaves the field blank.
        if(type==1)
            input.setText(app.getCurrentUser().getName());
        else
            if(!TextUtils.isEmpty(app.getCurrentUser().getSignature()))
                input.setText(app.getCurrentUser().getSignature());

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = input.getText().toString();

                // An empty field keeps the dialog open for both types.
                if(TextUtils.isEmpty(content)) {
                    showToast("内容不能为空");
                    return;
                }

                // The dialog closes only after the username is validated, so an invalid name
                // shows a toast and keeps the typed text.
                if(type==2) {
                    dialog.dismiss();
                    updateSignature(content);
                }
                else{
                    if(!InputValidator.isValidUsername(content)){
                        showToast("用户名格式错误");
                        return;
                    }
                    dialog.dismiss();
                    updateUserName(content);
                }
            }
        });

        dialog.setContentView(view);
        dialog.show();
    }

    /************************************************************************/

    @Override
    public void onTaskComplete(int requestCode, HttpResponse hr) {
        super.onTaskComplete(requestCode,hr);
        int code;

        switch (requestCode){
            // 更换头像
            case 1064:
                // A code of 0 is success; the new portrait path arrives in hr.getData().
                code = Integer.parseInt(hr.getCode());

                if(code==0) {
                    showToast("更改成功");
                    // The path is stored only when the server returns one; otherwise the user
                    // keeps the old path, while the cropped bitmap is already on screen.
                    if(!TextUtils.isEmpty(hr.getData())) {
                        app.getCurrentUser().setPortrait(hr.getData());
                        // Posts a "login" event with true to EventBus listeners so they can pick
                        // up the changed user.
                        EventBus.notifyListeners("login",true);
                    }
                }else {
                    showToast("失败，请重试");
                }

                break;
            // 更改签名
            case 1065:
                code = Integer.parseInt(hr.getCode());
                if(code==0) {
                    showToast("更改成功");
                    // pendingValue is the signature sent in updateSignature, applied only after
                    // the server accepts it.
                    app.getCurrentUser().setSignature(pendingValue);
                    EventBus.notifyListeners("login",true);
                }
                else showToast(hr.getMessage());

                // The label is refreshed on success and failure alike; an empty stored signature
                // leaves the label unchanged.
                if(!TextUtils.isEmpty(app.getCurrentUser().getSignature()))
                    signText.setText(app.getCurrentUser().getSignature());

                // Cleared in both outcomes, so a later response cannot reuse a stale value.
                pendingValue = null;
                break;
            // 更改用户名
            case 1066:
                code = Integer.parseInt(hr.getCode());

                if(code==0) {
                    showToast("更改成功");
                    app.getCurrentUser().setName(pendingName);
                    EventBus.notifyListeners("login",true);
                }
                else showToast(hr.getMessage());

                // The label is refreshed from the stored user, so after a failure it still shows
                // the old name.
                nameText.setText(app.getCurrentUser().getName());
                // Cleared in both outcomes, like pendingValue.
                pendingName = null;
                break;

            // 注销账号
            case 1105:
                code = Integer.parseInt(hr.getCode());
                if (code==0){
                    showToast("注销成功");
                    // Both the app's user object and UserSession.userId are cleared, so later
                    // requests no longer carry the old identity.
                    app.setUser(null);
                    UserSession.userId = null;
                    ImConnection.disconnect();

                    SharedPreferences sp = HttpUtil.getPreferences(app);
                    SharedPreferences.Editor editor = sp.edit();
                    // Putting null removes the key, so the stored uid, username and password are
                    // gone after apply().
                    editor.putString("uid", null);
                    editor.putString("username", null);
                    editor.putString("pwd", null);
                    editor.apply();

                    // Posts a "login" event with false, then resets both unread counters before
                    // leaving the screen.
                    EventBus.notifyListeners("login",false);
                    CheckMessageManager.getInstance().clearUnread();
                    CommentMessageManager.getInstance().clearUnread();

                    // Returns to the previous screen only on success; a failure keeps the user
                    // here with the server message.
                    onBackPressed();
                }else {
                    showToast(hr.getMessage());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful pick, the chosen image's Uri goes straight to the crop step.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // requireNonNull throws at once if the picker returned no Intent.
            cropImage(Objects.requireNonNull(data).getData());

        } else if (resultCode == RESULT_OK && requestCode == 200) {
            // With return-data set, the cropped image comes back as the "data" Parcelable in the
            // extras.
            Bundle extras = data.getExtras();

            // Without extras nothing is shown or uploaded.
            if (extras != null) {
                Bitmap bitmap = extras.getParcelable("data");

                // The new portrait is shown before the upload, so it appears even if the upload
                // later fails.
                headerImage.setImageBitmap(bitmap);

                uploadPortrait(bitmap);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtil.setStatusBarColor(this, Color.parseColor("#3F51B5"));

        setContentView(R.layout.activity_personalset);

        // initViews must come first: it sets app and the views that refreshUserInfo and
        // initListeners use.
        initViews();
        refreshUserInfo();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        // Drops the view and app references after the superclass teardown.
        super.onDestroy();
        headerLayout = null;
        nameLayout = null;
        signLayout = null;
        headerImage = null;
        nameText = null;
        signText = null;
        app = null;
        toolbar = null;
    }

    private class SettingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            // Each settings row maps to one action; the name and signature rows share
            // showEditDialog and differ only by type.
            switch (id){
                case R.id.rl_activity_personalset_header:
                    pickImage();
                    break;

                case R.id.rl_activity_personalset_logoff:
                    showLogoffDialog();
                    break;

                case R.id.rl_activity_personalset_name:
                    showEditDialog(1);
                    break;

                case R.id.rl_activity_personalset_sign:
                    showEditDialog(2);
                    break;

                default: break;
            }
        }
    }

}
