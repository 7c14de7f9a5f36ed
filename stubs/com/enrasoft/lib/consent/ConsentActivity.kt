// Stand-in for the maker's consent screen (com.enrasoft.lib.consent), which can't be had here:
// a plain screen that names the app and closes on a tap.
package com.enrasoft.lib.consent

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView

class ConsentActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            text = "${getString(intent.getIntExtra(APP_NAME, 0))}: ads consent"
            setOnClickListener { finish() }
        })
    }

    companion object {
        private const val APP_NAME = "app_name"

        fun showConsentActivity(activity: Activity, appNameRes: Int, iconRes: Int, fromMenu: Boolean, forced: Boolean) {
            activity.startActivity(Intent(activity, ConsentActivity::class.java).putExtra(APP_NAME, appNameRes))
        }
    }
}
