package com.dorletec.template

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * JSONObject(Map) wraps List values as JSONArray, so "pages" to listOf(...) reaches AppConfig as
 * an array.
 */
fun config(vararg settings: Pair<String, Any>) = AppConfig(JSONObject(mapOf(*settings)))

/**
 * Depth-first, with each parent listed before its children.
 */
fun views(view: View): List<View> =
    listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

/**
 * Only views that are shown and have text, so hidden overlays and empty labels are left out.
 */
fun texts(activity: Activity) = views(activity.window.decorView).filterIsInstance<TextView>()
    .filter { it.isShown && it.text.isNotEmpty() }.map { it.text.toString() }

/**
 * Clicks the first shown match. Throws NoSuchElementException when no view has that text.
 */
fun click(activity: Activity, text: String) =
    views(activity.window.decorView).first { it is TextView && it.isShown && it.text.toString() == text }.performClick()

/**
 * The start: Robolectric plays the phone. This does the launcher's part only: it starts the launcher
 * activity, lets the main looper run, follows each activity the app starts and prints every screen.
 * Run it with `mvn -q test -Dtest=Launcher`.
 */
@RunWith(RobolectricTestRunner::class)
class Launcher {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The launcher activity declared in the manifest. Null ends the loop at once.
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
            val webView = views(activity.window.decorView).filterIsInstance<WebView>().firstOrNull()
            println("${activityClass.simpleName}: ${texts(activity)}" + (webView?.let { " loads ${shadowOf(it).lastLoadedUrl}" } ?: ""))
            // Runs posted and delayed tasks, such as a splash timer, so the activity they start is
            // recorded before it is read.
            shadowOf(Looper.getMainLooper()).runToEndOfTasks()
            // The system permission dialog is not one of the app's screens: only intents for its own activities are followed
            intent = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.component != null }
        }
    }
}
