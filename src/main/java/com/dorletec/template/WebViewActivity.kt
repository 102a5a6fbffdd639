package com.dorletec.template

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import java.io.File
import java.net.URL

import kotlin.jvm.internal.Ref

/**
 * WebViewActivity - Shows the site from the settings, with optional page switching and a PDF viewer.
 */
class WebViewActivity : Activity() {

    /**
     * Never assigned when onCreate redirects to the PIN screen. Reading it then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webView: WebView
    private lateinit var rootLayout: FrameLayout

    companion object {
        /**
         * counter is an index into items. With two items at index 1, a click loads items[0]. A
         * further click at index 0 does nothing.
         */
        fun onPageSwitchPrevClick(activity: WebViewActivity, items: List<Any?>, counter: Ref.IntRef, v: View?) {
            if (counter.element > 0) activity.webView.loadUrl(items[--counter.element].toString())
        }

        fun onPageSwitchNextClick(activity: WebViewActivity, items: List<Any?>, counter: Ref.IntRef, v: View?) {
            // Stops at the last item. With two items, index 1 is never passed, so items is never
            // read out of range.
            if (counter.element < items.size - 1) activity.webView.loadUrl(items[++counter.element].toString())
        }

        fun onPdfPrevPageClick(counter: Ref.IntRef, renderer: PdfRenderer, label: TextView, image: ImageView, v: View?) {
            if (counter.element > 0) showPdfPage(renderer, --counter.element, label, image)
        }

        fun onPdfNextPageClick(counter: Ref.IntRef, renderer: PdfRenderer, label: TextView, image: ImageView, v: View?) {
            // The upper bound is pageCount - 1. With 3 pages, index 2 stays put and the label
            // keeps "3 / 3".
            if (counter.element < renderer.pageCount - 1) showPdfPage(renderer, ++counter.element, label, image)
        }

        fun onPdfCloseClick(renderer: PdfRenderer, fileDescriptor: ParcelFileDescriptor, activity: WebViewActivity, overlay: FrameLayout, v: View?) {
            // The renderer closes before its descriptor. The overlay holding the page buttons is
            // then removed, so no click can reach the closed renderer.
            renderer.close()
            fileDescriptor.close()
            activity.rootLayout.removeView(overlay)
        }

        private fun showPdfPage(renderer: PdfRenderer, index: Int, label: TextView, image: ImageView) {
            // use() closes the page. PdfRenderer allows only one open page at a time, so the next
            // openPage would fail while this one is still open.
            renderer.openPage(index).use { page ->
                val bitmap = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
                // One pixel per page point: a 612 x 792 page gives a 612 x 792 ARGB_8888 bitmap,
                // about 1.9 MB (612 * 792 * 4 bytes).
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                image.setImageBitmap(bitmap)
            }
            // The label is one-based. Index 0 of a 3-page file shows "1 / 3".
            label.text = "${index + 1} / ${renderer.pageCount}"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An empty pinCode skips the lock even when enablePinLock is true.
        val config = AppConfig.load(this)

        // With the lock on, the site opens only after the PIN screen unlocked this session
        if (config.enablePinLock && config.pinCode.isNotEmpty() && !PinLockActivity.isPinSessionUnlocked(this)) {
            startActivity(Intent(this, PinLockActivity::class.java))
            finish()
            return
        }

        webView = WebView(this).apply {
            settings.javaScriptEnabled = true
            webViewClient = WebViewClient()
            // Other downloads are ignored. The ".pdf" check is case-sensitive, so ".PDF" only
            // passes with the PDF mime type.
            setDownloadListener { url, _, _, mimeType, _ ->
                if (mimeType == "application/pdf" || url.endsWith(".pdf")) openPdf(url)
            }
        }
        rootLayout = FrameLayout(this).apply { addView(webView) }

        // A single entry in pages is not used; websiteUrl loads instead.
        if (config.pages.size > 1) {
            // Starts at 0 to match pages[0], which is loaded just below. Both buttons share this
            // counter.
            val counter = Ref.IntRef()
            webView.loadUrl(config.pages[0])
            rootLayout.addView(buttonBar(
                button("Previous", PageSwitchClickListener(this, config.pages, counter, 0)),
                button("Next", PageSwitchClickListener(this, config.pages, counter, 1))
            ))
        } else {
            webView.loadUrl(config.websiteUrl)
        }
        setContentView(rootLayout)
    }

    // Fetches the PDF into the cache off the main thread, then shows it over the page
    private fun openPdf(url: String) {
        Thread {
            try {
                // A fixed name, so each download overwrites the previous file.
                val file = File(cacheDir, "download.pdf")
                URL(url).openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                // Views are only touched on the UI thread; this worker thread does the network and
                // file work.
                runOnUiThread { showPdf(file) }
            } catch (e: Exception) {
                // Any failure lands here, such as a network error or an HTTP error status making
                // openStream throw. The page stays and a toast explains.
                android.util.Log.w("WebViewActivity", "PDF download failed: ${e.message}")
                runOnUiThread { Toast.makeText(this, "Could not open the PDF", Toast.LENGTH_SHORT).show() }
            }
        }.start()
    }

    private fun showPdf(file: File) {
        val fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        val renderer = PdfRenderer(fileDescriptor)
        val counter = Ref.IntRef()
        // Added last to rootLayout, so it is drawn over both the web view and the page buttons.
        val overlay = FrameLayout(this).apply { setBackgroundColor(Color.DKGRAY) }
        val image = ImageView(this)
        val label = TextView(this).apply { setTextColor(Color.WHITE) }
        overlay.addView(image)
        overlay.addView(buttonBar(
            button("Previous", PdfViewerClickListener(renderer, counter, label, image, 0)),
            label,
            button("Next", PdfViewerClickListener(renderer, counter, label, image, 1)),
            button("Close", PdfViewerClickListener(renderer, fileDescriptor, this, overlay))
        ))
        // Shows index 0, which needs a document with at least one page.
        showPdfPage(renderer, 0, label, image)
        rootLayout.addView(overlay)
    }

    private fun button(label: String, listener: View.OnClickListener) = Button(this).apply {
        text = label
        setOnClickListener(listener)
    }

    // A row of controls at the bottom centre of the screen
    private fun buttonBar(vararg views: View) = LinearLayout(this).apply {
        // FrameLayout params because every caller adds the bar to a FrameLayout. The gravity pins
        // it to the bottom centre.
        layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        )
        gravity = Gravity.CENTER_VERTICAL
        views.forEach { addView(it) }
    }
}
