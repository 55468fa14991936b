/*
 * Callbacks for a download: start with total size, progress, finished file, or error text.
 */
package com.elnetro.mdb.download;

import java.io.File;

public interface DownloadListener {
    void onDownloadStart (int totalSize);
    void onProgress (int progress);
    void onCompleted (File file);
    void onError (String error);
}
