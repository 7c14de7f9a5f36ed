package com.meldera.quiz.repositories.database

import androidx.room.TypeConverter
import com.meldera.quiz.model.questions.db.Question

/**
 * Stores an Answered as its value. No converter takes a list, so Room still expands each
 * IN (:list) parameter to one mark per item.
 */
class DatabaseTypeConverters {

    @TypeConverter
    fun fromAnswered(answered: Question.Companion.Answered): String = answered.value

    @TypeConverter
    fun toAnswered(value: String): Question.Companion.Answered = Question.Companion.Answered.fromValue(value)
}
