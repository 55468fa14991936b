/*
 * Callbacks reporting whether a bundle unpacked or failed with a message.
 */
package com.soldavan.rnhotsdk

interface UnZipFileListener {
    fun onCompleted()

    fun onError(msg: String)
}
