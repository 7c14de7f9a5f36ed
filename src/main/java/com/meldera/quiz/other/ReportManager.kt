/*
 * A single shared instance that logs named events to Firebase Analytics, packing an optional
 * action, an optional label and any extra string parameters into one Bundle.
 */
package com.meldera.quiz.other

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class ReportManager private constructor(val context: Context) {

    companion object : SingletonHolder<ReportManager, Context>(::ReportManager)

    fun report(name: String, action: String? = null, label: String? = null, params: HashMap<String, String>? = null) {
        val param = Bundle().apply {
            putString("action", action)
            putString("label", label)
            // Extra parameters are written after action and label, so an entry keyed "action" or
            // "label" replaces those values.
            params?.forEach {
                putString(it.key, it.value)
            }
        }
        FirebaseAnalytics.getInstance(context).logEvent(name, param)
    }

    fun crashReport(ex: Exception) {
        crashReport(ex.message)
    }

    fun crashReport(message: String?) {
    }
}
