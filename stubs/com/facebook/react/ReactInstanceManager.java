package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for React Native, whose bridge needs a native runtime that does not load here: only the
 * members that the app calls, and the host's part that builds and runs the React context.
 */
public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private final String mJSBundleFile;
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
    private ReactApplicationContext mCurrentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages, String jsBundleFile) {
        mApplication = application;
        mPackages = packages;
        mJSBundleFile = jsBundleFile;
    }

    /** The bundle file this instance loads (the stand-in runs no JS); null for the assets' bundle. */
    public String getJSBundleFile() {
        return mJSBundleFile;
    }

    /** Builds the React context from the packages; the stand-in does it at once, on this thread. */
    public void createReactContextInBackground() {
        ReactApplicationContext context = new ReactApplicationContext(mApplication);
        context.registerNativeModule(new UIManagerModule(context, this));
        for (ReactPackage reactPackage : mPackages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.registerNativeModule(module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(context)) {
                mViewManagers.put(viewManager.getName(), viewManager);
            }
        }
        mCurrentReactContext = context;
    }

    public ReactContext getCurrentReactContext() {
        return mCurrentReactContext;
    }

    public List<String> getViewManagerNames() {
        return new ArrayList<>(mViewManagers.keySet());
    }

    public ViewManager createViewManager(String viewManagerName) {
        return mViewManagers.get(viewManagerName);
    }

    public void onHostResume(Activity activity) {
        mCurrentReactContext.onHostResume(activity);
    }

    public void onHostPause(Activity activity) {
        mCurrentReactContext.onHostPause();
    }

    public void onHostDestroy(Activity activity) {
        mCurrentReactContext.onHostDestroy();
    }
}
