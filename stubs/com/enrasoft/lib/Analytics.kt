// Stand-in for the maker's analytics (com.enrasoft.lib), which can't be had here: events go to the log.
package com.enrasoft.lib

import android.content.Context
import android.util.Log

class Analytics {
    fun trackEvent(context: Context, category: String, action: String, label: String) {
        Log.i("Analytics", "$category / $action / $label")
    }
}
