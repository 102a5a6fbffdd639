/*
 * Shows a splash screen built in code, then after a configured delay opens either the PIN lock
 * screen or the web view and finishes itself. onCreate does the work in this order: it loads
 * AppConfig, sets the orientation, starts the optional ad and push SDKs (and may ask for
 * notification permission), builds the view tree, applies fullscreen flags and posts the delayed
 * navigation on a main-thread Handler. onDestroy cancels that pending navigation.
 * onRequestPermissionsResult only logs how the notification request ended.
 */
package com.dorletec.template

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat

import com.google.android.gms.ads.MobileAds
import com.onesignal.OneSignal

/**
 * SplashActivity - Splash screen with optional ads.
 * With edge-to-edge support for Android 15+.
 */
class SplashActivity : Activity() {
    
    /**
     * Set first in onCreate; every later step reads it, including the delayed navigation, so it
     * must be loaded before anything else uses it.
     */
    private lateinit var config: AppConfig
    /**
     * Bound to the main looper so the delayed navigation runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    
    companion object {
        // Tags the notification permission request so onRequestPermissionsResult can tell its
        // result apart from any other request.
        private const val NOTIFICATION_PERMISSION_REQUEST_CODE = 1001
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Edge-to-edge setup for Android 15+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Passing false lets the content draw behind the system bars; this applies only on API
            // 35 and newer.
            WindowCompat.setDecorFitsSystemWindows(window, false)
        }
        
        // Load config
        config = AppConfig.load(this)
        
        // Apply orientation
        requestedOrientation = when (config.screenOrientation) {
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        
        // Initialize AdMob if enabled
        if (config.enableAds) {
            // Initialization is asynchronous; the callback only logs adapter statuses, and
            // navigation never waits for it.
            MobileAds.initialize(this) { status ->
                android.util.Log.d("SplashActivity", "AdMob initialized: ${status.adapterStatusMap}")
            }
            android.util.Log.d("SplashActivity", "AdMob initialization started")
        }
        
        // Initialize OneSignal: jika enableOneSignal menggunakan ID custom, jika tidak pakai ID dari generator
        val effectiveAppId = when {
            // The custom ID is used only when the toggle is on and the ID is non-empty. For
            // example, with enableOneSignal false and both IDs set, the code falls through to the
            // generator ID.
            config.enableOneSignal && config.oneSignalAppId.isNotEmpty() -> config.oneSignalAppId
            config.generatorOneSignalAppId.isNotEmpty() -> config.generatorOneSignalAppId
            else -> null
        }
        // Null means neither ID is usable, so both push setup and the permission prompt are
        // skipped.
        if (effectiveAppId != null) {
            // Any exception from init or from the permission request is logged and swallowed, so
            // the splash screen is still built.
            try {
                OneSignal.initWithContext(this, effectiveAppId)
                android.util.Log.d("SplashActivity", "OneSignal initialized with App ID: $effectiveAppId")
                
                // Request notification permission if Android 13+
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // POST_NOTIFICATIONS is requested at runtime only on API 33+ and only when it
                    // is not already granted. The answer arrives in onRequestPermissionsResult and
                    // does not delay the navigation timer.
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) 
                        != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(android.Manifest.permission.POST_NOTIFICATIONS),
                            NOTIFICATION_PERMISSION_REQUEST_CODE
                        )
                    }
                }
            } catch (e: Exception) {
                android.util.Log.w("SplashActivity", "OneSignal initialization failed: ${e.message}")
            }
        }
        
        // Create layout
        val rootLayout = android.widget.FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Unlike appNameColor below, this parse has no try/catch, so an unparsable
            // splashBgColor throws out of onCreate.
            setBackgroundColor(Color.parseColor(config.splashBgColor))
        }
        
        val contentLayout = android.widget.LinearLayout(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }
            orientation = android.widget.LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            // This padding and the sizes below are raw pixels, not dp, so their physical size
            // depends on screen density.
            setPadding(48, 0, 48, 0)
        }
        
        // App icon
        val iconContainer = android.widget.FrameLayout(this).apply {
            // The box is a fixed 160x160 px; the icon fills it, and FIT_CENTER keeps the icon's
            // aspect ratio.
            layoutParams = android.widget.LinearLayout.LayoutParams(160, 160).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
        }
        
        val iconView = android.widget.ImageView(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT,
                android.widget.FrameLayout.LayoutParams.MATCH_PARENT
            )
            
            // There are three fallback levels: the mipmap ic_launcher looked up by name, then the
            // application icon, then the platform default icon if loading the application icon
            // also throws.
            try {
                // Try to load the launcher icon from mipmap
                val iconResId = resources.getIdentifier("ic_launcher", "mipmap", packageName)
                android.util.Log.d("SplashActivity", "Loading icon: packageName=$packageName, iconId=$iconResId")
                
                // getIdentifier returns 0 when no such resource exists, and that sends the code to
                // the application icon instead.
                if (iconResId != 0) {
                    setImageResource(iconResId)
                    android.util.Log.d("SplashActivity", "Icon loaded successfully from mipmap")
                } else {
                    android.util.Log.w("SplashActivity", "Mipmap not found, using applicationInfo icon")
                    // Fallback to application icon
                    val appIcon = applicationInfo.loadIcon(packageManager)
                    setImageDrawable(appIcon)
                }
            } catch (e: Exception) {
                android.util.Log.e("SplashActivity", "Error loading icon", e)
                // Fallback to application icon
                try {
                    val appIcon = applicationInfo.loadIcon(packageManager)
                    setImageDrawable(appIcon)
                } catch (ex: Exception) {
                    // Last resort: use default Android icon
                    setImageResource(android.R.drawable.sym_def_app_icon)
                }
            }
            
            scaleType = android.widget.ImageView.ScaleType.FIT_CENTER
        }
        iconContainer.addView(iconView)
        
        // App name
        val appNameView = android.widget.TextView(this).apply {
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { 
                topMargin = 32
                leftMargin = 24
                rightMargin = 24
            }
            
            // Set text only if position is not "none"
            text = if (config.appNamePosition != "none") config.appName else ""
            // Position "none" both empties the text and makes the view GONE, so it takes no space
            // in the column.
            visibility = if (config.appNamePosition != "none") android.view.View.VISIBLE else android.view.View.GONE
            
            try {
                // A malformed color string falls back to white instead of throwing.
                setTextColor(Color.parseColor(config.appNameColor))
            } catch (e: Exception) {
                setTextColor(Color.WHITE)
            }
            typeface = android.graphics.Typeface.create("sans-serif-medium", android.graphics.Typeface.NORMAL)
            
            // Adjust text size based on length
            textSize = when {
                // Text size depends on name length. For example, a 20-character name is over 15
                // but within 25, so it gets 22sp, while 26 or more characters get 18sp.
                config.appName.length <= 15 -> 26f
                config.appName.length <= 25 -> 22f
                else -> 18f
            }
            
            // Gravity based on position
            gravity = when (config.appNamePosition) {
                "left" -> Gravity.START
                "right" -> Gravity.END
                else -> Gravity.CENTER
            }
            
            // Enable multiline with max lines
            maxLines = 3
            // Together with maxLines 3, any text past the third line is cut off with a trailing
            // ellipsis.
            ellipsize = android.text.TextUtils.TruncateAt.END
            
            // Line spacing for better readability
            setLineSpacing(4f, 1f)
            
            // Text shadow for contrast
            setShadowLayer(8f, 0f, 2f, Color.argb(100, 0, 0, 0))
        }
        
        // Progress indicator
        val progressContainer = android.widget.LinearLayout(this).apply {
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 48 }
            orientation = android.widget.LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        
        val progressBar = ProgressBar(this).apply {
            layoutParams = android.widget.LinearLayout.LayoutParams(40, 40)
            isIndeterminate = true
        }
        progressContainer.addView(progressBar)
        
        val loadingText = android.widget.TextView(this).apply {
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { marginStart = 16 }
            text = "Loading..."
            textSize = 14f
            setTextColor(Color.argb(200, 255, 255, 255))
        }
        progressContainer.addView(loadingText)
        
        // The order of these addView calls sets the vertical order: icon, then name, then the
        // progress row.
        contentLayout.addView(iconContainer)
        contentLayout.addView(appNameView)
        
        contentLayout.addView(progressContainer)
        
        // contentLayout sits centered through its CENTER layout gravity. The version label is
        // added afterwards, so it is pinned separately at the bottom edge of the same FrameLayout.
        rootLayout.addView(contentLayout)
        
        // Version at the bottom
        val versionText = android.widget.TextView(this).apply {
            layoutParams = android.widget.FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
                bottomMargin = 32
            }
            // Get version name dynamically from package info
            text = try {
                // If reading the package info fails, the label is left empty.
                val pInfo = packageManager.getPackageInfo(packageName, 0)
                "v${pInfo.versionName}"
            } catch (e: Exception) {
                ""
            }
            textSize = 12f
            setTextColor(Color.argb(150, 255, 255, 255))
        }
        rootLayout.addView(versionText)
        
        // The view tree is attached only here, after all its children are built.
        setContentView(rootLayout)
        
        // Handle fullscreen
        if (config.enableFullscreen) {
            // IMMERSIVE_STICKY lets a swipe show the bars for a moment before they hide again; the
            // flags are set after setContentView, on the decor view.
            window.decorView.systemUiVisibility = (
                android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
            )
        }
        
        // Navigate after duration
        handler.postDelayed({
            // This runs once after config.splashDuration milliseconds. The PIN screen is used only
            // when the lock is enabled and a PIN is set; an enabled lock with an empty pinCode
            // goes straight to the web view.
            if (config.enablePinLock && config.pinCode.isNotEmpty()) {
                // Launch PIN lock activity
                PinLockActivity.clearPinSession(this)
                val intent = Intent(this, PinLockActivity::class.java)
                startActivity(intent)
                // This call must come after startActivity to swap the default transition for a
                // cross-fade. finish then removes the splash from the back stack, so Back does not
                // return to it.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            } else {
                // Go directly to webview
                val intent = Intent(this, WebViewActivity::class.java)
                startActivity(intent)
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                finish()
            }
        }, config.splashDuration)
    }
    
    // Leaving the splash before the delay ends (Back) drops the pending navigation.
    override fun onDestroy() {
        // A null token removes every pending callback and message on this handler, so the
        // navigation runnable cannot start an activity from a destroyed splash.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
    
    // Handle OneSignal notification permission request
    @Suppress("OVERRIDE_DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
            // An empty results array, which happens when the request is interrupted, counts as
            // denied. Only the first entry is checked because only one permission was requested.
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            android.util.Log.d("SplashActivity", "Notification permission: ${if (granted) "granted" else "denied"}")
        }
    }
}
