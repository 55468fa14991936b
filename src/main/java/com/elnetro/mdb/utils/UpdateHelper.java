/*
 * Update flow with two steps. checkVersion posts the tokens and the current version name to the
 * check endpoint and, when the answer asks for an update, opens UpdateDownloadDialog on the front
 * activity. The dialog then calls downloadApk, which streams the APK into the download directory
 * and reports start, progress, completion or error to the DownloadListener. Both calls run on
 * RxJava's io scheduler, so their results arrive off the main thread and receivers must switch to
 * the UI thread themselves.
 */
package com.elnetro.mdb.utils;

import android.app.Activity;
import android.util.Log;

import com.elnetro.mdb.MainApplication;
import com.elnetro.mdb.api.ApiService;
import com.elnetro.mdb.api.config.HttpConfig;
import com.elnetro.mdb.constant.AppConstant;
import com.elnetro.mdb.download.DownloadListener;
import com.elnetro.mdb.model.CheckVersionEntity;
import com.elnetro.mdb.view.UpdateDownloadDialog;

import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Checks the app version against the update server and downloads the new APK.
 */
public class UpdateHelper {

    private static final String TAG = "UpdateHelper";
    private static UpdateHelper instance;

    public static synchronized UpdateHelper getInstance() {
        if (instance == null) {
            instance = new UpdateHelper();
        }
        return instance;
    }

    /**
     * Built on every call, because the modules set HttpConfig.BASE_URL_CHECK before each check.
     */
    private ApiService createService() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(HttpConfig.HTTP_TIME, TimeUnit.SECONDS)
                .connectTimeout(HttpConfig.HTTP_TIME, TimeUnit.SECONDS)
                .build();
        String url = HttpConfig.BASE_URL_CHECK;
        // Retrofit requires the base URL to end with "/".
        if (!url.endsWith("/")) {
            url += "/";
        }
        return new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    /**
     * 检查版本: a newer version shows the download dialog over the current activity; a forced update,
     * asked for here or by the server, cannot be dismissed.
     */
    public void checkVersion(boolean forceUpdate, String accessToken, String token) {
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("token", token);
        map.put("version", AppUtility.getVersionName());
        createService().checkVersion(map)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    CheckVersionEntity entity = response.getData();
                    Log.d(TAG, "checkVersion: " + entity);
                    Activity activity = MainApplication.instance.getCurrentActivity();
                    // Missing data, no update needed or no front activity all end quietly, so an
                    // up-to-date app shows nothing. Errors are only logged.
                    if (entity != null && entity.needUpdate && activity != null) {
                        activity.runOnUiThread(() -> new UpdateDownloadDialog(activity, entity,
                                forceUpdate || entity.forceUpdate).show());
                    }
                }, e -> Log.d(TAG, "checkVersion failed: " + e));
    }

    /**
     * 下载APK: what is already on disk is kept and the rest asked for with RANGE.
     */
    public void downloadApk(String url, DownloadListener listener) {
        File dir = new File(AppConstant.APP_ROOT_PATH + AppConstant.DOWNLOAD_DIR);
        dir.mkdirs();
        // The file is named after the last URL segment, so the same URL resumes into the same file
        // and ApkFileProvider can find it by that name.
        File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
        // This is zero when the file is absent, which makes the header bytes=0- and asks for the
        // whole file.
        long start = file.length();
        createService().downloadFile("bytes=" + start + "-", url)
                .subscribeOn(Schedulers.io())
                .subscribe(body -> {
                    // The body holds only the remainder, so the offset is added back. With 40,000
                    // bytes on disk and a 60,000-byte body the total is 100,000; after the first
                    // 8,192-byte read, done is 48,192, which is reported as 48.
                    long total = start + body.contentLength();
                    listener.onDownloadStart((int) total);
                    // Append mode puts the new bytes after those already kept. Both streams close
                    // before onCompleted, so the file is complete when the listener sees it.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, true)) {
                        byte[] buffer = new byte[8192];
                        long done = start;
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            out.write(buffer, 0, read);
                            done += read;
                            // Multiplying before dividing keeps the long math precise; the result
                            // is a whole percent, from the start offset up to 100.
                            listener.onProgress((int) (done * 100 / total));
                        }
                    }
                    listener.onCompleted(file);
                }, e -> {
                    // 416: nothing is left past what is on disk, so the file is already whole.
                    if (e instanceof HttpException && ((HttpException) e).code() == 416) {
                        listener.onCompleted(file);
                    } else {
                        listener.onError(String.valueOf(e.getMessage()));
                    }
                });
    }
}
