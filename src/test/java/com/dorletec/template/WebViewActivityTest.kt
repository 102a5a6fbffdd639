package com.dorletec.template

import android.os.Looper

import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    /**
     * Port 0 lets the system pick a free port; download reads it back from server.address.port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // A three-page document: the renderer stand-in counts its page objects
        val pdf = ("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n2 0 obj <</Type /Pages /Count 3>> endobj\n" +
            (3..5).joinToString("") { "$it 0 obj <</Type /Page /Parent 2 0 R>> endobj\n" } + "%%EOF\n").toByteArray()
        createContext("/doc.pdf") { exchange ->
            exchange.sendResponseHeaders(200, pdf.size.toLong())
            exchange.responseBody.use { it.write(pdf) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    private fun open(config: AppConfig): WebViewActivity {
        AppConfig.current = config
        return Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
    }

    private fun loaded(activity: WebViewActivity) = shadowOf(activity.webView).lastLoadedUrl

    /**
     * The download runs on a worker thread. This idles the main looper so runOnUiThread tasks run,
     * for up to 200 * 25 ms = 5 s.
     */
    private fun download(activity: WebViewActivity, path: String, done: () -> Boolean) {
        shadowOf(activity.webView).downloadListener
            .onDownloadStart("http://127.0.0.1:${server.address.port}$path", "", "", "application/pdf", 0)
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(25)
        }
        fail("download never finished")
    }

    @Test
    fun loadsSiteFromSettingsWithJavaScriptAndNoPageButtons() {
        val activity = open(config("websiteUrl" to "https://site.test/"))
        assertEquals("https://site.test/", loaded(activity))
        assertTrue(activity.webView.settings.javaScriptEnabled)
        assertFalse(texts(activity).contains("Next"))
    }

    @Test
    fun nextAndPreviousSwitchPagesAndStopAtBothEnds() {
        val activity = open(config("pages" to listOf("https://a.test/", "https://b.test/")))
        assertEquals("https://a.test/", loaded(activity))
        // Starting on a.test, Previous does nothing at index 0. Next reaches b.test and a second
        // Next stays there. Two Previous clicks return to a.test and stay.
        val seen = listOf("Previous", "Next", "Next", "Previous", "Previous").map { click(activity, it); loaded(activity) }
        assertEquals(listOf("https://a.test/", "https://b.test/", "https://b.test/", "https://a.test/", "https://a.test/"), seen)
    }

    @Test
    fun pdfViewerPagesWithinDocumentAndCloses() {
        val activity = open(config())
        download(activity, "/doc.pdf") { texts(activity).contains("1 / 3") }
        // Three Next clicks on 3 pages stop at "3 / 3"; Previous then gives "2 / 3".
        val labels = listOf("Next", "Next", "Next", "Previous").map { click(activity, it); texts(activity).first { " / " in it } }
        assertEquals(listOf("2 / 3", "3 / 3", "3 / 3", "2 / 3"), labels)
        click(activity, "Close")
        // Close removes the whole overlay, with its label and buttons.
        assertFalse(texts(activity).any { " / " in it || it == "Close" })
        assertTrue(activity.webView.isShown)
    }

    @Test
    fun failedPdfDownloadShowsMessageAndKeepsPage() {
        val activity = open(config())
        // The server has no context for this path, so it answers 404 and openStream throws.
        download(activity, "/missing.pdf") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Could not open the PDF", ShadowToast.getTextOfLatestToast())
        assertFalse(texts(activity).contains("Close"))
    }
}
