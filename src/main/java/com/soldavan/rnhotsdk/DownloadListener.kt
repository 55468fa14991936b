/*
 * Callbacks for a download: progress, the finished file, or an error.
 */
package com.soldavan.rnhotsdk

import java.io.File

interface DownloadListener {
    fun onProgress(progress: Int)

    fun onCompleted(downloadFile: File)

    fun onError(msg: String)
}
