package com.facebook.react.uimanager;

import android.view.View;

/**
 * Stand-in for React Native, whose bridge needs a native runtime that does not load here: only the
 * members that the app calls, and the host's part that builds and runs the React context.
 */
public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {
}
