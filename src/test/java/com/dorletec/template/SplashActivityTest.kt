package com.dorletec.template

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.widget.ImageView

import com.onesignal.OneSignal

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Before
    fun reset() {
        // Null makes AppConfig.load read config.json from the test assets.
        AppConfig.current = null
        // OneSignal.appId is a static that would otherwise carry over between tests.
        OneSignal.appId = null
    }

    private fun splash(config: AppConfig? = null): Activity {
        AppConfig.current = config
        return Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    }

    private fun nextScreen(activity: Activity): String {
        // Runs delayed tasks without real waiting, so the splash timer fires at once.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks()
        return shadowOf(activity).nextStartedActivity.component!!.className
    }

    @Test
    fun showsIconNameAndVersionThenOpensWebViewAfterDuration() {
        val activity = splash()
        assertTrue(texts(activity).containsAll(listOf("Template", "v1.0")))
        assertNotNull(views(activity.window.decorView).filterIsInstance<ImageView>().first().drawable)
        // At 1900 ms nothing has started. The extra 100 ms brings the total to 2000 ms, when the
        // web view starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertNull(shadowOf(activity).peekNextStartedActivity())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(WebViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backBeforeDurationEndsOpensNothing() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        controller.get().onBackPressed()
        // Destroying the splash after Back must cancel its timer. Idling the full 2000 ms then
        // proves nothing starts.
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertNull(shadowOf(controller.get()).peekNextStartedActivity())
    }

    @Test
    fun pushUsesCustomIdThenGeneratorIdElseStaysOffAndAsksPermissionOnlyWhenStarted() {
        val custom = splash(config("enableOneSignal" to true, "oneSignalAppId" to "custom", "generatorOneSignalAppId" to "gen"))
        assertEquals("custom", OneSignal.appId)
        // The notification permission is asked only when push is started.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(custom).lastRequestedPermission.requestedPermissions[0])
        splash(config("enableOneSignal" to true, "generatorOneSignalAppId" to "gen"))
        assertEquals("gen", OneSignal.appId)
        // Cleared so the disabled case can show that initWithContext was not called.
        OneSignal.appId = null
        val off = splash(config("enableOneSignal" to false, "oneSignalAppId" to "custom"))
        assertNull(OneSignal.appId)
        assertNull(shadowOf(off).lastRequestedPermission)
    }

    @Test
    fun pinLockWithPinOpensPinScreenAndClearsSessionButEmptyPinOpensWebView() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // commit() writes synchronously before the splash starts. "pin_session" and "unlocked"
        // must match PinLockActivity's private constants.
        app.getSharedPreferences("pin_session", 0).edit().putBoolean("unlocked", true).commit()
        assertEquals(PinLockActivity::class.java.name, nextScreen(splash(config("enablePinLock" to true, "pinCode" to "1234"))))
        // The splash clears an earlier unlock, so each start asks for the PIN again.
        assertFalse(PinLockActivity.isPinSessionUnlocked(app))
        // An empty pinCode skips the lock even when it is enabled.
        assertEquals(WebViewActivity::class.java.name, nextScreen(splash(config("enablePinLock" to true, "pinCode" to ""))))
    }
}
