package com.facebook.react;

import android.app.Application;

import java.util.List;

/**
 * Stand-in for React Native, whose bridge needs a native runtime that does not load here: only the
 * members that the app calls, and the host's part that builds and runs the React context.
 */
public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactInstanceManager mReactInstanceManager;

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    /** Built on first use, from the packages and the JS bundle file that the app gives. */
    public synchronized ReactInstanceManager getReactInstanceManager() {
        if (mReactInstanceManager == null) {
            mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages(), getJSBundleFile());
        }
        return mReactInstanceManager;
    }

    /** Drops the instance, so that the next one reads the packages and the bundle file again. */
    public synchronized void clear() {
        mReactInstanceManager = null;
    }

    protected abstract List<ReactPackage> getPackages();

    /** A file to load the JS bundle from; null loads the bundle in the assets. */
    protected String getJSBundleFile() {
        return null;
    }
}
