package com.galvizo.babygrowth;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.galvizo.babygrowth.activity.HomeActivity;
import com.galvizo.babygrowth.app.App;
import com.galvizo.babygrowth.db.UserInfoDao;
import com.galvizo.babygrowth.network.download.upgrade.UpgradeHelper;
import com.galvizo.babygrowth.utils.LoginStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home's version check and the upgrade download against the stand-in (latest 1.1.0, forced up to 0.9.0). */
public class UpgradeTest extends AppTestBase {

    /** Signs in and opens Home as the given installed version (phone state granted, so no permission screen starts first). */
    private static HomeActivity homeAs(String versionName) {
        shadowOf((Application) App.getContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Overwrites the installed versionName in the shadow package manager, so the version check
        // reads this value.
        shadowOf(App.getContext().getPackageManager()).getInternalMutablePackageInfo(App.getContext().getPackageName()).versionName = versionName;
        signIn();
        return HomeTest.home(HomeTest.baby("豆豆", 1, false), 1);
    }

    /**
     * Waits for a showing dialog that holds the given view, which tells the choose, force and
     * progress dialogs apart.
     */
    private static Dialog dialogWith(int viewId) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theLatestVersionGetsNoDialog() {
        homeAs("1.1.0");
        // The stored user info marks Home as loaded, so the absence of a dialog is checked after
        // the check could have run.
        waitUntil(() -> UserInfoDao.findById(LoginStore.getUserId()) != null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void anOptionalUpgradeDownloadsTheApkWithProgressAndHandsItToTheInstaller() throws Exception {
        HomeActivity home = homeAs("1.0.0");
        Dialog choose = dialogWith(R.id.choose_upgrade_up);
        assertEquals("发现新版本 1.1.0", ((TextView) choose.findViewById(R.id.choose_upgrade_title)).getText().toString());
        choose.findViewById(R.id.choose_upgrade_next).performClick();
        assertFalse(choose.isShowing());
        assertFalse(home.isFinishing());

        // "Next" only closes the dialog, so a fresh Home is opened to try the upgrade path.
        home = homeAs("1.0.0");
        choose = dialogWith(R.id.choose_upgrade_up);
        choose.findViewById(R.id.choose_upgrade_up).performClick();
        assertFalse(choose.isShowing());
        Dialog progress = ShadowDialog.getLatestDialog();   // shown at once, before the download runs
        assertTrue(progress.isShowing());
        assertEquals("正在下载新版本\n0%", visibleText(progress.getWindow().getDecorView()));

        Intent install = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals("babygrowth-1.1.0.apk", apk.getName());
        try (InputStream served = new URL(server.baseUrl() + "/downloads/babygrowth-1.1.0.apk").openStream()) {
            // The saved apk must match the served file byte for byte.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        waitUntil(() -> !progress.isShowing());
    }

    @Test
    public void aDownloadThatCannotBeSavedClosesItsDialogAndSaysSo() throws Exception {
        File dir = new File(UpgradeHelper.surveyDir);   // a file in the folder's place: the apk cannot be written
        // The folder is emptied first because File.delete fails on a non-empty folder.
        File[] old = dir.listFiles();
        if (old != null) for (File f : old) f.delete();
        dir.delete();
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        try {
            HomeActivity home = homeAs("1.0.0");
            dialogWith(R.id.choose_upgrade_up).findViewById(R.id.choose_upgrade_up).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            waitUntil(() -> !progress.isShowing());
            assertEquals(App.getContext().getString(R.string.net_error), toast());
            // A failed download also finishes Home.
            assertTrue(home.isFinishing());
        } finally {
            // Removes the blocking file so later tests can create the folder.
            dir.delete();
        }
    }

    @Test
    public void versionsCompareNumberByNumber() {
        homeAs("0.8.10");   // below the forced 0.9.0, though its digits read as more
        dialogWith(R.id.force_upgrade_now);
    }

    @Test
    public void aForcedUpgradeOnlyOffersUpgradeOrQuit() {
        HomeActivity home = homeAs("0.9.0");
        Dialog force = dialogWith(R.id.force_upgrade_now);
        assertEquals("1. 相册加载更快\n2. 修复已知问题", ((TextView) force.findViewById(R.id.force_upgrade_desc)).getText().toString());
        // Closing the forced dialog finishes Home, so the app cannot be used without upgrading.
        force.findViewById(R.id.dialog_close).performClick();
        assertFalse(force.isShowing());
        assertTrue(home.isFinishing());
    }
}
