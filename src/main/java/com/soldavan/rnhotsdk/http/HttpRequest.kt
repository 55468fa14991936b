/*
 * Blocking JSON POST over HttpURLConnection, with 15-second connect and read timeouts.
 */
package com.soldavan.rnhotsdk.http

import com.soldavan.rnhotsdk.LogUtils
import java.net.HttpURLConnection
import java.net.URL

class HttpRequest {
    companion object {
        /**
         * Posts the JSON body; returns the response body, or "" when the request fails.
         */
        fun sendPost(url: String, json: String): String {
            try {
                val conn: HttpURLConnection = URL(url).openConnection() as HttpURLConnection
                conn.requestMethod = "POST"
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // Kotlin's toByteArray encodes as UTF-8, matching the charset in the header, and
                // use closes each stream.
                conn.outputStream.use { it.write(json.toByteArray()) }
                return conn.inputStream.bufferedReader().use { it.readText() }
            } catch (e: Exception) {
                LogUtils.e("请求错误 === ${e}")
                return ""
            }
        }
    }
}
