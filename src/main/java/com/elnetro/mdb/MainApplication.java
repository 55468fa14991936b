/*
 * Application entry point for the React Native app. It holds the one ReactNativeHost, which lists
 * the native packages and picks the JS bundle. On creation it publishes itself in the static
 * instance, registers the WeChat API and starts RNHotKit with a listener that toasts the
 * hot-update outcome. Other code reaches the app through instance, so that code only works after
 * onCreate has run. getCurrentActivity reads the front activity back out of the host's React
 * context.
 */
package com.elnetro.mdb;

import android.app.Activity;
import android.app.Application;

import com.elnetro.mdb.checkUpdate.CheckUpdatePackage;
import com.elnetro.mdb.communication.geetest.GeetestPackage;
import com.elnetro.mdb.communication.update.UpdatePackage;
import com.elnetro.mdb.constant.AppConstant;
import com.elnetro.mdb.rn.ScanPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.soldavan.rnhotsdk.RNHotKit;
import com.soldavan.rnhotsdk.UnZipFileListener;
import com.soldavan.rnhotsdk.utils.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    public static MainApplication instance;

    /**
     * 微信 api
     */
    public static IWXAPI api;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            // Each package's modules and view managers become reachable from JS under their
            // registered names; AppStartTest looks up a module from each of these four packages by
            // name.
            return Arrays.asList(
                    new UpdatePackage(),
                    new CheckUpdatePackage(),
                    new GeetestPackage(),
                    new ScanPackage());
        }

        @Override
        protected String getJSBundleFile() {
            // The bundle that RNHotKit downloaded, once there is one; else the bundle in the assets.
            File bundle = RNHotKit.INSTANCE.getJsBundleFile();
            return bundle.exists() ? bundle.getAbsolutePath() : super.getJSBundleFile();
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the toast callbacks below and helpers such as AppUtility and
        // UpdateHelper read the app through this field.
        instance = this;
        // WeChat's signature is not checked, so that any installed WeChat takes the requests.
        api = WXAPIFactory.createWXAPI(this, AppConstant.WX_APP_ID, false);
        api.registerApp(AppConstant.WX_APP_ID);
        // RNHotKit keeps this listener. Both callbacks toast through instance, and the failure
        // text is followed by the SDK's message.
        RNHotKit.INSTANCE.init(this).setListener(new UnZipFileListener() {
            @Override
            public void onCompleted() {
                ToastUtil.Companion.showToast(instance, getString(R.string.hot_update_success));
            }

            @Override
            public void onError(String msg) {
                ToastUtil.Companion.showToast(instance, getString(R.string.hot_update_failed) + msg);
            }
        });
    }

    /**
     * The React Native activity in front, or null before it starts.
     */
    public Activity getCurrentActivity() {
        // UpdateHelper checks for the null this gives before the React context exists, and then
        // shows no dialog.
        ReactContext reactContext = mReactNativeHost.getReactInstanceManager().getCurrentReactContext();
        return reactContext == null ? null : reactContext.getCurrentActivity();
    }
}
