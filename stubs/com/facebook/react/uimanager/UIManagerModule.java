package com.facebook.react.uimanager;

import android.util.SparseArray;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Stand-in for React Native, whose bridge needs a native runtime that does not load here: only the
 * members that the app calls, and the host's part that builds and runs the React context.
 */
public class UIManagerModule extends ReactContextBaseJavaModule {
    private final ReactInstanceManager mReactInstanceManager;
    private final SparseArray<View> mViews = new SparseArray<>();

    public UIManagerModule(ReactApplicationContext reactContext, ReactInstanceManager reactInstanceManager) {
        super(reactContext);
        mReactInstanceManager = reactInstanceManager;
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    /** JS creates a native view of a view manager by its name. */
    @ReactMethod
    public void createView(int tag, String className) {
        ReactApplicationContext context = getReactApplicationContext();
        ThemedReactContext themedContext = new ThemedReactContext(context, context.getCurrentActivity());
        mViews.put(tag, mReactInstanceManager.createViewManager(className).createView(tag, themedContext));
    }

    public View resolveView(int tag) {
        return mViews.get(tag);
    }

    /** Hands each event to JS at once. */
    public EventDispatcher getEventDispatcher() {
        return event -> event.dispatch(getReactApplicationContext().getJSModule(RCTEventEmitter.class));
    }
}
