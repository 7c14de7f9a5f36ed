/*
 * Shows a list of language flags, binding each language's image and name into an inflated row.
 * Tapping a row saves that language's value as the selected language in PreferencesManager and
 * then calls the adapter's listener. Rows fade in the first time their position exceeds the
 * highest position animated so far. Detaching a row resets its alpha and clears its animation.
 */
package com.meldera.quiz.modules.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.pics.quiz.R
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.other.AnimationManager
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.views.ScaleConstraintLayout
import com.meldera.quiz.repositories.PreferencesManager

class FlagsAdapter(
    private val languages: List<Constants.Language> = listOf(),
    private val listener: () -> Unit
) : RecyclerView.Adapter<FlagsAdapter.ViewHolder>() {

    class ViewHolder(
        val view: View,
        val listener: () -> Unit
    ) : RecyclerView.ViewHolder(view) {
        fun clearAnimation() {
            view.alpha = 1f
            view.clearAnimation()
        }

        fun bind(language: Constants.Language) {
            view.findViewById<AppCompatImageView>(R.id.flagImageContainer).apply {
                setImageResource(language.rsc)
            }
            view.findViewById<AppCompatTextView>(R.id.txt_flag_name).apply {
                text = language.nameText
            }
            view.findViewById<ScaleConstraintLayout>(R.id.flagItemLayout).apply {
                setOnClickListener {
                    // The selection is written before the listener runs, using a fresh
                    // PreferencesManager built from the row's context.
                    PreferencesManager(view.context).languageSelected = language.value
                    listener.invoke()
                }
            }
        }
    }

    /**
     * Starting at -1 lets position 0 animate. The value only grows, so scrolling back to earlier
     * rows never replays the fade.
     */
    private var lastPosition = -1

    // Fades in each newly shown item once, with a random duration and delay.
    private fun setAnimation(viewHolder: ViewHolder, position: Int) {

        if (position > lastPosition) {
            // The row stays hidden until the zoom animation, started after a random delay, brings
            // it in.
            viewHolder.itemView.alpha = 0f

                viewHolder.itemView.anim(
                    AnimationManager.zoomIn(
                        0f,
                        (200L..500L).random(),
                        (100L..700L).random()
                    )
                )
            lastPosition = position
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(languages[position])
        setAnimation(holder, position)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Restoring alpha matters because a row detached mid-fade and later rebound at an
        // already-animated position skips setAnimation and would otherwise stay transparent.
        holder.clearAnimation()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_flag, parent, false)
        ) { listener.invoke() }
    }

    override fun getItemCount(): Int = languages.size
}
