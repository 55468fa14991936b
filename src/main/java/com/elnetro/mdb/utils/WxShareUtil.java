/*
 * Sends web links, images and mini program cards to WeChat through MainApplication.api, and can
 * open WeChat or a mini program. Every share first calls isInstallWxApp, which shows a toast when
 * WeChat is missing. The URL-based shares start an outer thread that starts an inner thread; the
 * inner thread downloads and decodes the image, then either sends the request itself or, for mini
 * program cards, posts the bitmap to mHandler, which calls the Bitmap overload. The singleton
 * keeps the application context, the latest outer thread and mHandler, and destory clears pending
 * messages and interrupts that thread. Static helpers download bytes and compress a bitmap to JPEG
 * under a size limit.
 */
package com.elnetro.mdb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.elnetro.mdb.MainApplication;
import com.elnetro.mdb.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @description 类描述 微信 分享工具类
 */

public class WxShareUtil {
    //分享
    public final static int WX_FIG = SendMessageToWX.Req.WXSceneSession;
    /**
     * Passed straight through as req.scene: WX_FIG the chat session, WX_PYQ_FIG the timeline.
     */
    public final static int WX_PYQ_FIG = SendMessageToWX.Req.WXSceneTimeline;
    /**
     * Values of msg.what that mHandler switches on; WX_XCX_SHARE is posted after a mini program
     * image downloads, and WX_WEB_SHARE dispatches to the Bitmap overload of shareUrl.
     */
    private final static int WX_WEB_SHARE = 100;
    private final static int WX_XCX_SHARE = 101;

    /**
     * Application context from getInstance, used to load the launcher icon as the fallback thumb.
     */
    private Context mContext;
    /**
     * Holds the outer thread of the most recent URL-based share; the inner thread that downloads
     * and sends is a local variable and is not stored here.
     */
    private Thread mThread;

    private static WxShareUtil instance;

    private WxShareUtil(Context context) {
        mContext = context;
    }

    /**
     * Lazily creates the single instance from the first caller's application context; contexts
     * passed on later calls are ignored. mHandler is created during this construction, so it is
     * bound to the looper of the thread making the first call.
     */
    public static WxShareUtil getInstance(Context context) {
        if (instance == null) {
            instance = new WxShareUtil(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 是否安装微信app
     */

    private boolean isInstallWxApp() {
        // Starts true and turns false, with a toast, when the API reports WeChat missing; the
        // public callers then show a second toast in their own else branch.
        boolean isInstallWxApp = true;
        if (!MainApplication.api.isWXAppInstalled()) {
            Toast.makeText(MainApplication.instance, R.string.module_wx_not_installed_hint, Toast.LENGTH_SHORT).show();
            isInstallWxApp = false;
        }
        return isInstallWxApp;
    }

    public void destory() {
        // Drops every pending message, so a mini program share whose image has finished
        // downloading is not delivered after this call.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    /**
     * Synchronous web page share; it is also the target of WX_WEB_SHARE in mHandler.
     */
    public void shareUrl(String shareUrl, String shareTitle, String shareContent, Bitmap shareImage, int scene) {

        if (isInstallWxApp()) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = shareUrl;

            WXMediaMessage mediaMessage = new WXMediaMessage();
            mediaMessage.mediaObject = webpageObject;
            mediaMessage.title = shareTitle;
            mediaMessage.description = shareContent;

            BitmapDrawable bmpDraw = (BitmapDrawable) mContext.getResources().getDrawable(R.mipmap.ic_launcher);
            // The caller's image is squeezed to 60x60 whatever its aspect ratio, e.g. 300x150
            // becomes 60x60; without an image the launcher icon's bitmap is the thumb.
            if (shareImage != null) {
                mediaMessage.setThumbImage(Bitmap.createScaledBitmap(shareImage, 60, 60, true));
            } else {
                mediaMessage.setThumbImage(bmpDraw.getBitmap());
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = mediaMessage;
            req.scene = scene;
            MainApplication.api.sendReq(req);
        } else {
            Toast.makeText(MainApplication.instance, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Returns at once: the inner thread downloads shareImageUrl, scales it and sends the request
     * from that background thread.
     */
    public void shareUrl(String shareUrl, String shareTitle, String shareContent, String shareImageUrl, int scene) {
        if (isInstallWxApp()) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                URL myFileUrl = null;
                                try {
                                    // Any value without "http" in it, such as null, "" or
                                    // "img/a.png", is replaced by the default share icon URL.
                                    if (!TextUtils.isEmpty(shareImageUrl) && shareImageUrl.contains("http")) {
                                        myFileUrl = new URL(shareImageUrl);
                                    } else {
                                        myFileUrl = new URL("https://static.example/app_version/share_default_icon.png");
                                    }
                                } catch (MalformedURLException e) {
                                    // A malformed URL leaves myFileUrl null, and the next block
                                    // replaces it with the default icon.
                                    e.printStackTrace();
                                }
                                try {
                                    //防止callback中传输的url为空
                                    if (myFileUrl == null) {
                                        myFileUrl = new URL("https://static.example/app_version/share_default_icon.png");
                                    }
                                    //防止二次异常
                                    if (myFileUrl == null) {
                                        return;
                                    }
                                    // A network failure in connect or getInputStream throws
                                    // IOException, which ends this share with only a stack trace.
                                    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                                    conn.setDoInput(true);
                                    conn.connect();
                                    InputStream is = conn.getInputStream();
                                    // Each share thread keeps its own bitmap, so two shares never
                                    // send or recycle each other's image.
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    Matrix matrix = new Matrix();
                                    // Scale chosen by height alone: above 600 px to 10%, 301 to
                                    // 600 px to 20%, otherwise 30%; e.g. 1200x800 becomes 120x80.
                                    if (bitmap != null && bitmap.getHeight() > 600) {
                                        matrix.setScale(0.1f, 0.1f);
                                    } else if (bitmap != null && bitmap.getHeight() > 300) {
                                        matrix.setScale(0.2f, 0.2f);
                                    } else {
                                        matrix.setScale(0.3f, 0.3f);
                                    }
                                    // An image that does not decode is not scaled; the share
                                    // then takes the launcher icon as its thumb.
                                    if (bitmap != null) {
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                                bitmap.getHeight(), matrix, true);
                                    }
                                    is.close();

                                    WXWebpageObject webpageObject = new WXWebpageObject();
                                    webpageObject.webpageUrl = shareUrl;

                                    WXMediaMessage mediaMessage = new WXMediaMessage();
                                    mediaMessage.mediaObject = webpageObject;
                                    mediaMessage.title = shareTitle;
                                    mediaMessage.description = shareContent;

                                    // Both sides must be below 220 after scaling. Width plays no
                                    // part in the scale choice, so a 2000x300 image gets 0.3,
                                    // becomes 600x90 and falls back to the launcher icon.
                                    if (bitmap != null && bitmap.getHeight() < 220 && bitmap.getWidth() < 220) {
                                        mediaMessage.setThumbImage(bitmap);

                                    } else {
                                        BitmapDrawable bmpDraw = (BitmapDrawable) mContext.getResources().getDrawable(R.mipmap.ic_launcher);
                                        mediaMessage.setThumbImage(bmpDraw.getBitmap());
                                    }

                                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                                    req.transaction = String.valueOf(System.currentTimeMillis());
                                    req.message = mediaMessage;
                                    req.scene = scene;
                                    // Sent from the inner worker thread, not from the caller's
                                    // thread.
                                    MainApplication.api.sendReq(req);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mThread.start();
        } else {
            Toast.makeText(MainApplication.instance, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads like the URL form of shareUrl, then sends the scaled picture as a WXImageObject,
     * with the same bitmap as the thumb and empty title and description, through share.
     */
    public void sharePic(String shareUrl, int scene) {
        if (isInstallWxApp()) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                URL myFileUrl = null;
                                try {
                                    if (!TextUtils.isEmpty(shareUrl) && shareUrl.contains("http")) {
                                        myFileUrl = new URL(shareUrl);
                                    } else {
                                        myFileUrl = new URL("https://static.example/app_version/share_default_icon.png");
                                    }
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    //防止callback中传输的url为空
                                    if (myFileUrl == null) {
                                        myFileUrl = new URL("https://static.example/app_version/share_default_icon.png");
                                    }
                                    //防止二次异常
                                    if (myFileUrl == null) {
                                        return;
                                    }
                                    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                                    conn.setDoInput(true);
                                    conn.connect();
                                    InputStream is = conn.getInputStream();
                                    // Each share thread keeps its own bitmap, so two shares never
                                    // send or recycle each other's image.
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    Matrix matrix = new Matrix();
                                    // Same height bands as the web share; e.g. 400x400 is scaled
                                    // by 0.2 to 80x80.
                                    if (bitmap != null && bitmap.getHeight() > 600) {
                                        matrix.setScale(0.1f, 0.1f);
                                    } else if (bitmap != null && bitmap.getHeight() > 300) {
                                        matrix.setScale(0.2f, 0.2f);
                                    } else {
                                        matrix.setScale(0.3f, 0.3f);
                                    }
                                    // A picture that does not decode sends nothing, as a null
                                    // Bitmap does.
                                    if (bitmap == null) {
                                        is.close();
                                        return;
                                    }
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                            bitmap.getHeight(), matrix, true);
                                    is.close();

                                    // The image object is built from the scaled bitmap, not from
                                    // the downloaded one.
                                    WXImageObject imgObj = new WXImageObject(bitmap);
                                    // The scaled bitmap is also the thumb, so it is recycled only
                                    // after the share.
                                    share(imgObj, bitmap, scene);
                                    bitmap.recycle();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mThread.start();
        } else {
            Toast.makeText(MainApplication.instance, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    public void sharePic(Bitmap bitmap, int scene) {
        if (isInstallWxApp()) {
            // A null bitmap sends nothing and shows no toast. When WeChat is missing, only
            // isInstallWxApp's toast appears, because this overload has no else branch.
            if (bitmap != null) {
                WXImageObject imgObj = new WXImageObject(bitmap);
                bitmap.recycle();
                share(imgObj, bitmap, scene);
            }
        }
    }

    /**
     * Short form that passes "" as both title and description.
     */
    private void share(WXMediaMessage.IMediaObject object, Bitmap bmp, int wxType) {
        share(object, "", bmp, "", wxType);
    }

    /**
     * A null title or content leaves that message field as WXMediaMessage set it, and a null bmp
     * leaves the message without a thumb.
     */
    private void share(WXMediaMessage.IMediaObject object, String title, Bitmap bmp, String content, int wxType) {
        WXMediaMessage msg = new WXMediaMessage(object);
        if (title != null) {
            msg.title = title;
        }
        if (content != null) {
            msg.description = content;
        }
        if (bmp != null) {
            msg.setThumbImage(bmp);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = wxType;
        MainApplication.api.sendReq(req);
    }

    /**
     * Bundle keys shared by the shareWxXcx download thread and mHandler. SHARE_IMAGEURL carries
     * the decoded Bitmap as a Parcelable, not a URL; SHARE_CONTENT and SHARE_SCENE are read for
     * WX_WEB_SHARE.
     */
    private static final String SHARE_URL = "shareUrl";
    private static final String SHARE_TITLE = "shareTitle";
    private static final String SHARE_CONTENT = "shareContent";
    private static final String SHARE_IMAGEURL = "shareImageUrl";
    private static final String SHARE_SCENE = "scene";
    private static final String SHARE_XCX_PATH = "path";

    //分享微信小程序
    public void shareWxXcx(Bitmap shareImage, String shareUrl, String path, String shareTitle) {
        // Synchronous mini program card share. As the target of WX_XCX_SHARE, it scales the
        // downloaded image here, on mHandler's thread.
        if (isInstallWxApp()) {
            WXMiniProgramObject miniProgramObject = new WXMiniProgramObject();
            //兼容低版本的网页链接
            miniProgramObject.webpageUrl = shareUrl.isEmpty() ? "https://h5.example/" : shareUrl;
            //小程序原始id
            miniProgramObject.userName = "YOUR_MINI_PROGRAM_ID";
            //正式版:0，测试版:1，体验版:2
            miniProgramObject.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
            //小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"。
            miniProgramObject.path = path;
            WXMediaMessage mediaMessage = new WXMediaMessage(miniProgramObject);
            //小程序消息title
            mediaMessage.title = shareTitle;
            BitmapDrawable bmpDraw = (BitmapDrawable) mContext.getResources().getDrawable(R.mipmap.ic_launcher);
            if (shareImage != null) {
                // The thumb is forced to 500x400, so a 100x100 image is stretched to that size.
                mediaMessage.setThumbImage(Bitmap.createScaledBitmap(shareImage, 500, 400, true));
            } else {
                mediaMessage.setThumbImage(bmpDraw.getBitmap());
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            //小程序 为空
            req.transaction = "";
            // Mini program cards always go to the chat session, whatever scene other shares use.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            req.message = mediaMessage;
            MainApplication.api.sendReq(req);
        } else {
            Toast.makeText(MainApplication.instance, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parameters come in the order (pic, path, shareUrl, shareTitle), unlike the Bitmap overload's
     * (image, shareUrl, path, title); the Bundle keys pair them up again when mHandler calls back.
     */
    public void shareWxXcx(String pic, String path, String shareUrl, String shareTitle) {
        if (isInstallWxApp()) {
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                URL myFileUrl = null;
                                try {
                                    if (!TextUtils.isEmpty(pic) && pic.contains("http")) {
                                        myFileUrl = new URL(pic);
                                    } else {
                                        myFileUrl = new URL("https://static.example/app_version/share_default_icon.png");
                                    }
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    //防止callback中传输的url为空
                                    if (myFileUrl == null) {
                                        myFileUrl = new URL("https://static.example/app_version/share_default_icon.png");
                                    }
                                    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                                    conn.setDoInput(true);
                                    conn.connect();
                                    InputStream is = conn.getInputStream();
                                    // Unlike the other downloads, this bitmap is passed on
                                    // unscaled, and the Bitmap overload resizes it.
                                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                                    is.close();
                                    // A failed decode posts no message, so nothing is shared.
                                    if (bitmap != null) {
                                        Bundle b = new Bundle();
                                        b.putString(SHARE_URL, shareUrl);
                                        b.putString(SHARE_TITLE, shareTitle);
                                        b.putString(SHARE_XCX_PATH, path);
                                        b.putParcelable(SHARE_IMAGEURL, bitmap);
                                        Message msg = mHandler.obtainMessage();
                                        msg.setData(b);
                                        msg.what = WX_XCX_SHARE;
                                        // Posting to mHandler moves the send from the worker
                                        // thread onto the handler's looper thread.
                                        mHandler.sendMessage(msg);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mThread.start();
        } else {
            Toast.makeText(MainApplication.instance, "用户未安装微信", Toast.LENGTH_SHORT).show();
        }
    }

    //消息处理
    private Handler mHandler = new Handler() {

        // Runs on the looper mHandler was bound to. It rebuilds the share arguments from the
        // Bundle by key and calls the synchronous overloads.
        @Override
        public void handleMessage(Message aMessage) {
            Bundle b = aMessage.getData();
            switch (aMessage.what) {
                case WX_WEB_SHARE:
                    // Bundle.getInt gives 0 when SHARE_SCENE is absent.
                    shareUrl(b.getString(SHARE_URL), b.getString(SHARE_TITLE), b.getString(SHARE_CONTENT), (Bitmap) b.getParcelable(SHARE_IMAGEURL), b.getInt(SHARE_SCENE));
                    break;
                case WX_XCX_SHARE:
                    shareWxXcx((Bitmap) b.getParcelable(SHARE_IMAGEURL), b.getString(SHARE_URL), b.getString(SHARE_XCX_PATH), b.getString(SHARE_TITLE));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 根据path跳转到微信小程序
     *
     * @param path
     */
    private void toWxSmallProgram(String path) {
        // api is checked first because isInstallWxApp dereferences MainApplication.api.
        if (MainApplication.api == null
                || !isInstallWxApp()) {
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //待打开小程序的原始id
        req.userName = "YOUR_MINI_PROGRAM_ID";
        //待打开小程序的页面路径（带参数），不填默认拉起小程序首页
        req.path = path;
        //可选打开开发版，体验版和正式版，默认0，正式版为0，测试版为1，体验版为2
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        MainApplication.api.sendReq(req);
    }

    /**
     * Launches the mini program with an empty path.
     */
    public void toWxXCX() {
        toWxSmallProgram("");
    }

    /**
     * 跳转到微信
     */
    public void toWx(Activity activity) {
        // Starts WeChat's launcher activity, looked up through the package manager by its package
        // name, from the given activity; nothing is launched when isInstallWxApp fails.
        if (isInstallWxApp()) {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            activity.startActivity(intent);
        }
    }

    /**
     * Downloads url, decodes it and returns it as JPEG bytes sized by compressByQuality with a 32
     * KB limit, or null when the download or decode fails.
     */
    public static byte[] getHtmlByteArray(final String url) {
        URL htmlUrl = null;
        InputStream inStream = null;
        try {
            htmlUrl = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) htmlUrl.openConnection();
            // A non-200 response leaves inStream null. inputStreamToByte then catches the
            // NullPointerException and returns null, so this method returns null as well.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                inStream = connection.getInputStream();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        byte[] data = inputStreamToByte(inStream);
        // A failed request, or bytes that are no image, give no thumb.
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return null;
        }
        // 32 * 1024 = 32768 bytes. recycle is true, so the decoded bitmap is recycled after
        // compression.
        return compressByQuality(bitmap, 32 * 1024, true);
    }

    /**
     * Copies one byte per read call until read returns -1. Any exception, including one from a
     * null stream, yields null. The stream is not closed here.
     */
    public static byte[] inputStreamToByte(InputStream is) {
        try {
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while ((ch = is.read()) != -1) {
                bytestream.write(ch);
            }
            byte imgdata[] = bytestream.toByteArray();
            bytestream.close();
            return imgdata;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns JPEG bytes at quality 100 if they fit maxByteSize. If even quality 0 is not smaller
     * than the limit, it returns the quality 0 bytes, which exceed it. Otherwise it returns a
     * quality found by binary search over 0 to 100.
     */
    public static byte[] compressByQuality(Bitmap image, long maxByteSize,
                                           boolean recycle) {
        byte[] bytes;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, out);
        if (out.size() <= maxByteSize) {
            bytes = out.toByteArray();
        } else {
            // reset ByteArrayOutputStream
            out.reset();

            // Quality 0 gives the smallest JPEG, so it decides whether any quality can fit.
            image.compress(Bitmap.CompressFormat.JPEG, 0, out);
            if (out.size() < maxByteSize) {
                // binary search for a JPEG quality that fits maxByteSize
                int start = 0;
                int end = 100;
                int mid = 0;
                // Trace if qualities up to 40 fit: probe 50 is too big (end 49), 24 fits (start
                // 25), 37 fits (start 38), 43 is too big (end 42), 40 fits (start 41), 41 is too
                // big (end 40), and the loop stops.
                while (start < end) {
                    mid = (start + end) / 2;
                    out.reset();
                    image.compress(Bitmap.CompressFormat.JPEG, mid, out);

                    long len = out.size();
                    // An exact match breaks out with that output. Since mid never exceeds end, end
                    // cannot equal mid - 1 then, so the recompression below is skipped.
                    if (len == maxByteSize) {
                        break;
                    } else if (len > maxByteSize) {
                        end = mid - 1;
                    } else {
                        start = mid + 1;
                    }
                }

                // If the last probe was too large, recompress at start - 1, the last quality found
                // to fit (0 when start is 0); otherwise the last probe's bytes are kept.
                if (end == mid - 1) {
                    out.reset();
                    image.compress(Bitmap.CompressFormat.JPEG, Math.max(start - 1, 0), out);
                }
                // In the trace above, end equals mid - 1, so quality 40 is recompressed. If
                // qualities up to 42 fit, the search ends right after probe 41 fits, and those
                // bytes are kept.
                bytes = out.toByteArray();
            } else {
                bytes = out.toByteArray();
            }
        }
        // With recycle set, the caller's bitmap is recycled once the bytes are taken, and it must
        // not be drawn afterwards.
        if (recycle && !image.isRecycled()) {
            image.recycle();
        }
        return bytes;
    }
}
