/*
 * Backs the quiz menu by gathering nine question counters on a background task and publishing the
 * results through LiveData. The counters give completion and correctness percentages, clear
 * selections for categories with no unanswered questions, save the user through MainManager, and
 * rebuild the six-entry category list. checkCategoriesSelected runs after that update, so the play
 * button reflects the pruned selections. The user object from MainManager is the state that this
 * class and the menu share.
 */
package com.meldera.quiz.modules.menu

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.pics.quiz.R
import com.meldera.quiz.base.BaseViewModel
import com.meldera.quiz.model.Category
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.MainManager
import com.meldera.quiz.repositories.database.DatabaseManager

class MenuViewModel(application: Application): BaseViewModel(application) {

    /**
     * Holds true when at least one of the six category flags on the stored user is set.
     */
    private val _enablePlayButton = MutableLiveData<Boolean>()
    val enablePlayButton: LiveData<Boolean>
        get() = _enablePlayButton

    /**
     * Set to true each time categoriesList is replaced, so observers then read the new list from
     * categoriesList.
     */
    private val _categoriesListUpdated = MutableLiveData<Boolean>()
    val categoriesListUpdated: LiveData<Boolean>
        get() = _categoriesListUpdated

    private val _percentageCompleted = MutableLiveData<Int>()
    val percentageCompleted: LiveData<Int>
        get() = _percentageCompleted

    private val _percentageCorrect = MutableLiveData<Int>()
    val percentageCorrect: LiveData<Int>
        get() = _percentageCorrect

    /**
     * Replaced, not mutated, on each refresh.
     */
    var categoriesList = ArrayList<Category>(6)

    fun checkCategoriesSelected() {
        val user = MainManager.getInstance(context).user
        val enabled = (user.isScienceSelected || user.isGeographySelected || user.isHistorySelected
                || user.isArtSelected || user.isSportSelected || user.isEntertainmentSelected)

        _enablePlayButton.value = enabled
    }

    fun refreshCategoriesList() {

        // Cleared first, so anything reading the list before the background result arrives sees no
        // categories.
        categoriesList = ArrayList(6)

        dataBackgroundProcess(
            {
                getCounters()
            }, {
                // If the result is not an ArrayList, nothing is updated and the percentages and
                // list keep their old values.
                val countersList = it as? ArrayList<*>

                countersList?.let { list ->
                    val counters = list.filterIsInstance<Int>()
                    val questionsCount = counters[8]
                    val questionsTotalCount = counters[6]
                    val questionsCorrect = counters[7]

                    // Integer division truncates: 37 answered of 120 total gives 3700 / 120 = 30.
                    if (questionsTotalCount != 0) _percentageCompleted.value = (100 * questionsCount/questionsTotalCount)
                    else _percentageCompleted.value = 0

                    // 25 correct of 37 answered gives 2500 / 37 = 67, since 67.56 is cut down.
                    if (questionsCount != 0) _percentageCorrect.value = (100 * questionsCorrect / questionsCount)
                    else _percentageCorrect.value = 0

                    // A category stays selected only while it still has unanswered questions
                    val user = MainManager.getInstance(context).user
                    user.isScienceSelected = counters[0] > 0 && user.isScienceSelected
                    user.isGeographySelected = counters[1] > 0 && user.isGeographySelected
                    user.isHistorySelected = counters[2] > 0 && user.isHistorySelected
                    user.isSportSelected = counters[3] > 0 && user.isSportSelected
                    user.isArtSelected = counters[4] > 0 && user.isArtSelected
                    user.isEntertainmentSelected = counters[5] > 0 && user.isEntertainmentSelected

                    // The pruned flags are saved before the list is built, so the list and the
                    // stored user agree.
                    MainManager.getInstance(context).updateUser(user)

                    // The entry order matches counter indices 0 to 5, and the last argument marks
                    // whether that category still has unanswered questions.
                    categoriesList = arrayListOf(
                        Category(Constants.Category.SCIENCE, R.drawable.ic_science_menu, R.drawable.ic_science_sphere,
                            user.isScienceSelected, counters[0] > 0),
                        Category(Constants.Category.GEOGRAPHY, R.drawable.ic_geography_menu, R.drawable.ic_geography_sphere,
                            user.isGeographySelected, counters[1] > 0),
                        Category(Constants.Category.HISTORY, R.drawable.ic_history_menu, R.drawable.ic_history_sphere,
                            user.isHistorySelected, counters[2] > 0),
                        Category(Constants.Category.SPORT, R.drawable.ic_sports_menu, R.drawable.is_sport_sphere,
                            user.isSportSelected, counters[3] > 0),
                        Category(Constants.Category.ART, R.drawable.ic_art_menu, R.drawable.ic_art_sphere,
                            user.isArtSelected, counters[4] > 0),
                        Category(Constants.Category.ENTERTAINMENT, R.drawable.ic_entertainment_menu, R.drawable.ic_entertainment_sphere,
                            user.isEntertainmentSelected, counters[5] > 0)
                    )

                    _categoriesListUpdated.value = true

                    // A user whose only selected category has just run out of questions ends with
                    // play disabled.
                    checkCategoriesSelected()
                }
            }
        )
    }

    // Indices 0-5: not answered per category, 6: total, 7: correct answered, 8: answered
    private fun getCounters(): ArrayList<Int> {
        // The order of the adds defines the indices that refreshCategoriesList reads, so
        // reordering them breaks that method.
        val counters: ArrayList<Int> = ArrayList(9)

        counters.add(DatabaseManager.getNotAnsweredCount(context, arrayListOf(Constants.Category.SCIENCE.value)))
        counters.add(DatabaseManager.getNotAnsweredCount(context, arrayListOf(Constants.Category.GEOGRAPHY.value)))
        counters.add(DatabaseManager.getNotAnsweredCount(context, arrayListOf(Constants.Category.HISTORY.value)))
        counters.add(DatabaseManager.getNotAnsweredCount(context, arrayListOf(Constants.Category.SPORT.value)))
        counters.add(DatabaseManager.getNotAnsweredCount(context, arrayListOf(Constants.Category.ART.value)))
        counters.add(DatabaseManager.getNotAnsweredCount(context, arrayListOf(Constants.Category.ENTERTAINMENT.value)))

        counters.add(DatabaseManager.getCount(context))
        // Counts correct answers across every category in one query, using the full category
        // string list.
        counters.add(DatabaseManager.getCorrectAnsweredCount(context, Constants.Category.allCategoriesStringList()))

        counters.add(DatabaseManager.getAnsweredCount(context))

        return counters
    }
}
