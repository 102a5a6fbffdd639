package com.dorletec.template

import android.app.Activity
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PinLockActivityTest {
    @Before
    fun lockOn() {
        // Setting current skips config.json, so every test here sees the lock on with PIN 1234.
        AppConfig.current = config("enablePinLock" to true, "pinCode" to "1234")
    }

    private fun enter(activity: Activity, pin: String): EditText {
        // The PIN screen has one EditText, so the first one is the PIN field.
        val field = views(activity.window.decorView).filterIsInstance<EditText>().first()
        field.setText(pin)
        click(activity, "Unlock")
        return field
    }

    @Test
    fun rightPinUnlocksAndOpensWebView() {
        val activity = Robolectric.buildActivity(PinLockActivity::class.java).setup().get()
        enter(activity, "1234")
        // nextStartedActivity removes the intent it returns, so a second read would not see it.
        assertEquals(WebViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(PinLockActivity.isPinSessionUnlocked(activity))
    }

    @Test
    fun emptyAndWrongPinStayWithMessage() {
        val activity = Robolectric.buildActivity(PinLockActivity::class.java).setup().get()
        enter(activity, "")
        assertTrue(texts(activity).contains("Please enter your PIN"))
        val field = enter(activity, "9999")
        assertTrue(texts(activity).contains("Wrong PIN"))
        // A wrong PIN empties the field.
        assertEquals("", field.text.toString())
        assertFalse(activity.isFinishing)
        // Null means neither the empty nor the wrong attempt started anything.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun webViewWithoutUnlockedSessionSendsToPinScreen() {
        // Robolectric gives each test fresh preferences, so no unlock mark exists and the lock
        // redirects.
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        assertEquals(PinLockActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
