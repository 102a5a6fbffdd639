// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): initialising reports no ad adapters.
package com.google.android.gms.ads

import android.content.Context

class InitializationStatus(val adapterStatusMap: Map<String, Any> = emptyMap())

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(status: InitializationStatus)
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: OnInitializationCompleteListener) =
        listener.onInitializationComplete(InitializationStatus())
}
