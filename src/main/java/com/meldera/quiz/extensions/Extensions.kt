/*
 * Extension helpers for views and numbers that share no state and need no call order: they start
 * animations through AnimationManager, load a saved JPEG with a placeholder fallback, choose
 * localized text, round doubles, read a view's screen position and run one callback after layout.
 */
package com.meldera.quiz.extensions

import android.graphics.Point
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.pics.quiz.R
import com.meldera.quiz.other.AnimationManager
import com.meldera.quiz.other.getCurrentLanguage
import com.squareup.picasso.Picasso
import java.io.File

fun View.anim(
    arrayAnims: Array<Animation>,
    forceToShow: Boolean = false,
    fillAfter: Boolean = false,
    withListener: () -> Unit = {}
) {
    AnimationManager.startAnim(this, withListener, arrayAnims, fillAfter)
}

fun AppCompatImageView.loadImageFromMemory(dir: String?, idImage: String) {
    // The image is read from filesDir/dir/idImage.jpg, and a null dir becomes the literal path
    // segment "null".
    val file = File(this.context.filesDir, "$dir/$idImage.jpg")

    if (file.exists())
        Picasso.get()
            .load(file)
            .into(this)
    else
        this.setImageResource(R.drawable.ic_empty)
}

// Falls back to English when there is no text for the current language.
fun AppCompatTextView.loadName(name: Map<String, String>) {
    val currentLang = getCurrentLanguage(context)

    val textName = if (name.containsKey(currentLang))
        // An entry that exists but is empty also falls back to the English text.
        if (name[currentLang]?.isNotEmpty()!!)
            name[currentLang]
        else
            name["en"]
    else
        name["en"]

    this.text = textName
}

/**
 * The multiplier is 10^decimals, so 3.14159.round(2) gives rint(314.159) / 100 = 3.14; rint rounds
 * half to even, so 0.125.round(2) gives 0.12, and zero or negative decimals round to a whole
 * number.
 */
fun Double.round(decimals: Int): Double {
    var multiplier = 1.0
    repeat(decimals) { multiplier *= 10 }
    return Math.rint(this * multiplier) / multiplier
}


fun View.getLocationOnScreen(): Point {
    val location = IntArray(2)
    // Index 0 holds x and index 1 holds y, in screen coordinates.
    this.getLocationOnScreen(location)
    return Point(location[0], location[1])
}

fun View.waitForLayout(f: () -> Unit) {
    val vto: ViewTreeObserver = this.viewTreeObserver;
    vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself before calling f, so f runs only once, on the first
            // global layout after registration.
            this@waitForLayout.viewTreeObserver.removeOnGlobalLayoutListener(this);
            f();
        }
    });
}
