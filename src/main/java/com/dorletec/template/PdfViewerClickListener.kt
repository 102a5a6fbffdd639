/*
 * Routes clicks in the PDF viewer to one of three static WebViewActivity handlers. The two
 * constructors pack different argument sets into the same loosely typed fields. One builds the
 * close action, with mode fixed at 2. The other builds the page-turn actions, with a mode the
 * caller gives. onClick casts the fields back by mode, so the mode must match the constructor that
 * was used.
 */
package com.dorletec.template

import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import kotlin.jvm.internal.Ref

// Click handler for the PDF viewer; mode selects which action runs
class PdfViewerClickListener : View.OnClickListener {

    @JvmField val mode: Int
    @JvmField val renderer: PdfRenderer
    @JvmField val source: Any
    @JvmField val target: KeyEvent.Callback
    @JvmField val host: View

    constructor(renderer: PdfRenderer, fileDescriptor: ParcelFileDescriptor, activity: WebViewActivity, overlay: FrameLayout) {
        this.mode = 2
        this.renderer = renderer
        this.source = fileDescriptor
        this.target = activity
        this.host = overlay
    }

    /**
     * Only 0 or 1 fits this constructor, because onClick sends any other mode to the close branch,
     * which expects a ParcelFileDescriptor in source.
     */
    constructor(renderer: PdfRenderer, counter: Ref.IntRef, label: TextView, image: ImageView, mode: Int) {
        this.mode = mode
        this.source = counter
        this.renderer = renderer
        this.target = label
        this.host = image
    }

    override fun onClick(v: View?) {
        when (mode) {
            0 -> WebViewActivity.onPdfPrevPageClick(
                source as Ref.IntRef,
                renderer,
                target as TextView,
                host as ImageView,
                v
            )
            1 -> WebViewActivity.onPdfNextPageClick(
                source as Ref.IntRef,
                renderer,
                target as TextView,
                host as ImageView,
                v
            )
            else -> WebViewActivity.onPdfCloseClick(
                renderer,
                source as ParcelFileDescriptor,
                target as WebViewActivity,
                host as FrameLayout,
                v
            )
        }
    }
}
