package com.elnetro.mdb;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {

    /**
     * The name of the component that the JS side registers.
     */
    @Override
    protected String getMainComponentName() {
        return "mdb";
    }
}
