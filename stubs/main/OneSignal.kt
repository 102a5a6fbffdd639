// Stand-in for the OneSignal push SDK (a push service, not rebuilt): it only keeps the app id it was started with.
package com.onesignal

import android.content.Context

object OneSignal {
    var appId: String? = null

    @JvmStatic
    fun initWithContext(context: Context, appId: String) {
        // Only stores the id; the real SDK also sets up push.
        this.appId = appId
    }
}
