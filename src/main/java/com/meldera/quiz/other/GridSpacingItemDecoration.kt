package com.meldera.quiz.other

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps spacing pixels around every item, and the same space above the first one only.
 */
class GridSpacingItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val top = if (parent.getChildAdapterPosition(view) == 0) spacing else 0
        outRect.set(spacing, top, spacing, spacing)
    }
}
