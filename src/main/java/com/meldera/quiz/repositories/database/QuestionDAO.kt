/*
 * Room data access for the question table: generated insert, update and delete by entity,
 * whole-table and per-category reads, counts filtered by category and answered state, and a
 * windowed query for unanswered questions that is built by hand and run as a raw query.
 */
package com.meldera.quiz.repositories.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Update
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery
import com.meldera.quiz.model.questions.db.Question
import com.meldera.quiz.other.Constants

@Dao
interface QuestionDAO {
    @Insert
    fun insertAll(vararg question: Question): LongArray

    @Update
    fun updateAll(vararg question: Question): Int

    @Delete
    fun delete(question: Question): Int

    @Query("select * from question")
    fun getQuestions(): Array<Question>

    @Query("select Count(*) from question where category IN (:categories)")
    fun getCount(categories: ArrayList<String> = Constants.Category.allCategoriesStringList()): Int

    /**
     * Rows with an empty category are left out of the list.
     */
    @Query("select DISTINCT(category) from question where category <> ''")
    fun getCategories(): Array<String>

    /**
     * Both lists are expanded into IN clauses, so a row counts when its category and its answered
     * state each match one entry.
     */
    @Query("select Count(*) from question where category IN (:categories) AND answered IN (:answered)")
    fun getAnsweredCount(
        categories: ArrayList<String>,
        answered: ArrayList<String>
    ): Int

    /**
     * Position 1 covers ids 0–49 and position 2 covers ids 50–99. The window is applied to id, not
     * row_num. Room 2.4 cannot parse ROW_NUMBER() OVER in @Query, so the same SQL runs through
     * @RawQuery, with one mark per category.
     */
    fun getNextQuestion(
        position: Int,
        categories: ArrayList<String>,
        answered: String
    ): Array<Question> {
        // One mark per category keeps the placeholders equal to the bound values; two categories
        // give "?,?".
        val marks = categories.joinToString(",") { "?" }
        val sql = "SELECT * FROM (SELECT ROW_NUMBER() OVER (ORDER BY category) AS row_num, * FROM question WHERE category IN ($marks) AND answered = ?) WHERE id BETWEEN ((? - 1) * 50) AND ((? * 50) - 1)"
        // Bound left to right: the categories, then the answered state, then the position twice
        // for the lower and upper id bounds.
        return getNextQuestionRaw(SimpleSQLiteQuery(sql, arrayOf<Any>(*categories.toTypedArray(), answered, position, position)))
    }

    /**
     * Room does not check this SQL at build time, so a typo fails only when the query runs.
     */
    @RawQuery
    fun getNextQuestionRaw(query: SupportSQLiteQuery): Array<Question>
}
