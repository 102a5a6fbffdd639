// Stand-in for the platform's PDF engine (not rebuilt): a Robolectric shadow of the hidden PdfProcessor
// behind PdfRenderer. It counts the file's page objects, gives every page one size and renders it white.
package com.dorletec.template.stubs

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.LoadParams
import android.graphics.pdf.RenderParams
import android.os.ParcelFileDescriptor

import java.io.FileInputStream

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
class ShadowPdfProcessor {
    private var pages = 0

    @Implementation
    fun create(input: ParcelFileDescriptor, params: LoadParams?) {
        val text = String(FileInputStream(input.fileDescriptor).readBytes(), Charsets.ISO_8859_1)
        // Counts page objects by regex; the real processor parses the PDF.
        pages = Regex("/Type\\s*/Page\\b").findAll(text).count()
    }

    @Implementation
    fun getNumPages() = pages

    @Implementation
    fun getPageWidth(page: Int) = 612

    @Implementation
    fun getPageHeight(page: Int) = 792

    @Implementation
    fun renderPage(page: Int, bitmap: Bitmap, clip: Rect?, transform: Matrix?, params: RenderParams?, forPrinting: Boolean) =
        bitmap.eraseColor(Color.WHITE)

    @Implementation
    fun retainPage(page: Int) {}

    @Implementation
    fun releasePage(page: Int) {}

    @Implementation
    fun ensurePdfDestroyed() {}
}
