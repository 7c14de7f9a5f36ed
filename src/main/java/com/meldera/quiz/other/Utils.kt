/*
 * Standalone helpers: look up a drawable id by name, test whether a host name resolves, choose the
 * app language, and load that language's JSON asset. It also adds a builder-style way to attach an
 * animation listener. getCurrentLanguage decides which asset loadJsonFromAsset opens.
 */
package com.meldera.quiz.other

import android.content.Context
import android.util.Log
import android.view.animation.Animation
import com.meldera.quiz.repositories.PreferencesManager
import java.io.IOException
import java.net.InetAddress
import java.util.Locale

fun getResId(resName: String, context: Context): Int? {
    return try {
        // getIdentifier returns 0 when no such drawable exists, so null comes back only when the
        // lookup throws.
        context.resources.getIdentifier(resName, "drawable", context.packageName)
    } catch (e: Exception) {
        e.printStackTrace()
        ReportManager.getInstance(context).crashReport(e)
        null
    }
}

fun isInternetAvailable(): Boolean {
    try {
        // This lookup does network I/O, so it must not run on Android's main thread. Any failure,
        // such as an unresolvable host, yields false.
        val address = InetAddress.getByName("google.com")
        return !address.equals("")
    } catch (e: Exception) {
        return false
    }
}

/**
 * A non-empty saved choice wins. Otherwise the device language is used if it is one of the five
 * listed, and anything else becomes "en", so a device set to "pt" gets "en". A null context skips
 * the saved choice entirely.
 */
fun getCurrentLanguage(context: Context?): String {
    return when {
        context != null && !PreferencesManager(context).languageSelected.equals("") -> PreferencesManager(context).languageSelected
        Locale.getDefault().language != null -> {
            when (Locale.getDefault().language) {
                "es", "fr", "de", "it", "ru" -> Locale.getDefault().language
                else -> "en"
            }
        }
        else -> "en"
    }
}

fun loadJsonFromAsset(context: Context): String? {
    var json: String? = null
    try {
        val language = getCurrentLanguage(context)
        // Any unrecognised code, including one taken from preferences, falls back to the English
        // file.
        val jsonFileName = when (language) {
            "es" -> "l_1.json"
            "en" -> "l_2.json"
            "de" -> "l_3.json"
            "fr" -> "l_4.json"
            "it" -> "l_5.json"
            "ru" -> "l_6.json"
            else -> "l_2.json"
        }
        val inputStream = context.assets.open(jsonFileName)
        val size = inputStream.available()
        val buffer = ByteArray(size)
        inputStream.read(buffer)
        inputStream.close()
        json = String(buffer, charset("UTF-8"))
    } catch (ex: IOException) {
        ex.printStackTrace()
        Log.d("TEST_INIT", "IOException $Unit")
    }
    // Stays null when the asset cannot be opened or read.
    return json
}

// Builds a listener through the given configuration block and attaches it to the animation
fun Animation.setAnimationListener(func: __AnimationListener.() -> Unit) {
    val listener = __AnimationListener()
    listener.func()
    // The argument is a listener object rather than a configuration block, so this call resolves
    // to Animation's own setter and not back to this extension.
    setAnimationListener(listener)
}
