package com.taltetro.angui.mine;

import static com.taltetro.angui.mine.MineTestSupport.click;
import static com.taltetro.angui.mine.MineTestSupport.openLogin;
import static com.taltetro.angui.mine.MineTestSupport.type;
import static com.taltetro.angui.mine.MineTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltetro.angui.AnguiApp;
import com.taltetro.angui.R;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.angui.ui.PersonalSetActivity;
import com.taltetro.angui.ui.RegistActivity;
import com.taltetro.angui.ui.ResetPwdActivity;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private BackendServer server;
    private AnguiApp app;

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.startServer(dir.getRoot());
        app = (AnguiApp) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        MineTestSupport.stop(server);
    }

    private void editProfile(PersonalSetActivity screen, int row, String text) throws InterruptedException {
        click(screen, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dlg_comment)).setText(text);
        dialog.findViewById(R.id.bt_dlg_comment).performClick();
        waitUntil(() -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void newUserRegistersLogsInAndEditsTheProfile() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        waitUntil(() -> ((ImageView) regist.findViewById(R.id.iv_activity_regist_verify)).getDrawable() != null);
        type(regist, R.id.et_activity_regist_username, "tester01");
        type(regist, R.id.et_fl_activity_regist_pwd, "Passw0rd");
        type(regist, R.id.et_fl_activity_regist_rpwd, "Passw0rd");
        type(regist, R.id.et_fl_activity_regist_email, "tester01@angui.example");
        type(regist, R.id.et_fl_activity_regist_verify, server.lastCaptcha());
        ((CheckBox) regist.findViewById(R.id.cb_activity_regist_protocol)).setChecked(true);
        click(regist, R.id.bt_activity_regist_regist);
        waitUntil(regist::isFinishing);

        LoginActivity login = openLogin("tester01@angui.example", "");
        click(login, R.id.bt_activity_login_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_activity_login_pwd, "Wrong000");
        click(login, R.id.bt_activity_login_login);
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());
        type(login, R.id.et_activity_login_pwd, "Passw0rd");
        click(login, R.id.bt_activity_login_login);
        waitUntil(login::isFinishing);
        assertEquals("tester01", app.getCurrentUser().getName());
        assertEquals(app.getCurrentUser().getId(), HttpUtil.getPreferences(app).getString("uid", null));

        PersonalSetActivity personal = Robolectric.buildActivity(PersonalSetActivity.class).setup().get();
        editProfile(personal, R.id.rl_activity_personalset_name, "测试员");
        editProfile(personal, R.id.rl_activity_personalset_sign, "安全第一");
        assertEquals("测试员", ((TextView) personal.findViewById(R.id.tv_activity_personalset_name)).getText().toString());
        assertEquals("安全第一", ((TextView) personal.findViewById(R.id.tv_activity_personalset_sign)).getText().toString());
        assertEquals("测试员", app.getCurrentUser().getName());
        assertEquals("安全第一", app.getCurrentUser().getSignature());
    }

    @Test
    public void aSecondDeviceSignsInWithTheCodeMailedToTheUser() throws Exception {
        MineTestSupport.login(MineTestSupport.EDITOR, MineTestSupport.EDITOR_PWD);
        UserSession.userId = null;
        HttpUtil.getPreferences(app).edit().putString("identity", "another-device").commit();

        LoginActivity login = openLogin(MineTestSupport.EDITOR, MineTestSupport.EDITOR_PWD);
        click(login, R.id.bt_activity_login_login);
        waitUntil(() -> login.findViewById(R.id.fl_activity_login_identity).getVisibility() == View.VISIBLE);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(UserSession.isLoggedIn());

        click(login, R.id.tv_activity_login_identity);
        waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(login, R.id.et_activity_login_identity, server.lastCodeSentTo(MineTestSupport.EDITOR));
        click(login, R.id.bt_activity_login_login);
        waitUntil(login::isFinishing);
        assertTrue(UserSession.isLoggedIn());
        assertEquals("安规编辑部", app.getCurrentUser().getName());
    }

    @Test
    public void passwordIsResetWithTheMailedCode() throws Exception {
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        type(reset, R.id.et_activity_reset_email, MineTestSupport.EDITOR);
        click(reset, R.id.tv_activity_reset_identity);
        waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.et_activity_reset_identity, server.lastCodeSentTo(MineTestSupport.EDITOR));
        type(reset, R.id.et_activity_reset_pwd, "NewPass01");
        type(reset, R.id.et_activity_reset_epwd, "NewPass01");
        click(reset, R.id.bt_activity_reset_go);
        waitUntil(reset::isFinishing);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());

        MineTestSupport.login(MineTestSupport.EDITOR, "NewPass01");
        assertEquals("安规编辑部", app.getCurrentUser().getName());
    }
}
