/*
 * Builds the statistics screen's data. getStatistics hands setStatisticsList and a result callback
 * to dataBackgroundProcess, and the callback publishes the outcome through the statisticsList
 * LiveData. setStatisticsList makes one entry for all categories and one per category, each filled
 * from the six counters that getCountersFor reads from DatabaseManager in a fixed order. The
 * callback keeps only Statistics elements of an ArrayList result, so a result of any other type
 * leaves the LiveData unchanged.
 */
package com.meldera.quiz.modules.statistics

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pics.quiz.R
import com.meldera.quiz.base.BaseViewModel
import com.meldera.quiz.model.Statistics
import com.meldera.quiz.other.Constants
import com.meldera.quiz.repositories.database.DatabaseManager

class StatisticsViewModel(application: Application): BaseViewModel(application) {

    /**
     * Mutable backing holder. Within this class only getStatistics writes to it, and observers see
     * it through the read-only statisticsList.
     */
    private val _statisticsList = MutableLiveData<ArrayList<Statistics>>()
    val statisticsList: LiveData<ArrayList<Statistics>>
        get() = _statisticsList

    fun getStatistics() {
        // The callback receives the producer's result untyped. The safe cast and filterIsInstance
        // drop anything that is not a Statistics, and the filtered elements are wrapped in a new
        // ArrayList before being set.
        dataBackgroundProcess(this::setStatisticsList) {
            (it as? ArrayList<*>)?.filterIsInstance<Statistics>()?.let { list ->
                _statisticsList.value = ArrayList(list)
            }
        }
    }

    private fun setStatisticsList(): ArrayList<Statistics> {
        // A capacity of 7 fits the one overall entry plus the six category entries appended below.
        // The adapter shows them by position in this order.
        val list = ArrayList<Statistics>(7)

        // With no argument, getCountersFor uses its default all-categories list, so this first row
        // totals every category.
        getCountersFor().let { c ->
            list.add(Statistics(context.getString(R.string.all_categories),
                nameStatisticText = c[0],
                completedPercentage = c[1],
                right = c[2],
                wrong = c[3],
                rightPercentage = c[4],
                wrongPercentage = c[5],
                imageRsc = R.drawable.statistics_1_progress)
            )
        }

        // Create an entry for each category
        getCountersFor(arrayListOf(Constants.Category.SCIENCE.value)).let {
            // Each block depends on getCountersFor's index order: 0 answered, 1 answered percent,
            // 2 right, 3 wrong, 4 right percent and 5 wrong percent. Changing that order means
            // changing every block here.
            list.add(Statistics(context.getString(R.string.science),
                nameStatisticText = it[0],
                completedPercentage = it[1],
                right = it[2],
                wrong = it[3],
                rightPercentage = it[4],
                wrongPercentage = it[5],
                imageRsc = R.drawable.ic_science_sphere)
            )
        }
        getCountersFor(arrayListOf(Constants.Category.GEOGRAPHY.value)).let {
            list.add(Statistics(context.getString(R.string.geography),
                nameStatisticText = it[0],
                completedPercentage = it[1],
                right = it[2],
                wrong = it[3],
                rightPercentage = it[4],
                wrongPercentage = it[5],
                imageRsc = R.drawable.ic_geography_sphere)
            )
        }
        getCountersFor(arrayListOf(Constants.Category.HISTORY.value)).let {
            list.add(Statistics(context.getString(R.string.history),
                nameStatisticText = it[0],
                completedPercentage = it[1],
                right = it[2],
                wrong = it[3],
                rightPercentage = it[4],
                wrongPercentage = it[5],
                imageRsc = R.drawable.ic_history_sphere)
            )
        }
        getCountersFor(arrayListOf(Constants.Category.ART.value)).let {
            list.add(Statistics(context.getString(R.string.art),
                nameStatisticText = it[0],
                completedPercentage = it[1],
                right = it[2],
                wrong = it[3],
                rightPercentage = it[4],
                wrongPercentage = it[5],
                imageRsc = R.drawable.ic_art_sphere)
            )
        }
        getCountersFor(arrayListOf(Constants.Category.SPORT.value)).let {
            list.add(Statistics(context.getString(R.string.sport),
                nameStatisticText = it[0],
                completedPercentage = it[1],
                right = it[2],
                wrong = it[3],
                rightPercentage = it[4],
                wrongPercentage = it[5],
                imageRsc = R.drawable.is_sport_sphere)
            )
        }
        getCountersFor(arrayListOf(Constants.Category.ENTERTAINMENT.value)).let {
            list.add(Statistics(context.getString(R.string.entertainment),
                nameStatisticText = it[0],
                completedPercentage = it[1],
                right = it[2],
                wrong = it[3],
                rightPercentage = it[4],
                wrongPercentage = it[5],
                imageRsc = R.drawable.ic_entertainment_sphere)
            )
        }

        return list
    }

    /**
     * Returns six integers in a fixed order that callers read by index. The categories list
     * narrows each DatabaseManager query and defaults to every category.
     */
    private fun getCountersFor(categories: ArrayList<String> = Constants.Category.allCategoriesStringList()): ArrayList<Int> {
        val list = ArrayList<Int>(6)

        val answeredCount = DatabaseManager.getAnsweredCount(context, categories)
        // With 30 answered out of 120 questions, the completed value is 30*100/120 = 25. Integer
        // division truncates, so 1 out of 3 gives 33. A total of zero makes the division throw
        // ArithmeticException, which the catch turns into 0.
        list.add(answeredCount)
        // Percentage for answered questions
        list.add(try { answeredCount * 100 / DatabaseManager.getCount(context, categories) } catch (e: Exception) { 0 })


        val correct = DatabaseManager.getCorrectAnsweredCount(context, categories)
        list.add(correct)
        val wrong = DatabaseManager.getWrongAnsweredCount(context, categories)
        list.add(wrong)

        // Percentage of right answers
        list.add(try { correct * 100 / (correct + wrong) } catch (e: Exception) { 0 })
        // The right and wrong percentages are truncated separately, so 1 right and 2 wrong give 33
        // and 66, which sum to 99. With no answers yet, correct + wrong is 0, and both percentages
        // fall back to 0 through the catch.
        list.add(try { wrong * 100 / (correct + wrong) } catch (e: Exception) { 0 })

        return list
    }

}
