/*
 * One Robolectric test that walks an account through its life against the server. It registers
 * with the captcha the server last issued, fails and then succeeds at logging in, sees the name on
 * the home screen's Mine tab, edits the name and signature, and logs out. The private helpers
 * change one profile field through its edit dialog, select the Mine tab and return its view, read
 * a text view, and click a Mine menu row by its label.
 */
package com.taltetro.angui.mine;

import static com.taltetro.angui.mine.MineTestSupport.click;
import static com.taltetro.angui.mine.MineTestSupport.openLogin;
import static com.taltetro.angui.mine.MineTestSupport.type;
import static com.taltetro.angui.mine.MineTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.taltetro.angui.MainTabActivity;
import com.taltetro.angui.R;
import com.taltetro.angui.ServerTestBase;
import com.taltetro.angui.fragment.general.MineFragment;
import com.taltetro.angui.ui.LoginActivity;
import com.taltetro.angui.ui.PersonalSetActivity;
import com.taltetro.angui.ui.RegistActivity;
import com.taltetro.mystudiolib.httpbase.UserSession;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends ServerTestBase {

    /**
     * Each profile row opens the same dialog with one edit text and a send button. After the
     * "更改成功" toast the toasts are reset, so the next edit waits on its own toast and not on this
     * one.
     */
    private void editProfile(PersonalSetActivity screen, int row, String text) throws InterruptedException {
        click(screen, row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_dlg_comment)).setText(text);
        dialog.findViewById(R.id.bt_dlg_comment).performClick();
        waitUntil(() -> "更改成功".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Selects the Mine tab of the home screen and gives its view. */
    private View openMineTab(MainTabActivity home) {
        TabLayout tabs = home.findViewById(R.id.nav_view);
        // Tab index 4 is the Mine tab. Its fragment is found by type among the attached fragments,
        // and null is returned if it is not there.
        tabs.getTabAt(4).select();
        MineTestSupport.idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void clickMenu(View mine, String title) {
        RecyclerView menu = mine.findViewById(R.id.rv_fg_mine);
        // measure(0, 0) asks for an unspecified size on both axes; the fixed layout then creates
        // the child rows that are searched below.
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 2000);
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView label = menu.getChildAt(i).findViewById(R.id.tv_item_rv_menu);
            // contentEquals compares against the label's CharSequence without converting it to a
            // String first.
            if (label != null && title.contentEquals(label.getText())) {
                menu.getChildAt(i).performClick();
                MineTestSupport.idle();
                return;
            }
        }
        // A missing label fails the test at once with the label's name, instead of failing later
        // on a null.
        throw new AssertionError("no menu row " + title);
    }

    @Test
    public void newUserRegistersLogsInEditsTheProfileAndLogsOut() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        // The captcha image showing means the server has issued a captcha, so lastCaptcha() holds
        // the value to type.
        waitUntil(() -> ((ImageView) regist.findViewById(R.id.iv_activity_regist_verify)).getDrawable() != null);
        type(regist, R.id.et_activity_regist_username, "tester01");
        type(regist, R.id.et_fl_activity_regist_pwd, "Passw0rd");
        type(regist, R.id.et_fl_activity_regist_rpwd, "Passw0rd");
        type(regist, R.id.et_fl_activity_regist_email, "tester01@angui.example");
        type(regist, R.id.et_fl_activity_regist_verify, server.lastCaptcha());
        ((CheckBox) regist.findViewById(R.id.cb_activity_regist_protocol)).setChecked(true);
        click(regist, R.id.bt_activity_regist_regist);
        // Registration finishes the screen once the server accepts it.
        waitUntil(regist::isFinishing);

        LoginActivity login = openLogin("tester01@angui.example", "");
        click(login, R.id.bt_activity_login_login);
        // This is checked without waiting, because the empty-password toast comes at once; the
        // wrong-password toast below comes only after a server round trip.
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_activity_login_pwd, "Wrong000");
        click(login, R.id.bt_activity_login_login);
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());
        type(login, R.id.et_activity_login_pwd, "Passw0rd");
        click(login, R.id.bt_activity_login_login);
        waitUntil(login::isFinishing);
        assertEquals("tester01", app.getCurrentUser().getName());
        // A successful login also saves the user's id in preferences under "uid".
        assertEquals(app.getCurrentUser().getId(), HttpUtil.getPreferences(app).getString("uid", null));
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View mine = openMineTab(home);
        assertEquals("tester01", text(mine, R.id.tv_fg_mine_name));

        PersonalSetActivity personal = Robolectric.buildActivity(PersonalSetActivity.class).setup().get();
        editProfile(personal, R.id.rl_activity_personalset_name, "测试员");
        editProfile(personal, R.id.rl_activity_personalset_sign, "安全第一");
        assertEquals("测试员", ((TextView) personal.findViewById(R.id.tv_activity_personalset_name)).getText().toString());
        assertEquals("安全第一", ((TextView) personal.findViewById(R.id.tv_activity_personalset_sign)).getText().toString());
        assertEquals("测试员", app.getCurrentUser().getName());
        assertEquals("安全第一", app.getCurrentUser().getSignature());
        // Running pending work lets the Mine tab, still attached to home, show the new name and
        // signature.
        MineTestSupport.idle();
        assertEquals("测试员", text(mine, R.id.tv_fg_mine_name));
        assertEquals("安全第一", text(mine, R.id.tv_fg_mine_sign));

        // Logging out ends the session, shows the guest name "游客", and removes the saved password
        // from preferences.
        clickMenu(mine, "退出登录");
        assertFalse(UserSession.isLoggedIn());
        assertEquals("游客", text(mine, R.id.tv_fg_mine_name));
        assertNull(HttpUtil.getPreferences(app).getString("pwd", null));
    }
}
