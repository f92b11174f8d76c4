package com.taltetro.angui.mine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.taltetro.angui.R;
import com.taltetro.angui.ui.LoginActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Waiting for the app's request threads, and the login screen. */
final class MineTestSupport {
    private MineTestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests answer on their own threads). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static LoginActivity openLogin(String email, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_activity_login_username, email);
        type(login, R.id.et_activity_login_pwd, pwd);
        ((CheckBox) login.findViewById(R.id.cb_activity_login_protocol)).setChecked(true);
        return login;
    }

    /** Signs in through the login screen and waits until it closes. */
    static void login(String email, String pwd) throws InterruptedException {
        LoginActivity login = openLogin(email, pwd);
        click(login, R.id.bt_activity_login_login);
        waitUntil(login::isFinishing);
    }
}
