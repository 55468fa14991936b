/*
 * Writes error-level log lines under one fixed tag, gated by a constant switch.
 */
package com.soldavan.rnhotsdk

import android.util.Log

class LogUtils {

    companion object {
        private val isPrint  = true
        private val TAG      = "rn_hotsdk"
        fun e(error: String) {
            if (isPrint){
                Log.e(TAG, error)
            }
        }
    }
}
