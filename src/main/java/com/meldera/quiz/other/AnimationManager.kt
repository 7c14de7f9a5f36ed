/*
 * Builds ready-made view animations and plays them on views. Each builder method returns an array
 * of configured Animation objects, or one Animation for the fade helpers, and nothing runs until
 * that array is passed to startAnim. startAnim groups the array into one AnimationSet, so its
 * members play together and their transforms combine on the same view. Every duration is
 * multiplied by ANIM_SPEED_FACTOR, but startOffset and delay values are used as given. Builders
 * hold no state, so each call yields fresh objects that can be started once without touching other
 * calls.
 */
package com.meldera.quiz.other

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import com.meldera.quiz.other.Constants.ANIM_SPEED_FACTOR

object AnimationManager {

    /**
     * The three members repeat forever in reverse, and the vertical bob runs slower than the other
     * two: with the default 50, the rotation and side-to-side moves take 50 ms each and the bob
     * takes (50 * 1.2).toLong() = 60 ms, so the motions drift out of step and the shake looks
     * irregular.
     */
    fun shake( duration: Long = 50 ) : Array<Animation>{

        // The tilt swings between -5 and 5 degrees about the view's centre, since both pivots are
        // 0.5 relative to the view itself.
        val anim1 = RotateAnimation(-5.0f, 5.0f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        anim1.duration = duration * ANIM_SPEED_FACTOR
        anim1.interpolator = DecelerateInterpolator()
        anim1.repeatCount  = Animation.INFINITE
        anim1.repeatMode = Animation.REVERSE

        // These are absolute translation values in pixels, so the bob covers 2 px whatever the
        // view size.
        val anim2 = TranslateAnimation(0.0f, 0.0f, -1.0f, 1.0f)
        anim2.duration = (duration * 1.2).toLong() * ANIM_SPEED_FACTOR
        anim2.interpolator = AccelerateInterpolator()
        anim2.repeatCount  = Animation.INFINITE
        anim2.repeatMode = Animation.REVERSE

        val anim3 = TranslateAnimation(-10.0f, 10.0f, 0.0f, 0.0f)
        anim3.duration = duration * ANIM_SPEED_FACTOR
        anim3.interpolator = AccelerateDecelerateInterpolator()
        anim3.repeatCount  = Animation.INFINITE
        anim3.repeatMode = Animation.REVERSE

        return arrayOf(anim1, anim2, anim3)
    }

    /**
     * Same timing and shape as shake, but with a tilt of only ±0.5 degrees and a sideways move of
     * ±2 px, for a much subtler wobble.
     */
    fun shakeButtons( duration: Long = 50 ) : Array<Animation>{

        val anim1 = RotateAnimation(-0.5f, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        anim1.duration = duration * ANIM_SPEED_FACTOR
        anim1.interpolator = DecelerateInterpolator()
        anim1.repeatCount  = Animation.INFINITE
        anim1.repeatMode = Animation.REVERSE

        val anim2 = TranslateAnimation(0.0f, 0.0f, -1.0f, 1.0f)
        anim2.duration = (duration * 1.2).toLong() * ANIM_SPEED_FACTOR
        anim2.interpolator = AccelerateInterpolator()
        anim2.repeatCount  = Animation.INFINITE
        anim2.repeatMode = Animation.REVERSE

        val anim3 = TranslateAnimation(-2.0f, 2.0f, 0.0f, 0.0f)
        anim3.duration = duration * ANIM_SPEED_FACTOR
        anim3.interpolator = AccelerateDecelerateInterpolator()
        anim3.repeatCount  = Animation.INFINITE
        anim3.repeatMode = Animation.REVERSE

        return arrayOf(anim1, anim2, anim3)
    }


    /**
     * Grows or shrinks the view from the given scale to its normal size about its centre, with no
     * fade: for example, scale 0.5 starts it at half size.
     */
    fun zoomInNoAlpha( scale: Float, duration: Long = 200, startOffset: Long = 0 ): Array<Animation>{

        val anim1 = ScaleAnimation(
            scale, 1f, scale, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        anim1.duration = duration * ANIM_SPEED_FACTOR
        anim1.interpolator = DecelerateInterpolator()
        anim1.startOffset = startOffset

        return arrayOf(anim1)
    }


    /**
     * The scale part takes duration (200 ms by default), but the fade always takes 500 ms with the
     * same delay, so the view goes on fading after it has reached the target size.
     */
    fun zoomOut( to: Float, duration: Long = 200, delay: Long = 0 ): Array<Animation>{

        val anim1 = ScaleAnimation(
            1f, to, 1f, to, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        anim1.duration = duration * ANIM_SPEED_FACTOR
        anim1.interpolator = DecelerateInterpolator()
        anim1.startOffset = delay
        // Holds the final scale after the scale animation ends instead of snapping back to full
        // size.
        anim1.fillAfter = true

        val fadeOut = fadeOut(500, delay)

        return arrayOf(anim1, fadeOut)
    }

    /**
     * Mirror of zoomOut: it scales from `from` up to 1 while fading in over a fixed 200 ms,
     * starting after the same delay.
     */
    fun zoomIn( from: Float, duration: Long = 200, delay: Long = 0 ): Array<Animation>{

        val anim1 = ScaleAnimation(
            from, 1f, from, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        anim1.duration = duration * ANIM_SPEED_FACTOR
        anim1.interpolator = DecelerateInterpolator()
        anim1.startOffset = delay

        val fadeIn = fadeIn(200, delay)

        return arrayOf(anim1, fadeIn)
    }


    /**
     * One full turn every 10000 ms with a linear interpolator, repeating forever; because 360
     * degrees ends where 0 began, each restart is seamless and the spin looks continuous.
     */
    fun rotate() : Array<Animation>{

        val anim = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        anim.duration = 10000 * ANIM_SPEED_FACTOR
        anim.interpolator = LinearInterpolator()
        anim.repeatCount = Animation.INFINITE

        return arrayOf(anim)
    }

    fun slideUp(delay: Long = 0) : Array<Animation>{

        // Starts 300 px below the view's place and eases up into it over 500 ms.
        val anim = TranslateAnimation(0f, 0f, 300f, 0f)

        anim.duration = 500 * ANIM_SPEED_FACTOR
        anim.interpolator = DecelerateInterpolator()
        anim.startOffset = delay

        return arrayOf(anim)
    }

    fun slideDown(delay: Long = 0, offset: Float = 300f, duration: Long = 500) : Array<Animation>{

        // The offset is applied to Y. A positive offset starts the view that many pixels above its
        // place and drops it into position.
        val anim = TranslateAnimation(0f, 0f, -offset, 0f)
        anim.duration = duration * ANIM_SPEED_FACTOR
        anim.interpolator = DecelerateInterpolator()
        anim.startOffset = delay

        return arrayOf(anim)
    }

    fun slideRight( delay: Long = 0) : Array<Animation>{

        // Moves the view 3000 px to the right over 1000 ms; no fillAfter is set here, so keeping
        // it off-screen relies on the fillAfter passed to startAnim.
        val anim = TranslateAnimation(0f, 3000f, 0f, 0f)
        anim.duration = 1000 * ANIM_SPEED_FACTOR
        anim.interpolator = DecelerateInterpolator()
        anim.startOffset = delay

        return arrayOf(anim)
    }

    /**
     * Pair with buttonUp: this shrinks to 95% in 200 ms and holds that size through fillAfter
     * while pressed, and buttonUp starts from exactly 0.95 so the release has no jump.
     */
    fun buttonDown() : Array<Animation> {
        val anim = ScaleAnimation(
            1f, 0.95f, 1f, 0.95f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        anim.duration = 200 * ANIM_SPEED_FACTOR
        anim.interpolator = DecelerateInterpolator()
        anim.fillAfter = true

        return arrayOf(anim)
    }

    fun buttonUp() : Array<Animation> {
        val anim = ScaleAnimation(
            0.95f, 1f, 0.95f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        anim.duration = 200 * ANIM_SPEED_FACTOR
        anim.interpolator = DecelerateInterpolator()
        anim.fillAfter = true

        return arrayOf(anim)
    }

    /**
     * repeatMode only matters when repeatCount is above 0; with the default count of 0 the fade
     * runs once from transparent to opaque.
     */
    fun fadeIn(duration: Long, startOffset: Long = 0, repeatCount: Int = 0, repeatMode: Int = Animation.REVERSE) : Animation{

        val anim = AlphaAnimation(0f, 1f)
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.duration = duration * ANIM_SPEED_FACTOR
        anim.startOffset = startOffset
        anim.repeatCount  = repeatCount
        anim.repeatMode = repeatMode

        return anim
    }

    fun fadeOut(duration: Long, startOffset: Long = 0, repeatCount: Int = 0, repeatMode: Int = Animation.REVERSE) : Animation{

        val anim = AlphaAnimation(1f, 0f)
        anim.interpolator = AccelerateDecelerateInterpolator()
        anim.duration = duration * ANIM_SPEED_FACTOR
        anim.startOffset = startOffset
        anim.repeatCount  = repeatCount
        anim.repeatMode = repeatMode

        return anim
    }

    /**
     * Plays after a fixed 600 ms wait. First comes a small 2-degree tilt and a 50 px right, 10 px
     * down nudge; then, at 800 ms, a -10 degree tilt and a 2000 px left, 500 px down throw. The
     * early nudge reads as a wind-up before the card is swept off to the left.
     */
    fun swipeLeft() : Array<Animation>{

        val delay: Long = 600

        val anim1 = RotateAnimation(0f, 2f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        anim1.interpolator = AccelerateInterpolator()
        anim1.duration = 100 * ANIM_SPEED_FACTOR
        anim1.startOffset = delay

        val anim2 = TranslateAnimation(0f, 50f, 0f, 10f)
        anim2.duration = 200 * ANIM_SPEED_FACTOR
        anim2.startOffset = delay
        anim2.interpolator = AccelerateInterpolator()

        val anim3 = RotateAnimation(0f, -10f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f)
        anim3.interpolator = AccelerateInterpolator()
        anim3.duration = 200 * ANIM_SPEED_FACTOR
        anim3.startOffset = delay + 200

        val anim4 = TranslateAnimation(0f, -2000f, 0f, 500f)
        anim4.duration = 500 * ANIM_SPEED_FACTOR
        anim4.interpolator = AccelerateInterpolator()
        anim4.startOffset = delay + 200

        return arrayOf(anim1, anim2, anim3, anim4)
    }

    /**
     * AnimationSet(false) keeps each child's own interpolator instead of imposing one shared one.
     * The start callback forces the view to full alpha and VISIBLE, so views hidden beforehand
     * appear as the animation starts. The caller's listener runs from onAnimationEnd.
     */
    fun startAnim(view: View, listener: () -> Unit = {}, anims : Array<Animation>, fillAfter : Boolean = false) {
        val animSet = AnimationSet(false)

        for (anim in anims)
            animSet.addAnimation(anim)

        animSet.fillAfter = fillAfter
        animSet.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {
                view.alpha = 1f
                view.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animation?) {
                listener()
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        view.startAnimation(animSet)
    }
}
