package com.taltetro.angui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.taltetro.angui.dialog.ProtocolDlg;
import com.taltetro.angui.fragment.general.MineFragment;
import com.taltetro.angui.ui.SheetActivity;
import com.taltetro.angui.ui.SingleActivity2;
import com.taltetro.mystudiolib.httpbase.StoragePaths;
import com.taltetro.mystudiolib.httputils.HttpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** The launcher: protocol on first launch, the five tabs, the update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends ServerTestBase {
    /**
     * Runs the activity through its setup lifecycle, then waits for the practice tab's name view
     * to exist. waitFor idles the main looper every 25 ms for up to 200 rounds and fails with
     * "timed out" if the view never appears.
     */
    private static MainTabActivity launch() throws InterruptedException {
        MainTabActivity home = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        waitFor(() -> home.findViewById(R.id.tv_fragment_practice_name) != null);
        return home;
    }

    /**
     * Returns the first fragment that is both added and not hidden, which is the visible tab as
     * long as the other tabs are hidden rather than removed. It returns null when no fragment
     * qualifies, and the manager's list order decides between several visible ones.
     */
    private static Fragment shown(MainTabActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    /**
     * Scans every dialog Robolectric recorded as shown and returns the first ProtocolDlg. Null
     * means the protocol was never offered, which is what the relaunch check in the first test
     * relies on.
     */
    private static Dialog protocolDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProtocolDlg) return d;
        }
        return null;
    }

    @Test
    public void firstLaunchAgreedLeadsToTheTabsAndThePermissionRequest() throws Exception {
        MainTabActivity home = launch();
        Dialog protocol = protocolDialog();
        assertTrue(protocol.isShowing());
        // Idling after the click lets the agreement's posted work finish before the profile flag
        // and the permission request are read.
        protocol.findViewById(R.id.bt_dlg_protocol_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(app.getSettings().getProfile().isPermissionGranted());
        // Only the presence of the phone-state permission in the last request is checked, so other
        // permissions in that request do not matter.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.READ_PHONE_STATE));
        TabLayout tabs = home.findViewById(R.id.nav_view);
        assertEquals(5, tabs.getTabCount());
        // Index 4 is the fifth and last tab, and selecting it must leave MineFragment as the
        // visible fragment.
        tabs.selectTab(tabs.getTabAt(4));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home) instanceof MineFragment);

        // Clearing the recorded dialogs means the null check below sees only the second launch.
        // Without it, the first launch's ProtocolDlg would still be found.
        ShadowDialog.reset();
        launch();
        assertNull(protocolDialog());
    }

    @Test
    public void practiceGridOpensTheFreeTestBanksQuestionTypesWithoutSigningIn() throws Exception {
        app.getSettings().setPermissionGranted(true);
        MainTabActivity home = launch();
        GridView grid = home.findViewById(R.id.gv_fragment_practice_normal);
        waitFor(() -> grid.getCount() == 7);
        grid.performItemClick(null, 0, 0);
        assertEquals(SingleActivity2.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void workTicketPagesShowThePicturesThePracticeTabFetched() throws Exception {
        app.getSettings().setPermissionGranted(true);
        MainTabActivity home = launch();
        // The picture is stored under facesDir by the md5 of its server path. Its existence shows
        // that the practice tab fetched it before the sheet opens.
        File picture = new File(StoragePaths.facesDir, HttpUtil.md5("ticket/1-1.png"));
        waitFor(picture::exists);
        ((GridView) home.findViewById(R.id.gv_fragment_practice_normal)).performItemClick(null, 6, 6);
        // Robolectric only records started activities, so the intent from the click on position 6
        // is used to build a real SheetActivity.
        SheetActivity sheet = Robolectric.buildActivity(SheetActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pages = sheet.findViewById(R.id.hvp_activity_sheets_main);
        // Picasso hands its decoded pictures over after a delay, so the clock runs as on a device
        for (int i = 0; i < 100 && ((ImageView) pages.getChildAt(0)).getDrawable() == null; i++) {
            // Each round advances the looper clock by 50 ms and sleeps 20 ms of real time. The 100
            // rounds allow up to 5 s of looper time before the final drawable check decides.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(((ImageView) pages.getChildAt(0)).getDrawable() != null);
    }

    @Test
    public void protocolRefusedClosesTheApp() throws Exception {
        MainTabActivity home = launch();
        // Refusing must leave the profile's permission flag unset and finish the activity.
        protocolDialog().findViewById(R.id.bt_dlg_protocol_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.getSettings().getProfile().isPermissionGranted());
        assertTrue(home.isFinishing());
    }

    @Test
    public void newerServerVersionShowsTheUpdateDialog() throws Exception {
        server.setSoftVersion("4.1", "新增在线考试", "https://download.example/angui.apk");
        MainTabActivity home = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新增在线考试", shadowOf(update).getMessage().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("https://download.example/angui.apk", opened.getDataString());
    }

    @Test
    public void serverVersionTenIsNewerThanTheInstalledFour() throws Exception {
        // the manifest's version is 4.0; the versions are compared as numbers, not as text
        server.setSoftVersion("10.0", "第十版", "https://download.example/angui.apk");
        // Launches without keeping the activity, since only dialogs and settings are checked
        // afterwards.
        launch();
        // the bank's progress dialog may show after it, so the update dialog is looked for among all shown
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "第十版".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
        // isCanUse must still be true after the newer version's dialog has shown.
        assertTrue(app.getSettings().isCanUse());
    }
}
