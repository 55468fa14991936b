/*
 * Tests the WeChat shares made by WxShareUtil. Each test installs a fake WeChat package in the
 * shadow package manager and serves images over HTTP with StandInServer. It reads the request back
 * from the intent started toward WeChat's entry activity. Native graphics make decoding and
 * compressing real. Further tests cover undecodable images, a missing WeChat and the thumbnail
 * byte cap.
 */
package com.elnetro.mdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;

import com.elnetro.mdb.utils.WxShareUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/** Real graphics, so that undecodable bytes give no bitmap and a recycled one can't be compressed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WxShareTest {
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    /** A noisy image of this size, served on 127.0.0.1; returns its URL. */
    private String serveImage(int width, int height) throws Exception {
        // Random pixels compress poorly in PNG, so the served file stays close to its raw size,
        // which makes the thumbnail cap matter.
        File png = File.createTempFile("share", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            noise(width, height).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server = new StandInServer(JsSide.PORT).start();
        return server.url() + "/files/" + server.file(png);
    }

    private static File textFile() throws Exception {
        File text = File.createTempFile("text", ".png");
        Files.write(text.toPath(), "not an image".getBytes());
        return text;
    }

    private static Bitmap noise(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The fixed seed gives the same pixels on every run.
        Random random = new Random(1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
            }
        }
        return bitmap;
    }

    private static WxShareUtil installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        // WeChat's metadata reports the OpenSDK version the app is built against.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        shadowOf(MainApplication.instance.getPackageManager()).installPackage(weChat);
        return WxShareUtil.getInstance(MainApplication.instance);
    }

    /** The request that reached WeChat's entry activity. */
    private static SendMessageToWX.Req awaitRequest() {
        Intent[] sent = new Intent[1];
        // getNextStartedActivity consumes each intent, so the lambda keeps the one it finds in the
        // array.
        JsSide.await(() -> (sent[0] = shadowOf(MainApplication.instance).getNextStartedActivity()) != null);
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent[0].getComponent().getClassName());
        // Rebuilds the request from the intent's extras.
        return new SendMessageToWX.Req(sent[0].getExtras());
    }

    @Test
    public void webPageShareReachesWeChatWithTitleDescriptionSceneAndThumb() throws Exception {
        String image = serveImage(400, 400);
        installWeChat().shareUrl("https://h5.example/p/1", "标题", "描述", image, WxShareUtil.WX_PYQ_FIG);
        SendMessageToWX.Req req = awaitRequest();
        assertEquals("https://h5.example/p/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("标题", req.message.title);
        assertEquals("描述", req.message.description);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // A 400x400 image becomes a thumbnail 80 px wide.
        assertEquals(80, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
    }

    @Test
    public void pictureShareReachesWeChatWithTheImage() throws Exception {
        String image = serveImage(200, 100);
        installWeChat().sharePic(image, WxShareUtil.WX_FIG);
        SendMessageToWX.Req req = awaitRequest();
        byte[] data = ((WXImageObject) req.message.mediaObject).imageData;
        // A 200x100 image arrives as image data and thumbnail, both 60 px wide.
        assertEquals(60, BitmapFactory.decodeByteArray(data, 0, data.length).getWidth());
        assertEquals(60, BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length).getWidth());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    }

    @Test
    public void miniProgramCardReachesWeChatWithItsPathAndTitle() throws Exception {
        String image = serveImage(100, 80);
        installWeChat().shareWxXcx(image, "pages/goods?id=7", "https://h5.example/goods/7", "好物");
        SendMessageToWX.Req req = awaitRequest();
        WXMiniProgramObject card = (WXMiniProgramObject) req.message.mediaObject;
        // The page name gains .html before its query string.
        assertEquals("pages/goods.html?id=7", card.path); // the OpenSDK names the page's .html
        assertEquals("https://h5.example/goods/7", card.webpageUrl);
        assertEquals("好物", req.message.title);
        assertNotNull(req.message.thumbData);
    }

    @Test
    public void undecodableOrUnparsablePicturesCrashNoThreadAndTheWebShareFallsBackToTheIcon() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions from background threads. The finally block restores the old
        // handler for later tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            server = new StandInServer(JsSide.PORT).start();
            String url = server.url() + "/files/" + server.file(textFile());
            WxShareUtil share = installWeChat();
            // The URL has no scheme, so it cannot be fetched, and this share must neither throw
            // nor start WeChat.
            share.shareWxXcx("http//no-scheme", "p", "https://h5.example/", "t");
            share.sharePic(url, WxShareUtil.WX_FIG);
            share.shareUrl("https://h5.example/p/2", "t", "d", url, WxShareUtil.WX_FIG);
            SendMessageToWX.Req req = awaitRequest();
            assertEquals("https://h5.example/p/2", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertNotNull(req.message.thumbData);
            // Only the picture share and the web share fetch the text file. The scheme-less URL
            // never reaches the server, so exactly two requests arrive.
            JsSide.await(() -> server.seen().size() == 2);
            // The sleep leaves time for a late crash to be recorded.
            Thread.sleep(200);
            assertEquals(Collections.emptyList(), crashes);
            // No second activity starts, so only the web share, with the icon as its thumbnail,
            // reached WeChat.
            assertNull(shadowOf(MainApplication.instance).getNextStartedActivity());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void withoutWeChatTheHintShowsAndNothingIsSent() {
        // WeChat is not installed here, and a null bitmap with scene 0 is passed.
        WxShareUtil.getInstance(MainApplication.instance).shareUrl("https://h5.example/p/1", "t", "d", (Bitmap) null, 0);
        assertTrue(ShadowToast.showedToast(MainApplication.instance.getString(R.string.module_wx_not_installed_hint)));
        assertNull(shadowOf(MainApplication.instance).getNextStartedActivity());
    }

    @Test
    public void thumbBytesOfALargeImageStayWithinTheCap() throws Exception {
        byte[] thumb = WxShareUtil.getHtmlByteArray(serveImage(1000, 700));
        assertTrue(thumb.length <= 32 * 1024);
        // The 1000x700 image meets the 32 KiB cap while keeping its width of 1000, so it is not
        // scaled down.
        assertEquals(1000, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
        // A missing file and a non-image file both give null.
        assertNull(WxShareUtil.getHtmlByteArray(server.url() + "/files/missing"));
        assertNull(WxShareUtil.getHtmlByteArray(server.url() + "/files/" + server.file(textFile())));
    }
}
