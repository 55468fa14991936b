/*
 * When React Native builds its instance it calls createNativeModules and gets a new
 * CheckUpdateModule tied to that context. MainApplication's host lists this package second among
 * its four, and AppStartTest finds the module under the name CheckUpdateModule.
 */
package com.elnetro.mdb.checkUpdate;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers CheckUpdateModule with React Native; it provides no view managers.
 */
public class CheckUpdatePackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new CheckUpdateModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
