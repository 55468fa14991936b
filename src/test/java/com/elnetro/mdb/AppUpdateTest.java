/*
 * End-to-end update tests. Each serves an APK of 100,000 random bytes from StandInServer with a
 * chosen version, description and force flag, then calls UpdateModule.update through JsSide. It
 * then follows the dialog, the download and the installer intent. The installed app reports 2.4.0,
 * so a served 2.5.0 or 3.0 needs an update and 2.4.0 does not.
 */
package com.elnetro.mdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.elnetro.mdb.constant.AppConstant;
import com.elnetro.mdb.view.UpdateDownloadDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    private final byte[] apkBytes = new byte[100_000];
    private StandInServer server;
    private File apk;

    /**
     * The checks expect the downloaded copy under this temp file's name.
     */
    private JsSide startAgainst(String version, boolean force) throws Exception {
        new Random().nextBytes(apkBytes);
        apk = File.createTempFile("app", ".apk");
        Files.write(apk.toPath(), apkBytes);
        server = new StandInServer(JsSide.PORT).apk(apk, version, "修复若干问题", force).start();
        JsSide js = new JsSide();
        js.call("UpdateModule", "update", false, "access", "token", server.url());
        return js;
    }

    private UpdateDownloadDialog awaitDialog() {
        JsSide.await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDownloadDialog);
        return (UpdateDownloadDialog) ShadowDialog.getLatestDialog();
    }

    private void confirmAndAwaitInstaller(UpdateDownloadDialog dialog) throws Exception {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // The installer intent is the only sign that the download finished, so the test polls for
        // it.
        JsSide.await(() -> (install[0] = shadowOf(MainApplication.instance).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File file = new File(AppConstant.APP_ROOT_PATH + AppConstant.DOWNLOAD_DIR, apk.getName());
        assertArrayEquals(apkBytes, Files.readAllBytes(file.toPath()));
        // Reading through the content resolver goes via ApkFileProvider, which shows that the
        // installer's URI opens and gives the same bytes.
        try (InputStream in = MainApplication.instance.getContentResolver().openInputStream(install[0].getData())) {
            assertArrayEquals(apkBytes, in.readAllBytes());
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void olderAppShowsTheDescriptionAndConfirmInstallsTheServedApk() throws Exception {
        startAgainst("2.5.0", false);
        UpdateDownloadDialog dialog = awaitDialog();
        assertEquals("修复若干问题", shadowOf(dialog).getMessage().toString());
        assertTrue(shadowOf(dialog).isCancelable());
        confirmAndAwaitInstaller(dialog);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void partialDownloadIsResumedWithRange() throws Exception {
        startAgainst("2.5.0", false);
        // Written after the version check but before confirming, because downloadApk reads the
        // file length only when the button is pressed.
        File partial = new File(AppConstant.APP_ROOT_PATH + AppConstant.DOWNLOAD_DIR, apk.getName());
        partial.getParentFile().mkdirs();
        Files.write(partial.toPath(), Arrays.copyOf(apkBytes, 40_000));
        confirmAndAwaitInstaller(awaitDialog());
        StandInServer.Seen get = server.seen().get(server.seen().size() - 1);
        // With 40,000 bytes on disk the request starts at byte 40,000. The earlier byte comparison
        // shows the remaining 60,000 bytes were appended.
        assertEquals("bytes=40000-", get.headers.getFirst("RANGE"));
    }

    @Test
    public void upToDateAppShowsNothing() throws Exception {
        startAgainst("2.4.0", false);
        JsSide.await(() -> server.seen().size() == 1);
        // After the single check request, the pause gives its response time to be handled before
        // the test asserts that no dialog appeared.
        Thread.sleep(300);
        JsSide.await(() -> true);
        assertNull(ShadowDialog.getLatestDialog());
        // The check request carried the installed version name.
        assertTrue(server.seen().get(0).body.contains("\"version\":\"2.4.0\""));
    }

    @Test
    public void forcedUpdateCannotBeDismissed() throws Exception {
        startAgainst("3.0", true);
        UpdateDownloadDialog dialog = awaitDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        // No negative button is set for a forced update, so AlertDialog keeps that button hidden.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }
}
