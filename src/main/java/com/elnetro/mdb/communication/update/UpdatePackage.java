package com.elnetro.mdb.communication.update;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers UpdateModule with React Native; it provides no view managers.
 */
public class UpdatePackage implements ReactPackage {
    public static List<NativeModule> list = new ArrayList<>();

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The list is static and shared, so a rebuilt React instance first drops the module of
        // the one before.
        list.clear();
        list.add(new UpdateModule(reactContext));
        return list;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
