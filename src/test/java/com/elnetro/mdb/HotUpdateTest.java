/*
 * Tests the hot-update path from the JS call to the bundle React loads. A local server serves a
 * zipped bundle and a JS version, JsSide starts the app, and JS calls UpdateModule.jsBundleUpdate.
 * The tests then check the toasts, the files under filesDir/hotload, the versions kept by SPHelper
 * and the bundle file that the React host picks. Further tests drive ToastUtil, ZipUtil and
 * FileUtils directly. The shared server field lets @After stop whichever server a test started.
 */
package com.elnetro.mdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.soldavan.rnhotsdk.RNHotKit;
import com.soldavan.rnhotsdk.utils.FileUtils;
import com.soldavan.rnhotsdk.utils.SPHelper;
import com.soldavan.rnhotsdk.utils.ToastUtil;
import com.soldavan.rnhotsdk.utils.ZipUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    /**
     * Set only by tests that start a server, so it stays null in the others; that is why stop
     * checks for null.
     */
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Builds a temp zip from alternating name/text pairs, so ("a", "x", "b", "y") gives entries a
     * and b. An odd count fails on the last name with an index out of bounds.
     */
    private static File zip(String... namesAndTexts) throws Exception {
        File zip = File.createTempFile("bundle", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes());
            }
        }
        return zip;
    }

    /**
     * Order matters: the server runs on the shared port before the app starts, and the base URL is
     * set before the call. Every test that uses this reports JS version 2.4.0 with "release".
     */
    private JsSide checkAgainst(File bundle, String jsVersion) throws Exception {
        server = new StandInServer(JsSide.PORT).bundle(bundle, jsVersion).start();
        JsSide js = new JsSide();
        RNHotKit.INSTANCE.setBaseUrl$mdb(server.url());
        js.call("UpdateModule", "jsBundleUpdate", "2.4.0", "release");
        return js;
    }

    /**
     * Resolving the resource keeps the expected toast text in step with the app's strings.
     */
    private static String toast(int id) {
        return MainApplication.instance.getString(id);
    }

    @Test
    public void newerBundleIsDownloadedUnzippedStoredAndTold() throws Exception {
        // 2.5.1 is newer than the reported 2.4.0, so the bundle must be fetched.
        checkAgainst(zip("main.jsbundle", "console.log('2.5.1')"), "2.5.1");
        JsSide.await(() -> ShadowToast.showedToast(toast(R.string.hot_update_success)));
        File bundle = new File(MainApplication.instance.getFilesDir(), "hotload/main.jsbundle");
        assertEquals("console.log('2.5.1')", new String(Files.readAllBytes(bundle.toPath())));
        assertEquals("2.5.1", SPHelper.Companion.readJsVersionName(MainApplication.instance));
        // The check request's JSON body carries the version that JS reported.
        assertTrue(server.seen().get(0).body.contains("\"jsVersion\":\"2.4.0\""));
        ReactNativeHost host = ((ReactApplication) MainApplication.instance).getReactNativeHost();
        // Clearing the host drops its instance manager, so the next getReactInstanceManager builds
        // a new one and must choose the downloaded file.
        host.clear();
        assertEquals(bundle.getAbsolutePath(), host.getReactInstanceManager().getJSBundleFile());
    }

    @Test
    public void sameVersionDownloadsNothing() throws Exception {
        checkAgainst(zip("main.jsbundle", "same"), "2.4.0");
        // The wait ends once the single check has its reply. The sleep then gives any follow-up
        // download time to show up as a second request.
        JsSide.await(() -> server.seen().size() == 1 && server.seen().get(0).reply != null);
        Thread.sleep(300);
        assertEquals(1, server.seen().size());
        assertFalse(new File(MainApplication.instance.getFilesDir(), "hotload/main.jsbundle").exists());
    }

    @Test
    public void corruptZipResetsTheVersionAndTellsTheError() throws Exception {
        File corrupt = File.createTempFile("corrupt", ".zip");
        Files.write(corrupt.toPath(), "not a zip".getBytes());
        // The served version 2.6.0 is newer, so the text file is downloaded and unzipping it
        // fails.
        checkAgainst(corrupt, "2.6.0");
        // The failure toast is the resource text followed by the literal unzip-failure suffix.
        JsSide.await(() -> ShadowToast.showedToast(toast(R.string.hot_update_failed) + "解压失败"));
        // The stored JS version falls back to the reported 2.4.0 rather than the served 2.6.0.
        JsSide.await(() -> "2.4.0".equals(SPHelper.Companion.readJsVersionName(MainApplication.instance)));
    }

    @Test
    public void nativeUpgradeFrom9To10ClearsTheCachedBundle() throws Exception {
        File cached = new File(MainApplication.instance.getFilesDir(), "hotload/main.jsbundle");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), "old".getBytes());
        // The stored native version 9.9.9 differs from the installed 10.0.0 set just below.
        SPHelper.Companion.writeVersionName(MainApplication.instance, "9.9.9");
        shadowOf(MainApplication.instance.getPackageManager())
                .getInternalMutablePackageInfo(MainApplication.instance.getPackageName()).versionName = "10.0.0";
        // The server offers the same JS version, so no download masks the effect of the native
        // change.
        checkAgainst(zip("main.jsbundle", "same"), "2.4.0");
        JsSide.await(() -> "10.0.0".equals(SPHelper.Companion.readVersionName(MainApplication.instance)));
        assertFalse(cached.exists());
    }

    @Test
    public void nullArgumentStartsNoCheck() throws Exception {
        server = new StandInServer(JsSide.PORT).start();
        JsSide js = new JsSide();
        RNHotKit.INSTANCE.setBaseUrl$mdb(server.url());
        // With a null version, no request reaches the server within 300 ms.
        js.call("UpdateModule", "jsBundleUpdate", null, "release");
        Thread.sleep(300);
        assertTrue(server.seen().isEmpty());
    }

    @Test
    public void toastsFromAnyThreadShowOnTheMainThread() throws Exception {
        // Both toasts are requested off the main thread. The join makes sure both are queued
        // before await runs the main looper, which shows them.
        Thread worker = new Thread(() -> {
            ToastUtil.Companion.showToast(MainApplication.instance, "short");
            ToastUtil.Companion.showToastLong(MainApplication.instance, "long");
        });
        worker.start();
        worker.join();
        JsSide.await(() -> ShadowToast.showedToast("long"));
        assertTrue(ShadowToast.showedToast("short"));
        // The long toast is shown second, so it is the latest one.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void unzipSkipsEntriesEscapingTheTarget() throws Exception {
        File target = Files.createTempDirectory("target").toFile();
        // The escaped file sits next to the target in its parent, which a "../" entry name
        // reaches.
        File escaped = new File(target.getParentFile(), "escaped-" + target.getName());
        // unzip still returns true even though it skips the escaping entry.
        assertTrue(ZipUtil.unzip(zip("ok/main.jsbundle", "ok", "../" + escaped.getName(), "evil").getPath(), target.getPath()));
        assertEquals("ok", new String(Files.readAllBytes(new File(target, "ok/main.jsbundle").toPath())));
        assertFalse(escaped.exists());
    }

    @Test
    public void hotSdkFilesAreCopiedAndDeleted() throws Exception {
        File src = Files.createTempDirectory("src").toFile();
        File dest = Files.createTempDirectory("dest").toFile();
        Files.write(new File(src, "a.png").toPath(), new byte[]{1, 2, 3});
        // The empty subdirectory must not break the copy. deleteFiles must also clear it, since
        // src is gone afterwards.
        assertTrue(new File(src, "sub").mkdir());
        // Both paths are passed with a trailing slash.
        FileUtils.Companion.copyPatchImgs(src.getPath() + "/", dest.getPath() + "/");
        assertEquals(3, new File(dest, "a.png").length());
        assertTrue(FileUtils.Companion.deleteFiles(src));
        assertFalse(src.exists());
    }
}
