/*
 * Picks a position among the unanswered questions, pushed toward the start or the end of that list
 * by how well the player has been answering. Once more than six answers exist, the percentage
 * correct moves five stored thresholds. Below 65% they rise, so more rolls fall into the low
 * bands; above 80% they fall. Each is clamped to 0..100. A roll of 0..99 is then checked against
 * the thresholds in order to pick a band of percentages of the unanswered count, and a position is
 * drawn inside that band. The thresholds persist through PreferencesManager, so each call starts
 * from where the last one left them.
 */
package com.meldera.quiz.other

import android.content.Context
import android.util.Log
import com.meldera.quiz.repositories.PreferencesManager
import com.meldera.quiz.repositories.database.DatabaseManager
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

object DifficultyManager {

    const val REALLY_EASY_UNTIL_INIT = 30
    const val EASY_UNTIL_INIT = 60
    const val MEDIUM_UNTIL_INIT = 75
    const val MEDIUM_HARD_UNTIL_INIT = 90
    const val HARD_UNTIL_INIT = 100

    /**
     * The comparisons below are strict, so a result of exactly 65 or 80 leaves the thresholds
     * unchanged.
     */
    const val LOWER_LIMIT = 65
    const val UPPER_LIMIT = 80

    fun randomQuestionPos(context: Context, categories: ArrayList<String>): Int {
        var finalPos = 1

        val answeredCount = DatabaseManager.getAnsweredCount(context)
        // At least seven answers are needed before adjusting, which also keeps answeredCount from
        // being zero in the division below.
        if (answeredCount > 6) {
            val correctAnswersCount = DatabaseManager.getCorrectAnsweredCount(context)
            // Integer division truncates, so 9 correct of 14 gives 900 / 14 = 64, which is below
            // 65 and raises the thresholds.
            val percentageCorrect = correctAnswersCount * 100 / answeredCount

            Log.d("randomQuestionPos", "___________________________________________________")
            Log.d("randomQuestionPos", "percentageCorrect: $percentageCorrect")

            if (percentageCorrect < LOWER_LIMIT) {
                // Step sizes shrink from 4 for the lowest threshold to 1 for the top two, so the
                // easiest band moves fastest.
                PreferencesManager(context).reallyEasyUntil = min(100, PreferencesManager(context).reallyEasyUntil + 4)
                PreferencesManager(context).easyUntil = min(100, PreferencesManager(context).easyUntil + 3)
                PreferencesManager(context).mediumUntil = min(100, PreferencesManager(context).mediumUntil + 2)
                PreferencesManager(context).mediumHardUntil = min(100, PreferencesManager(context).mediumHardUntil + 1)
                PreferencesManager(context).hardUntil = min(100, PreferencesManager(context).hardUntil + 1)
            } else if (percentageCorrect > UPPER_LIMIT) {
                // Mirrors the raise above with the same step sizes, clamped at 0 instead of 100.
                PreferencesManager(context).reallyEasyUntil = max(0, PreferencesManager(context).reallyEasyUntil - 4)
                PreferencesManager(context).easyUntil = max(0, PreferencesManager(context).easyUntil - 3)
                PreferencesManager(context).mediumUntil = max(0, PreferencesManager(context).mediumUntil - 2)
                PreferencesManager(context).mediumHardUntil = max(0, PreferencesManager(context).mediumHardUntil - 1)
                PreferencesManager(context).hardUntil = max(0, PreferencesManager(context).hardUntil - 1)
            }
        }

        val notAnsweredCount = DatabaseManager.getNotAnsweredCount(context, categories)

        Log.d("randomQuestionPos", "reallyEasyUntil: ${PreferencesManager(context).reallyEasyUntil}")
        Log.d("randomQuestionPos", "easyPercentage: ${PreferencesManager(context).easyUntil}")
        Log.d("randomQuestionPos", "mediumPercentage: ${PreferencesManager(context).mediumUntil}")
        Log.d("randomQuestionPos", "mediumHardPercentage: ${PreferencesManager(context).mediumHardUntil}")
        Log.d("randomQuestionPos", "hardPercentage: ${PreferencesManager(context).hardUntil}")
        // The roll is 0..99 inclusive, and the checks use strict less-than, so a threshold of 100
        // catches every roll and a threshold of 0 catches none.
        val randomValue = (0..99).random()
        // The bands are percentages of notAnsweredCount. hardUntil is never consulted: any roll at
        // or above mediumHardUntil takes the 50..100 band. For example, with reallyEasyUntil 30
        // and easyUntil 60, a roll of 45 fails the first check and passes the second, giving the
        // 7..15 band.
        val percentageRange: Pair<Double, Double> = when {
            randomValue < PreferencesManager(context).reallyEasyUntil -> Pair(0.0, 7.0)
            randomValue < PreferencesManager(context).easyUntil -> Pair(7.0, 15.0)
            randomValue < PreferencesManager(context).mediumUntil -> Pair(15.0, 25.0)
            randomValue < PreferencesManager(context).mediumHardUntil -> Pair(25.0, 50.0)
            else -> Pair(50.0, 100.0)
        }

        // An empty range (e.g. no unanswered questions) keeps the default position
        try {
            // With 200 unanswered questions and the 7..15 band, this draws from 14.0 up to (not
            // including) 30.0, and truncation gives a position from 14 to 29.
            finalPos = Random.nextDouble(
                percentageRange.first * notAnsweredCount / 100,
                percentageRange.second * notAnsweredCount / 100
            ).toInt()
            Log.d("randomQuestionPos", "final pos: $finalPos")
        } catch (ignored: IllegalArgumentException) {
        }

        return finalPos
    }
}
