/*
 * Holds the JS bundle version and environment for an update check.
 */
package com.soldavan.rnhotsdk

data class Hotparams(
    var jsBundleVersion: String?,
    var env: String?
)
