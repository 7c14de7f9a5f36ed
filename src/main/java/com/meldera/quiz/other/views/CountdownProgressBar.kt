package com.meldera.quiz.other.views

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The game's countdown bar; setProgressWithAnimation moves it to the new value with the platform's
 * progress animation.
 */
class CountdownProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    fun setProgressWithAnimation(progress: Number) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) setProgress(progress.toInt(), true)
        else setProgress(progress.toInt())
    }
}
