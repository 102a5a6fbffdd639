package com.dorletec.template

import android.content.Context

import org.json.JSONObject

/**
 * AppConfig - Settings read from assets/config.json; a key left out keeps its default.
 * One parsed copy is shared by all screens of the process.
 */
class AppConfig(json: JSONObject = JSONObject()) {
    /**
     * A key that is missing, or holds the wrong type for its opt call, gets the default written
     * here. An empty object gives every default.
     */
    val appName: String = json.optString("appName", "Template")
    val appNamePosition: String = json.optString("appNamePosition", "center")
    val appNameColor: String = json.optString("appNameColor", "#FFFFFF")
    val splashBgColor: String = json.optString("splashBgColor", "#1565C0")
    val splashDuration: Long = json.optLong("splashDuration", 2000)
    val screenOrientation: String = json.optString("screenOrientation", "unspecified")
    val enableFullscreen: Boolean = json.optBoolean("enableFullscreen", false)
    val enableAds: Boolean = json.optBoolean("enableAds", false)
    val enableOneSignal: Boolean = json.optBoolean("enableOneSignal", false)
    val oneSignalAppId: String = json.optString("oneSignalAppId", "")
    val generatorOneSignalAppId: String = json.optString("generatorOneSignalAppId", "")
    val enablePinLock: Boolean = json.optBoolean("enablePinLock", false)
    val pinCode: String = json.optString("pinCode", "")
    val websiteUrl: String = json.optString("websiteUrl", "https://example.com/")
    /**
     * A missing or non-array "pages" gives an empty list. WebViewActivity only adds page buttons
     * when the list has more than one entry.
     */
    val pages: List<String> = json.optJSONArray("pages")?.let { list -> List(list.length()) { list.getString(it) } } ?: emptyList()

    companion object {
        @Volatile
        var current: AppConfig? = null

        // Only the first call reads config.json. After that the cached copy is returned, so
        // setting current beforehand replaces the asset. Two threads calling this at once may both
        // parse it.
        fun load(context: Context): AppConfig = current ?: AppConfig(
            JSONObject(context.assets.open("config.json").bufferedReader().use { it.readText() })
        ).also { current = it }
    }
}
