/*
 * Adapts Animation.AnimationListener to a single end callback: each call to onAnimationEnd(func)
 * replaces the earlier block, and while none is set the end is ignored.
 */
package com.meldera.quiz.other

import android.view.animation.Animation

/**
 * An Animation.AnimationListener whose end is set with a block: onAnimationEnd { ... }.
 */
class __AnimationListener : Animation.AnimationListener {

    private var _onAnimationEnd: ((Animation?) -> Unit)? = null

    fun onAnimationEnd(func: (Animation?) -> Unit) {
        _onAnimationEnd = func
    }

    override fun onAnimationEnd(animation: Animation?) {
        _onAnimationEnd?.invoke(animation)
    }

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationRepeat(animation: Animation?) {}
}
