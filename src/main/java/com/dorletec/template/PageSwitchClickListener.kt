/*
 * Routes a click to a static WebViewActivity page-switch handler, passing on the activity, list,
 * shared counter and clicked view; mode 0 picks the previous handler, and any other mode picks the
 * next one.
 */
package com.dorletec.template

import android.view.View

import kotlin.jvm.internal.Ref

// Click handler that switches between list entries; mode selects the direction
class PageSwitchClickListener(
    @JvmField val activity: WebViewActivity,
    @JvmField val items: List<Any?>,
    @JvmField val counter: Ref.IntRef,
    @JvmField val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            0 -> WebViewActivity.onPageSwitchPrevClick(activity, items, counter, v)
            else -> WebViewActivity.onPageSwitchNextClick(activity, items, counter, v)
        }
    }
}
