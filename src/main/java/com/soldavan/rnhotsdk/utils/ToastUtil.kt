/*
 * Shows short or long toasts from any thread by posting a runnable to a Handler on the main
 * looper; each runnable keeps the context and message until the main thread runs it.
 */
package com.soldavan.rnhotsdk.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

class ToastUtil {

   companion object{
       fun showToast(context: Context, msg:String){
           // The toast is queued on the main thread, not shown during this call.
           Handler(Looper.getMainLooper()).post(ShowToastRunnable(context, msg))
       }


       private class ShowToastLongRunnable(private val context: Context, private val msg:String) :
           Runnable {
           override fun run() {
               Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
           }
       }

       fun showToastLong(context: Context, msg:String){
           Handler(Looper.getMainLooper()).post(ShowToastLongRunnable(context, msg))
       }

       private class ShowToastRunnable(private val context: Context, private val msg:String) : Runnable {
           override fun run() {
               Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
           }
       }
   }


}
