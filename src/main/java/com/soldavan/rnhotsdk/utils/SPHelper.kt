/*
 * Keeps two version strings, a version name and a local JS version, in one private
 * SharedPreferences file; each write uses apply, which updates memory at once and saves to disk in
 * the background.
 */
package com.soldavan.rnhotsdk.utils

import android.content.Context

class SPHelper {
    companion object {
        private val RN_HOTUPDATE_SP = "RN_HOTUPDATE_SP"
        private val versionNameKey = "VERSION_NAME"
        private val localJsVersion = "LOCAL_JS_VERSION"

        fun writeVersionName(context: Context, versionN: String) {
            context.getSharedPreferences(RN_HOTUPDATE_SP, Context.MODE_PRIVATE).edit().putString(versionNameKey,versionN).apply();
        }

        fun readVersionName(context:Context):String?{
            return context.getSharedPreferences(RN_HOTUPDATE_SP, Context.MODE_PRIVATE).getString(versionNameKey,"");
        }

        fun writeJsVersionName(context: Context, versionN: String) {
            context.getSharedPreferences(RN_HOTUPDATE_SP, Context.MODE_PRIVATE).edit().putString(localJsVersion,versionN).apply();
        }

        fun readJsVersionName(context:Context):String{
            // When nothing was stored the JS version reads as 2.4.0, whereas readVersionName falls
            // back to an empty string.
            return context.getSharedPreferences(RN_HOTUPDATE_SP, Context.MODE_PRIVATE).getString(localJsVersion,"2.4.0") ?: "2.4.0";
        }
    }
}
