/*
 * Bridges a permission request from any Context to a callback. start stores the listener in a
 * static field and launches this activity with the permission names, onCreate asks the system for
 * them, and the result reaches the listener once before the activity finishes. Because the
 * listener is static, only one request can be pending; calling start again before the result
 * replaces the earlier listener.
 */
package com.elnetro.mdb.rn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * <p>申请权限的透明页面: requests the permissions, tells the listener, then finishes.</p>
 */
public class RequestPermissionsHelpActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 1;
    private static AppPermissionUtil.OnPermissionListener sListener;

    public static void start(Context context, String[] permissions, AppPermissionUtil.OnPermissionListener listener) {
        sListener = listener;
        Intent intent = new Intent(context, RequestPermissionsHelpActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result means the request was cancelled, so it counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // Every entry must be granted: results of granted then denied give true & false, so
            // the listener hears denied.
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (sListener != null) {
            if (granted) {
                sListener.onPermissionGranted();
            } else {
                sListener.onPermissionDenied();
            }
            // Cleared so that a later result without a new start calls nobody.
            sListener = null;
        }
        finish();
    }
}
