/*
 * Each call to createNativeModules builds one GeetestModule tied to the given context, and the
 * package adds no native views. It is third in MainApplication's list, and the tests reach the
 * module under the JS name GT3GeetestUtils through its init and startVerity methods.
 */
package com.elnetro.mdb.communication.geetest;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers GeetestModule, whose constructor is package-private, with React Native.
 */
public class GeetestPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new GeetestModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
