/*
 * Requests runtime permissions and reports the result through OnPermissionListener. On API 22 or
 * lower, where permissions are granted at install time, it calls onPermissionGranted at once;
 * otherwise it hands the request to RequestPermissionsHelpActivity.
 */
package com.elnetro.mdb.rn;

import android.content.Context;
import android.os.Build;

/**
 * <p>权限申请工具类</p>
 */
public class AppPermissionUtil {
    public static void requestPermissions(Context context, String[] permissions, OnPermissionListener
            listener) {
        // Only context and listener are checked; a null permissions array is passed on unchanged.
        if (context == null || listener == null) {
            throw new NullPointerException("context参数为空，或者listener参数为空");
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            listener.onPermissionGranted();
        } else {
            RequestPermissionsHelpActivity.start(context, permissions, listener);
        }
    }

    /**
     * 定义一个权限请求回调接口
     */
    public interface OnPermissionListener {
        void onPermissionGranted();
        void onPermissionDenied();
    }
}
