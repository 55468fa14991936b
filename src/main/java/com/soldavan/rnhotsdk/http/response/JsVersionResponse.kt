/*
 * Holds a JS version string, a download url and a description text.
 */
package com.soldavan.rnhotsdk.http.response

data class JsVersionResponse(var jsVersion:String, var url :String, var desc:String)
