package com.dorletec.template

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * PinLockActivity - Asks for the PIN from the settings before the web view opens.
 * The unlocked mark lives in SharedPreferences until the splash clears it at the next start.
 */
class PinLockActivity : Activity() {

    companion object {
        private const val PREFS_NAME = "pin_session"
        private const val KEY_UNLOCKED = "unlocked"

        /**
         * Both the unlock mark and the lock check use this one private file.
         */
        private fun prefs(context: Context) = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        /**
         * apply() changes the in-memory value at once and writes to disk later.
         * isPinSessionUnlocked sees the cleared mark straight away.
         */
        fun clearPinSession(context: Context) = prefs(context).edit().remove(KEY_UNLOCKED).apply()

        /**
         * False when the mark was never set or has been cleared.
         */
        fun isPinSessionUnlocked(context: Context) = prefs(context).getBoolean(KEY_UNLOCKED, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = AppConfig.load(this)

        val message = TextView(this).apply {
            text = "Enter PIN"
            textSize = 18f
            gravity = Gravity.CENTER
        }
        val pinInput = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            gravity = Gravity.CENTER
        }
        val unlockButton = Button(this).apply {
            text = "Unlock"
            setOnClickListener {
                val pin = pinInput.text.toString()
                when {
                    pin.isEmpty() -> message.text = "Please enter your PIN"
                    // The empty case is tested first, so an empty pinCode can never be matched.
                    // The comparison is an exact string match.
                    pin == config.pinCode -> {
                        // The mark is set before starting WebViewActivity. Without it,
                        // WebViewActivity would send the user straight back here.
                        prefs(this@PinLockActivity).edit().putBoolean(KEY_UNLOCKED, true).apply()
                        startActivity(Intent(this@PinLockActivity, WebViewActivity::class.java))
                        // Finishing removes the lock screen, so Back from the web view does not
                        // return to it.
                        finish()
                    }
                    else -> {
                        message.text = "Wrong PIN"
                        message.setTextColor(Color.RED)
                        // The field is emptied after a wrong PIN. The text stays red for any later
                        // message.
                        pinInput.text.clear()
                    }
                }
            }
        }

        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // These values are pixels, not dp.
            setPadding(48, 0, 48, 0)
            addView(message)
            addView(pinInput)
            addView(unlockButton)
        })
    }
}
