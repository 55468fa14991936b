/*
 * Hands React Native one ScanDeviceManager module and two view managers, ScanBigViewManager then
 * ScanContinuousViewManager. AppStartTest expects the view names back as ScanBigView and
 * ScanContinuousView, in that order, and finds the module under ScanDeviceManager.
 */
package com.elnetro.mdb.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the PDA scanner module and the two QR scan views with React Native.
 */
public class ScanPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new ScanDeviceManager(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new ScanBigViewManager(), new ScanContinuousViewManager());
    }
}
