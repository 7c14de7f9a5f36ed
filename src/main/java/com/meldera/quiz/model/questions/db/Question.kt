/*
 * Maps one quiz question to a row of the Room table question, with each constructor property bound
 * to a column named by a companion constant. The answered state is stored as plain text. The
 * nested Answered enum turns those strings into typed values and falls back to NOT_YET for any
 * string it does not match.
 */
package com.meldera.quiz.model.questions.db

import android.annotation.SuppressLint
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Both indexes are non-unique, so two rows may carry the same question text; one index covers id
 * and the other covers the question text.
 */
@Entity(
    tableName = Question.TABLE_NAME,
    indices = [
        Index(value = [Question.ID], name = "ID_index", unique = false),
        Index(value = [Question.QUESTION], name = "question_index", unique = false)
    ]
)
@SuppressLint("RestrictedApi")
data class Question(
    @ColumnInfo(name = CATEGORY)
    var category: String? = "",
    @ColumnInfo(name = ANSWER_1)
    var answer1: String? = "",
    @ColumnInfo(name = ANSWER_2)
    var answer2: String? = "",
    @ColumnInfo(name = ANSWER_3)
    var answer3: String? = "",
    @ColumnInfo(name = ANSWER_CORRECT)
    var answerCorrect: String? = "",
    @ColumnInfo(name = QUESTION)
    var question: String? = "",
    @ColumnInfo(name = DIFFICULTY)
    var difficulty: Int? = 0,
    @ColumnInfo(name = LINK)
    var link: String? = "",
    @ColumnInfo(name = IS_ANSWERED)
    @set:JvmName("setIsAnswered")
    var isAnswered: String? = Answered.NOT_YET.value
) {

    /**
     * Declared in the class body, so id and score are left out of the data class equals, hashCode,
     * copy and toString; an id of 0 lets Room assign the next key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    var id: Int = 0
    @ColumnInfo(name = SCORE)
    var score: Int? = 0

    companion object {
        //Table Name
        const val TABLE_NAME = "question"

        //tables fields
        const val ID = "id"
        const val CATEGORY = "category"
        const val ANSWER_1 = "answer_1"
        const val ANSWER_2 = "answer_2"
        const val ANSWER_3 = "answer_3"
        const val ANSWER_CORRECT = "answer_correct"
        const val QUESTION = "question"
        const val DIFFICULTY = "difficulty"
        const val LINK = "link"
        const val IS_ANSWERED = "answered"
        const val SCORE = "score"

        enum class Answered(val value: String) {
            /**
             * These strings are stored in the answered column. Renaming one makes existing rows read back
             * as NOT_YET through fromValue.
             */
            NOT_YET("not_yet"), CORRECT("correct"), WRONG("wrong"), NOT_ANSWERED("not_answered");

            companion object {
                // Unknown values fall back to NOT_YET
                fun fromValue(value: String): Answered = try {
                    // first throws NoSuchElementException when no entry matches, and the catch
                    // turns that into NOT_YET; the match is exact, so "Correct" with a capital C
                    // also yields NOT_YET.
                    Answered.values().first { it.value == value }
                } catch (e: Exception) {
                    NOT_YET
                }
            }
        }

    }

}
