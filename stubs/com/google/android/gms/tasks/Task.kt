// Stand-in for Play services tasks (com.google.android.gms.tasks): a task that is already complete.
package com.google.android.gms.tasks

import android.app.Activity

class Task<T>(private val value: T?, private val error: Exception? = null) {

    val isSuccessful: Boolean get() = error == null

    val result: T? get() = error?.let { throw it } ?: value

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        if (error == null && value != null) listener(value)
        return this
    }

    fun addOnCompleteListener(activity: Activity, listener: (Task<T>) -> Unit): Task<T> {
        listener(this)
        return this
    }
}
