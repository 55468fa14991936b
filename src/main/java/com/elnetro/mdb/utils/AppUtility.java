/*
 * Static helpers that read the installed package's version and turn network exceptions into user
 * messages. All of them go through MainApplication.instance, so they work only after the
 * application's onCreate has run.
 */
package com.elnetro.mdb.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elnetro.mdb.MainApplication;
import com.elnetro.mdb.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

public class AppUtility {

    private static PackageInfo getPackageInfo() {
        try {
            return MainApplication.instance.getPackageManager()
                    .getPackageInfo(MainApplication.instance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed while it runs, so a failed lookup is
            // treated as a broken state rather than a case to handle.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 获取版本名
     */
    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * 获取版本号
     */
    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    /**
     * 网络错误提示
     */
    public static String getHttpError(Throwable e) {
        // A string resource id chosen by exception type; anything unmatched, such as a plain
        // IOException, gets the generic text.
        int message;
        if (e instanceof ConnectException) {
            message = R.string.http_error_connect;
        } else if (e instanceof SocketTimeoutException || e instanceof TimeoutException) {
            message = R.string.http_error_timeout;
        } else if (e instanceof UnknownHostException) {
            message = R.string.http_error_unknown_host;
        } else {
            message = R.string.http_error_other;
        }
        return MainApplication.instance.getString(message);
    }
}
