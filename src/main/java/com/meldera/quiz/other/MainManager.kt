/*
 * A single shared instance, reached through getInstance, that reads and updates the player's
 * stored user, brains and score, all persisted through PreferencesManager.
 */
package com.meldera.quiz.other

import android.content.Context
import com.meldera.quiz.model.User
import com.meldera.quiz.repositories.PreferencesManager

class MainManager private constructor(val context: Context) {

    companion object : SingletonHolder<MainManager, Context>(::MainManager)

    fun updateUser(user: User) {
        PreferencesManager(context).user = user
    }

    val user: User get() = PreferencesManager(context).user

    /**
     * The sum is stored first and then clamped, so 3 brains plus -5 ends at 0.
     */
    fun addBrains(brainsToAdd: Int) {
        PreferencesManager(context).brains = PreferencesManager(context).brains + brainsToAdd
        if (PreferencesManager(context).brains < 0) {
            PreferencesManager(context).brains = 0
        }
    }

    /**
     * A change that would make the score negative is dropped rather than clamped: a score of 3
     * with -5 stays at 3.
     */
    fun addScore(scoreToAdd: Int) {
        val currentScoreToAdd = if (PreferencesManager(context).score + scoreToAdd < 0) {
            0
        } else {
            scoreToAdd
        }

        PreferencesManager(context).score = PreferencesManager(context).score + currentScoreToAdd
    }
}
