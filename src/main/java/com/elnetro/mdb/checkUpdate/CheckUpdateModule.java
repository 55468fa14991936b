/*
 * React Native module that exposes two update checks to JavaScript. The app check points
 * HttpConfig.BASE_URL_CHECK at the release endpoint and then asks UpdateHelper to check with fixed
 * arguments. The hot-update check hands off to RNHotKit. The constructor stores the React context
 * in UpdateDownloadDialog for later use.
 */
package com.elnetro.mdb.checkUpdate;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.elnetro.mdb.api.config.HttpConfig;
import com.elnetro.mdb.utils.UpdateHelper;
import com.elnetro.mdb.view.UpdateDownloadDialog;
import com.soldavan.rnhotsdk.RNHotKit;

public class CheckUpdateModule extends ReactContextBaseJavaModule {


    private static final String TAG = "CheckUpdateModule";

    public CheckUpdateModule(ReactApplicationContext myReactContext) {
        super(myReactContext);
        UpdateDownloadDialog.myReactContext = myReactContext;
    }

    @ReactMethod
    public void checkAppUpdate() {
        HttpConfig.BASE_URL_CHECK = "https://release.shop.example/app/update";
        UpdateHelper.getInstance().checkVersion(
                false,
                "C500100",
                "164");
    }

    @ReactMethod
    public void checkRnUpdate() {
        RNHotKit.INSTANCE.startCheck("");
    }

    @Override
    public String getName() {
        // JavaScript looks the module up by this name.
        return CheckUpdateModule.TAG;
    }
}
