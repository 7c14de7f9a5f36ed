package com.meldera.quiz.other.views

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * The game's countdown bar. setProgressWithAnimation moves it to the new value over one countdown
 * tick.
 */
class CountdownProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyleHorizontal
) : ProgressBar(context, attrs, defStyleAttr) {

    fun setProgressWithAnimation(progress: Number) {
        ObjectAnimator.ofInt(this, "progress", progress.toInt()).setDuration(200).start()
    }
}
