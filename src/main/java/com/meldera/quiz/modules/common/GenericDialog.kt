package com.meldera.quiz.modules.common

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.other.AnimationManager
import com.pics.quiz.R

/**
 * A dialog with an icon, a title, a text, a right button and, when leftText is given, a left one.
 * The right button is the dialog's action; the left button, Back or a touch outside dismiss it,
 * and every dismissal is reported with the tag.
 */
class GenericDialog private constructor(
    activity: Activity,
    private val listener: GenericDialogListener,
    private val tag: String
) : AppCompatDialog(activity) {

    interface GenericDialogListener {
        fun onGenericDialogRightClicked(tag: String)
        fun onGenericDialogLeftClicked(tag: String)
        fun onGenericDialogDismiss(tag: String)
    }

    private var rightClicked = false

    companion object {
        /** listener defaults to the activity; animateIcon zooms the icon in. */
        fun newInstance(
            activity: Activity, listener: GenericDialogListener?, title: String, text: String,
            rightText: String, leftText: String?, tag: String?, @DrawableRes iconRes: Int,
            animateIcon: Boolean = false
        ): GenericDialog {
            val dialog = GenericDialog(activity, listener ?: activity as GenericDialogListener, tag ?: "")
            dialog.setContentView(R.layout.dialog_generic)
            dialog.findViewById<TextView>(R.id.genericDialogTitle)?.text = title
            dialog.findViewById<TextView>(R.id.genericDialogText)?.text = text
            dialog.findViewById<AppCompatImageView>(R.id.genericDialogIcon)?.apply {
                setImageResource(iconRes)
                if (animateIcon) anim(AnimationManager.zoomIn(0f, 500))
            }
            dialog.findViewById<AppCompatButton>(R.id.genericDialogRightButton)?.apply {
                this.text = rightText
                setOnClickListener { dialog.onRightClicked() }
            }
            dialog.findViewById<AppCompatButton>(R.id.genericDialogLeftButton)?.apply {
                if (leftText == null) visibility = View.GONE
                this.text = leftText
                setOnClickListener { dialog.onLeftClicked() }
            }
            dialog.setOnDismissListener { if (!dialog.rightClicked) dialog.listener.onGenericDialogDismiss(dialog.tag) }
            dialog.show()
            return dialog
        }
    }

    private fun onRightClicked() {
        rightClicked = true
        dismiss()
        listener.onGenericDialogRightClicked(tag)
    }

    private fun onLeftClicked() {
        listener.onGenericDialogLeftClicked(tag)
        dismiss()
    }
}
