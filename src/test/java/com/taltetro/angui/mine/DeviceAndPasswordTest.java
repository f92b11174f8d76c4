/*
 * Drives the login and password-reset screens against the test server to check the flows that use
 * a mailed code. The first test signs in once, then clears the in-memory user id and changes the
 * stored "identity" preference. The next sign-in must show the code field and a dialog, and stay
 * signed out until the mailed code is entered. The second test resets the password on the reset
 * screen with the mailed code, then signs in with the new password.
 */
package com.taltetro.angui.mine;

import static com.taltetro.angui.mine.MineTestSupport.click;
import static com.taltetro.angui.mine.MineTestSupport.openLogin;
import static com.taltetro.angui.mine.MineTestSupport.type;
import static com.taltetro.angui.mine.MineTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.taltetro.angui.R;
import com.taltetro.angui.ServerTestBase;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.angui.ui.ResetPwdActivity;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceAndPasswordTest extends ServerTestBase {
    @Test
    public void aSecondDeviceSignsInWithTheCodeMailedToTheUser() throws Exception {
        MineTestSupport.login(EDITOR, EDITOR_PWD);
        // With the user id cleared and a different stored identity, the next sign-in is expected
        // to ask for a device code rather than succeed.
        UserSession.userId = null;
        HttpUtil.getPreferences(app).edit().putString("identity", "another-device").commit();

        LoginActivity login = openLogin(EDITOR, EDITOR_PWD);
        click(login, R.id.bt_activity_login_login);
        waitUntil(() -> login.findViewById(R.id.fl_activity_login_identity).getVisibility() == View.VISIBLE);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(UserSession.isLoggedIn());

        click(login, R.id.tv_activity_login_identity);
        waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code typed is the last one the test server recorded as mailed to this account, so
        // the toast wait above must pass first or there is no fresh code to read.
        type(login, R.id.et_activity_login_identity, server.lastCodeSentTo(EDITOR));
        click(login, R.id.bt_activity_login_login);
        waitUntil(login::isFinishing);
        assertTrue(UserSession.isLoggedIn());
        assertEquals("安规编辑部", app.getCurrentUser().getName());
    }

    @Test
    public void passwordIsResetWithTheMailedCode() throws Exception {
        ResetPwdActivity reset = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        type(reset, R.id.et_activity_reset_email, EDITOR);
        click(reset, R.id.tv_activity_reset_identity);
        waitUntil(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.et_activity_reset_identity, server.lastCodeSentTo(EDITOR));
        type(reset, R.id.et_activity_reset_pwd, "NewPass01");
        type(reset, R.id.et_activity_reset_epwd, "NewPass01");
        click(reset, R.id.bt_activity_reset_go);
        waitUntil(reset::isFinishing);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());

        // Signing in with the new password shows the reset reached the server, not only the
        // screen.
        MineTestSupport.login(EDITOR, "NewPass01");
        assertEquals("安规编辑部", app.getCurrentUser().getName());
    }
}
