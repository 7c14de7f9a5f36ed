/*
 * A damped cosine easing, 1 − e^(−t/amplitude)·cos(frequency·t), which starts at 0 and swings
 * around 1 as the swings die away.
 */
package com.meldera.quiz.other

import android.view.animation.Interpolator

class MyBounceInterpolator(val amplitude: Double = 1.0, val frequency: Double = 10.0) : Interpolator {
    override fun getInterpolation(time: Float): Float {
        return (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1).toFloat()
    }
}
