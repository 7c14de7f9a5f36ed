/*
 * Shows a list of Statistics rows in a RecyclerView. onCreateViewHolder inflates item_statistics
 * for each holder, and onBindViewHolder passes the entry at the bound position to ViewHolder.bind,
 * which writes the counters and percentages into that row's views. The list is taken at
 * construction, and its size drives getItemCount.
 */
package com.meldera.quiz.modules.statistics

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.enrasoft.lib.views.StrokedTextView
import com.pics.quiz.R
import com.meldera.quiz.model.Statistics

class StatisticsAdapter(val context: Context, private val statisticsList: ArrayList<Statistics> = arrayListOf()) : RecyclerView.Adapter<StatisticsAdapter.ViewHolder>() {

    private var lastPosition: Int = -1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(statisticsList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_statistics, parent, false)
        return ViewHolder(
                view, context)
    }

    override fun getItemCount() = statisticsList.size

    class ViewHolder(val view: View, val context: Context) : RecyclerView.ViewHolder(view) {

        /**
         * Every child view is looked up by id on each bind rather than cached. A row reused for
         * another entry therefore has all eight fields overwritten and keeps nothing from the
         * previous one.
         */
        fun bind(statistic: Statistics) {
            view.findViewById<StrokedTextView>(R.id.nameStatisticLabel).text = statistic.nameStatisticLabel
            view.findViewById<AppCompatTextView>(R.id.nameStatisticText).text = "${statistic.nameStatisticText}"
            view.findViewById<AppCompatTextView>(R.id.completedStatisticText).text = statistic.completedPercentage.asPercentage()
            view.findViewById<AppCompatTextView>(R.id.rightStatisticText).text = "${statistic.right}"
            view.findViewById<AppCompatTextView>(R.id.wrongStatisticText).text = "${statistic.wrong}"
            view.findViewById<AppCompatTextView>(R.id.percentageRightStatisticLabel).text = statistic.rightPercentage.asPercentage()
            view.findViewById<AppCompatTextView>(R.id.percentageWrongStatisticText).text = statistic.wrongPercentage.asPercentage()
            view.findViewById<AppCompatImageView>(R.id.iconStatisticItemImage).setImageResource(statistic.imageRsc)
        }

        /**
         * Appends a percent sign to the whole number, so 75 becomes "75%". No rounding happens
         * here because the values already arrive as integer percentages.
         */
        private fun Int.asPercentage() = "$this%"
    }

}
