/*
 * Exposes app-maintenance calls to the React Native JavaScript side: an app version check, reading
 * the version name, opening the phone dialer and starting a JS bundle hot-update check. The
 * methods share no state with each other. update writes its base URL into the static
 * HttpConfig.BASE_URL_CHECK before delegating, so any later reader of that field sees the most
 * recent value.
 */
package com.elnetro.mdb.communication.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.elnetro.mdb.MainApplication;
import com.elnetro.mdb.api.config.HttpConfig;
import com.elnetro.mdb.utils.AppUtility;
import com.elnetro.mdb.utils.UpdateHelper;
import com.soldavan.rnhotsdk.LogUtils;
import com.soldavan.rnhotsdk.RNHotKit;

public class UpdateModule extends ReactContextBaseJavaModule {

    private static final String TAG = "UpdateModule";
    private Context reactContext;


    public UpdateModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name, so changing TAG changes the name scripts
        // must use.
        return TAG;
    }

    @Override
    public boolean canOverrideExistingModule() {
        // Returning true lets this module replace an already registered module with the same name
        // instead of failing registration.
        return true;
    }


    /**
     * 检查APP版本更新
     */
    @ReactMethod
    public void update(boolean forceUpdate, String accessToken, String token, String baseUrl) {
        HttpConfig.BASE_URL_CHECK = baseUrl;
        Log.d(TAG, "loginSuccess: ");
        UpdateHelper.getInstance().checkVersion(forceUpdate, accessToken, token);
    }

    /**
     * get appVersion
     */
    @ReactMethod
    public void getAppVersion(final Callback callback) {
        // The version name is read on a new thread, and the callback is invoked exactly once with
        // it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String appVersion = AppUtility.getVersionName();
                callback.invoke(appVersion);
            }
        }).start();
    }

    /**
     * 拨打电话
     */
    @ReactMethod
    public void callPhone(String phone) {
        Log.d(TAG, "phone: " + phone);
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // The activity is started from the application object rather than an Activity, which
        // requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.instance.startActivity(intent);
    }

    /**
     * js bundle更新
     */
    @ReactMethod
    public void jsBundleUpdate(String jsVersion, String env) {

        // jsVersion is only null-checked here; only env is passed on to the check.
        if (jsVersion != null && env != null) {
            RNHotKit.INSTANCE.startCheck(env);
        } else {
            LogUtils.Companion.e("error: jsVersion:" + jsVersion + " env:" + env);
        }


    }


}
