/*
 * Fetches a zip bundle over HTTP and unpacks it into a local directory. start checks its two
 * strings, then hands a listener to downloadFile. downloadFile opens a GET connection on a new
 * thread, names the local file after the url's last path segment without its query, and streams
 * the body into downloadDir while reporting percent progress. When the stream ends, start's
 * listener unzips the file into that same directory and tells the UnZipFileListener the result, so
 * every callback runs on the download thread.
 */
package com.soldavan.rnhotsdk.utils

import android.text.TextUtils
import com.soldavan.rnhotsdk.DownloadListener
import com.soldavan.rnhotsdk.LogUtils
import com.soldavan.rnhotsdk.UnZipFileListener
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class DownloadUtils {
    companion object {
        //开始下载
        fun start(url: String?,jsBundleDir: String?,unZipListener: UnZipFileListener?) {
            // A null or empty url or directory ends here with only a log entry, so the
            // UnZipFileListener gets no callback at all.
            if(TextUtils.isEmpty(url) || TextUtils.isEmpty(jsBundleDir)){
                LogUtils.e("download error: url:${url} jsBundleDir:${jsBundleDir}")
                return
            }
            val fileDir = jsBundleDir
            if (fileDir == null) {
                LogUtils.e("获取内置存储目录为空")
                return
            }
            downloadFile(url!!, fileDir, object : DownloadListener {
                override fun onProgress(progress: Int) {
                    LogUtils.e("bundle包下载进度" + progress)
                }

                override fun onCompleted(downloadFile: File) {
                    LogUtils.e("下载完成。开始解压新bundle文件 " + downloadFile)
                    // The zip is extracted next to itself, into the directory it was downloaded
                    // to; the listener only learns the boolean result.
                    val isSuccess = ZipUtil.unzip(downloadFile.absolutePath, fileDir)
                    if (isSuccess) {
                        unZipListener?.onCompleted()
                    } else {
                        unZipListener?.onError("解压失败");
                    }
                }

                // The underlying message is only logged; the listener always receives the same
                // fixed text.
                override fun onError(msg: String) {
                    LogUtils.e("下载错误---" + msg)
                    unZipListener?.onError("下载失败");
                }
            })
        }


        /**
         * @param urlPath     下载路径
         * @param downloadDir 文件存放目录
         */
        fun downloadFile(
            urlPath: String,
            downloadDir: String,
            downloadListener: DownloadListener?
        ) {
            // Each call starts its own thread and keeps no handle to it, so downloads cannot be
            // awaited or cancelled from here.
            val runnable = Runnable {
                try {
                    val url = URL(urlPath)
                    val conn: HttpURLConnection = url.openConnection() as HttpURLConnection
                    conn.requestMethod = "GET"
                    conn.setRequestProperty("Charset", "UTF-8") //设置请求报文头Charset字段
                    conn.connect()
                    // HttpURLConnection gives -1 when the server sends no length, which turns off
                    // progress reporting in the loop below.
                    val contentLength: Int = conn.getContentLength()
                    LogUtils.e("文件大小---" + contentLength)
                    val fileName: String =
                        conn.getURL().getFile()//截取文件URL中的文件名，例如http://127.0.0.1:8080/excel/student.xls截取后fileName = student.xls
                    LogUtils.e("文件url---$fileName")
                    var prefixName =
                        fileName.substring(fileName.lastIndexOf(File.separatorChar) + 1)
                    LogUtils.e("文件名称1---$prefixName")
                    prefixName = prefixName.split("?")[0]
                    LogUtils.e("文件名称2---$prefixName")
                    val input = BufferedInputStream(conn.getInputStream())
                    val finallyPath = downloadDir + File.separator + prefixName
                    val outputFile = File(finallyPath)
                    if (!outputFile.getParentFile()!!.exists()) outputFile.getParentFile()!!
                        .mkdirs()
                    val output = FileOutputStream(outputFile)
                    val buffer = ByteArray(1024)
                    var count = 0
                    var read: Int
                    // read returns -1 only at end of stream; e.g. 512000 of 1024000 bytes reports
                    // 50.
                    while ((input.read(buffer).also { read = it }) > -1) {
                        count += read //统计当前下载进度数据长度，除以文件大小，就是当前的下载百分比进度
                        output.write(buffer, 0, read)
                        // Long 计算免得大于约 21 MB 时溢出；不知大小时不报进度
                        if (contentLength > 0) downloadListener?.onProgress((count * 100L / contentLength).toInt())
                    }
                    input.close()
                    output.close()
                    downloadListener?.onCompleted(outputFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtils.e("下载错误 === ${e}")
                    // An exception without a message is reported as an empty string.
                    downloadListener?.onError(e.message?:"")
                }
            }
            Thread(runnable).start()
        }
    }
}
