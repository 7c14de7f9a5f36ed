/*
 * ConstraintLayout that animates as one pressable unit: a press animation on touch down, a release
 * animation on touch up, and a click reported to one ClickAfterAnimListener after 200 ms. Both
 * handlers are attached in init, so every instance behaves this way without setup. Callers only
 * supply the listener.
 */
package com.meldera.quiz.other.views

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.other.AnimationManager

class ScaleConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var clickAfterAnimListener: ClickAfterAnimListener? = null

    init {
        setTouchAnim()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setTouchAnim() {
        setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> this.anim(AnimationManager.buttonUp(), fillAfter = true)
                MotionEvent.ACTION_DOWN -> this.anim(AnimationManager.buttonDown(), fillAfter = true)
            }
            // Not consuming the event lets the layout's normal click detection finish and fire the
            // click listener below.
            false
        }
        // The listener is notified after a short delay so the press animation can play first.
        setOnClickListener {
            // The listener field is read only when the delayed task runs. A listener set within
            // those 200 ms still gets the click, and if none is set by then, nothing happens.
            Handler().postDelayed({
                Log.d("setTouchAnim", "override fun setOnClickListener")
                clickAfterAnimListener?.onClickAfterAnim()
            }, 200)
        }
    }

    fun setClickAfterAnim(clickAfterAnimListener: ClickAfterAnimListener) {
        this.clickAfterAnimListener = clickAfterAnimListener
    }


}
