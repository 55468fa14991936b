/*
 * Checks a server for a newer JS bundle and, if one is offered, downloads and unpacks it into
 * filesDir/hotload. Callers run init, then setListener, then startCheck. startCheck reads the
 * cached bundle version and compares the native app version with the stored one, wiping the local
 * bundle on an upgrade. It then posts the version request on a background thread. State lives in
 * this singleton and in preferences through SPHelper.
 */
package com.soldavan.rnhotsdk

import android.content.Context
import com.alibaba.fastjson.JSON
import com.soldavan.rnhotsdk.http.HttpRequest
import com.soldavan.rnhotsdk.utils.DownloadUtils
import com.soldavan.rnhotsdk.utils.FileUtils
import com.soldavan.rnhotsdk.utils.SPHelper
import java.io.File
import org.json.JSONObject

object RNHotKit {
    
    private var         mParams: Hotparams? = null
    private var         jsBundleDir: String? = null
    /**
     * Set by init; later calls dereference it with !!, so init must run first.
     */
    internal var        mApp: Context? = null
    private var         fileName = "main.jsbundle"
    /**
     * startCheck switches this to the test host when env is "test", and the change stays for the
     * rest of the process.
     */
    internal var        baseUrl = "https://release.hotsdk.example"
    /**
     * Must be assigned through setListener before an unpack finishes, or the lateinit access
     * throws.
     */
    lateinit var        mListen: UnZipFileListener
    private var         app_uid = "ypzg"



    fun init(app: Context?): RNHotKit {
        mApp = app
        jsBundleDir = mApp?.filesDir?.absolutePath + File.separator + "hotload"
        LogUtils.e("rnhotupdate init")
        return this
    }

    fun startCheck(env: String?): RNHotKit {
        //  读取缓存中的js版本号
        var jsBundleVersion = SPHelper.readJsVersionName(mApp!!.applicationContext)
        if (jsBundleVersion == null) {
            jsBundleVersion = "2.4.0"
        }

        // env is stored empty; versionRequest reads only jsBundleVersion.
        val params = Hotparams(jsBundleVersion, "")
        LogUtils.e("////////////////  -------- start : ---- ${jsBundleVersion}, params is ---- ${params}")
        LogUtils.e("////////////////  -------- env : ---- ${env}")

        mParams = params
        if (env == "test") {
            baseUrl = "https://test-api.hotsdk.example"
        }
        // checkVersion ends by sending the request, so mParams and baseUrl must already be set.
        checkVersion()
        return this
    }

    ///////////////////  处理 Android 原生的版本  ///////////////////

    // 校正 原生 版本号，被清除，删除js缓存文件
    private fun checkVersion(){
        val newVersion = getAppVersion()
        if (mApp != null){
            // 读取比对原生版本号
            var oldVersion = SPHelper.readVersionName(mApp!!.applicationContext)
            if (oldVersion == null) {
                oldVersion = "0.0.0"
            }

            LogUtils.e("newVersion is ---- ${newVersion}, oldVersion is ---- ${oldVersion}")

            // 按点分的每段数字比较，10.0.0 高于 9.9.9
            val newParts = newVersion.split(".").map { it.toIntOrNull() ?: 0 }
            val oldParts = oldVersion!!.split(".").map { it.toIntOrNull() ?: 0 }
            // Example: new 10.0.0 against old 9.9.9 gives differences [1, -9, -9], and the first
            // nonzero value, 1, means newer. Missing or non-numeric parts count as 0, so 1.2
            // equals 1.2.0.
            val result = (0 until maxOf(newParts.size, oldParts.size))
                .map { newParts.getOrElse(it) { 0 } - oldParts.getOrElse(it) { 0 } }.firstOrNull { it != 0 } ?: 0
            // Only an upgrade clears the bundle. The stored native version changes only if the
            // delete succeeds, so a failed delete is tried again on the next check.
            if (result > 0){
                // 如果 新 版本号 高于 已安装版本号 ，先清除 js 文件，再请求新的 js 包，免得删掉新下载的包
                if (deleteJsBundleForLocal()) {
                    SPHelper.writeVersionName(mApp!!.applicationContext, newVersion)
                }
            }
        }
        versionRequest()
    }

    ///////////////////  处理 js 版本号  ///////////////////

    private fun versionRequest() {
        // jsVersion comes from mParams, so startCheck must have run.
        val params = hashMapOf<String, String?>()
        params["appType"] = "Android"
        params["appName"] = mApp!!.packageName
        params["jsVersion"] = mParams?.jsBundleVersion
        params["appVersion"] = getAppVersion()

        // startUpdate and its callbacks are reached from this new thread, not the main thread.
        Thread(object : Runnable {
            override fun run() {
                val result = HttpRequest.sendPost(baseUrl + "/app/jsBundleUpdate", JSON.toJSONString(params))
                LogUtils.e("request url is ${baseUrl}, response is $result")
                // A non-JSON response or a missing code, msg or data key is caught and logged, and
                // no update starts.
                try {
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.getString("code")
                    val message = jsonObject.getString("msg")
                    val data = jsonObject.getJSONObject("data")
                    if (code == "0"){
                        val fileUrl = data.getString("url")
                        val jsVersion = data.getString("jsVersion")
                        LogUtils.e("url is $fileUrl, jsVersion is $jsVersion")
                        // The stored version is read again here instead of being taken from
                        // mParams.
                        var jsBundleVersion = SPHelper.readJsVersionName(mApp!!.applicationContext)
                        if (jsBundleVersion == null) {
                            jsBundleVersion = "2.4.0"
                        }
                        LogUtils.e(" ---- 本地缓存版本号：$jsBundleVersion ----")
                        // Any difference from the stored version triggers a download, including a
                        // lower server version.
                        if (!isEmptyString(fileUrl) && !isEmptyString(jsVersion) && jsVersion != jsBundleVersion){
                            LogUtils.e(" ---- 开始更新 ----")
                            // 解压成功后才写入 js 版本号缓存
                            startUpdate(fileUrl, jsVersion)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }).start()
    }

    /**
     * The literal text "null", which getString returns for a JSON null, counts as empty.
     */
    internal fun isEmptyString(string: String): Boolean = string == "null" || string.isEmpty()

    /**
     * The new version is stored only after a successful unpack, so a failed update is requested
     * again on the next check.
     */
    internal fun startUpdate(url: String, jsVersion: String) {
        DownloadUtils.start(url, jsBundleDir ?:"", object: UnZipFileListener {
            override fun onCompleted() {
                LogUtils.e("+++++++++++++++++++++++++++ 解压结果： 成功 ")
                // 写入 js 版本号缓存
                SPHelper.writeJsVersionName(mApp!!.applicationContext, jsVersion)
                mListen.onCompleted()
            }

            override fun onError(msg: String) {
                LogUtils.e("+++++++++++++++++++++++++++ $msg ")
                // Resets to the default version, so the next check downloads again unless the
                // server's version equals that default.
                SPHelper.writeJsVersionName(mApp!!.applicationContext, "2.4.0")
                mListen.onError(msg)
            }

        })
    }

    fun setListener(listener: UnZipFileListener) {
        mListen = listener
    }
    /**
     * Built from jsBundleDir, so it points into hotload only after init.
     */
    fun getJsBundleFile(): File {
        return File(jsBundleDir + File.separator + fileName)
    }

    fun getJsBundleFilePath(): String {
        return jsBundleDir + File.separator + fileName
    }

    /**
     * Removes the whole hotload directory; the result decides whether checkVersion stores the new
     * native version.
     */
    internal fun deleteJsBundleForLocal(): Boolean {
        return FileUtils.deleteFiles(File(jsBundleDir))
    }

    /**
     * Returns "" when there is no context or package info or when any exception occurs.
     * checkVersion parses "" as 0, which never counts as an upgrade.
     */
    private fun getAppVersion(): String {
        var version = ""
        try {
            val packageManager = mApp?.packageManager
            val packInfo = packageManager?.getPackageInfo(mApp?.packageName, 0)
            version = packInfo?.versionName ?: ""
        } catch (e: Exception) {
        }

        return version
    }


}
