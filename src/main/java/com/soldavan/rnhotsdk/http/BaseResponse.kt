/*
 * Generic envelope holding a code, a message text and a typed data payload.
 */
package com.soldavan.rnhotsdk.http

data class BaseResponse<T>(var code : String,var msg:String,var data :T)
