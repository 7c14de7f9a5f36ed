/*
 * Carries the same question content as Question, without id, score or answered state, as a plain
 * Serializable class.
 */
package com.meldera.quiz.model.questions.db

import java.io.Serializable

class QuestionJson(
    var category: String? = "",
    var answer1: String? = "",
    var answer2: String? = "",
    var answer3: String? = "",
    var answerCorrect: String? = "",
    var question: String? = "",
    var difficulty: Int? = 0,
    var link: String? = ""
): Serializable
