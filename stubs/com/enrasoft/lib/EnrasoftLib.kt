// Stand-in for the maker's library entry points (com.enrasoft.lib), which can't be had here.
// The cookies and rate prompts are logged; the quit-apps screen is a dialog that closes the app.
package com.enrasoft.lib

import android.app.Activity
import android.app.AlertDialog
import android.util.Log

object EnrasoftLib {

    fun showCookiesView(activity: Activity) {
        Log.i(TAG, "cookies prompt for ${activity.javaClass.simpleName}")
    }

    fun tryToShowRate(activity: Activity, appName: String, iconRes: Int) {
        Log.i(TAG, "rate prompt for $appName")
    }

    fun showQuitApps(activity: Activity) {
        AlertDialog.Builder(activity)
            .setMessage("Quit?")
            .setPositiveButton("Quit") { _, _ -> activity.finish() }
            .setNegativeButton("Stay", null)
            .show()
    }

    private const val TAG = "EnrasoftLib"
}
