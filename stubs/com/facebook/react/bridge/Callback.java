package com.facebook.react.bridge;

/**
 * Stand-in for React Native, whose bridge needs a native runtime that does not load here: only the
 * members that the app calls, and the host's part that builds and runs the React context.
 */
public interface Callback {
    void invoke(Object... args);
}
