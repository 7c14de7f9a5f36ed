/*
 * Thin layer over QuestionDAO where each public call fetches the database for the language active
 * at that moment, so the same call may reach a different file after a language change. The four
 * answered counts share one DAO query and differ only in the Answered values they pass.
 * getNextQuestion combines the user's category flags, an index from DifficultyManager and the
 * paged DAO query to choose one unanswered question.
 */
package com.meldera.quiz.repositories.database

import android.content.Context
import com.meldera.quiz.model.questions.db.Question
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.DifficultyManager
import com.meldera.quiz.other.MainManager

object DatabaseManager {
    /**
     * Returns one row id per question, in list order; under Room's default conflict strategy a
     * duplicate primary key aborts the insert and throws.
     */
    fun addQuestions(context: Context, questions: ArrayList<Question>): LongArray {
        return AppDatabase.getInstance(context).questionDao().insertAll(*questions.toTypedArray())
    }

    /**
     * Rows are matched by primary key; the result is the number of rows changed, so 0 means the
     * question was not stored.
     */
    fun updateQuestion(context: Context, question: Question): Int {
        return AppDatabase.getInstance(context).questionDao().updateAll(question)
    }

    /**
     * Copies the DAO array into a new mutable list; an empty table gives an empty list.
     */
    fun getQuestions(context: Context): ArrayList<Question> {
        val list = ArrayList<Question>()
        val result = AppDatabase.getInstance(context).questionDao().getQuestions()
        if (result.isNotEmpty())
            list.addAll(result)

        return list
    }

    /**
     * By default it counts across every category listed in Constants.
     */
    fun getCount(context: Context, categories: ArrayList<String> = Constants.Category.allCategoriesStringList()): Int {
        return AppDatabase.getInstance(context).questionDao().getCount(categories)
    }

    /**
     * The DAO already returns distinct, non-empty categories; passing them through a hash set
     * means the result follows the set's order, not the query's.
     */
    fun getCategories(context: Context): ArrayList<String> {
        val list = ArrayList<String>()
        val result = AppDatabase.getInstance(context).questionDao().getCategories()
        if (result.isNotEmpty()) {
            val listHashSet = result.toHashSet()
            list.addAll(listHashSet)
        }
        return list
    }

    /**
     * Answered means CORRECT or WRONG, so this count plus getNotAnsweredCount covers every row
     * whose state is one of the three values.
     */
    fun getAnsweredCount(context: Context, categories: ArrayList<String> = Constants.Category.allCategoriesStringList()): Int {
        return AppDatabase.getInstance(context).questionDao().getAnsweredCount(categories, arrayListOf(Question.Companion.Answered.CORRECT.value, Question.Companion.Answered.WRONG.value))
    }

    fun getNotAnsweredCount(context: Context, categories: ArrayList<String> = Constants.Category.allCategoriesStringList()): Int {
        return AppDatabase.getInstance(context).questionDao().getAnsweredCount(categories, arrayListOf(Question.Companion.Answered.NOT_YET.value))
    }

    fun getCorrectAnsweredCount(context: Context, categories: ArrayList<String> = Constants.Category.allCategoriesStringList()): Int {
        return AppDatabase.getInstance(context).questionDao().getAnsweredCount(categories, arrayListOf(Question.Companion.Answered.CORRECT.value))
    }

    fun getWrongAnsweredCount(context: Context, categories: ArrayList<String> = Constants.Category.allCategoriesStringList()): Int {
        return AppDatabase.getInstance(context).questionDao().getAnsweredCount(categories, arrayListOf(Question.Companion.Answered.WRONG.value))
    }

    /**
     * Category choices are read from the user on every call, so a change takes effect on the next
     * question.
     */
    fun getNextQuestion(context: Context): Question {
        val categoriesSelected = getCategoriesSelected(context)
        val question = Question()
        val dao = AppDatabase.getInstance(context).questionDao()
        // DifficultyManager gives an index among the unanswered questions of the selected
        // categories, easiest first; getNextQuestion reads them in pages of 50 ids, so the pages
        // are read in order until that index is reached.
        val position = DifficultyManager.randomQuestionPos(context, categoriesSelected)
        // Page count comes from all rows: 120 questions gives 120 / 50 + 1 = 3 pages, ids 0–149;
        // the sequence is lazy, so pages past the chosen index are never queried.
        val unanswered = (1..dao.getCount() / 50 + 1).asSequence()
            .flatMap { dao.getNextQuestion(it, categoriesSelected, Question.Companion.Answered.NOT_YET.value).asSequence() }
        // If no unanswered question is left, or no category is selected, a blank Question is
        // returned instead of null.
        return unanswered.elementAtOrNull(position) ?: question
    }

    /**
     * Categories are added in a fixed order; with nothing selected, the list is empty.
     */
    private fun getCategoriesSelected(context: Context): ArrayList<String> {
        val list = ArrayList<String>()
        val user = MainManager.getInstance(context).user
        if (user.isScienceSelected)
            list.add(Constants.Category.SCIENCE.value)
        if (user.isArtSelected)
            list.add(Constants.Category.ART.value)
        if (user.isEntertainmentSelected)
            list.add(Constants.Category.ENTERTAINMENT.value)
        if (user.isGeographySelected)
            list.add(Constants.Category.GEOGRAPHY.value)
        if (user.isHistorySelected)
            list.add(Constants.Category.HISTORY.value)
        if (user.isSportSelected)
            list.add(Constants.Category.SPORT.value)

        return list
    }
}
