package com.meldera.quiz.base

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Base of every view model. dataBackgroundProcess runs the work off the main thread and hands its
 * result to the callback on the main thread.
 */
open class BaseViewModel(application: Application) : AndroidViewModel(application) {

    val context: Context
        get() = getApplication()

    /** Receives the arguments of the fragment that owns this view model. */
    open fun initialData(bundle: Bundle) {}

    fun dataBackgroundProcess(work: () -> Any?, result: (Any?) -> Unit = {}) {
        viewModelScope.launch {
            result(withContext(Dispatchers.IO) { work() })
        }
    }
}
