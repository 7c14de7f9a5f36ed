package com.meldera.quiz.repositories

import android.content.Context
import com.google.gson.Gson
import com.meldera.quiz.model.User
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.DifficultyManager

/**
 * The values stored in SharedPreferences, each with its start value.
 */
class PreferencesManager(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    var score: Int
        get() = preferences.getInt(SCORE, 0)
        set(value) = preferences.edit().putInt(SCORE, value).apply()

    var brains: Int
        get() = preferences.getInt(BRAINS, Constants.INITIAL_BRAINS)
        set(value) = preferences.edit().putInt(BRAINS, value).apply()

    var soundOn: Boolean
        get() = preferences.getBoolean(SOUND_ON, true)
        set(value) = preferences.edit().putBoolean(SOUND_ON, value).apply()

    var musicOn: Boolean
        get() = preferences.getBoolean(MUSIC_ON, false)
        set(value) = preferences.edit().putBoolean(MUSIC_ON, value).apply()

    /** "" until the user picks a language. */
    var languageSelected: String
        get() = preferences.getString(LANGUAGE_SELECTED, "") ?: ""
        set(value) = preferences.edit().putString(LANGUAGE_SELECTED, value).apply()

    /** A User with its defaults while none is stored. */
    var user: User
        get() = preferences.getString(USER, null)?.let { Gson().fromJson(it, User::class.java) } ?: User()
        set(value) = preferences.edit().putString(USER, Gson().toJson(value)).apply()

    var reallyEasyUntil: Int
        get() = preferences.getInt(REALLY_EASY_UNTIL, DifficultyManager.REALLY_EASY_UNTIL_INIT)
        set(value) = preferences.edit().putInt(REALLY_EASY_UNTIL, value).apply()

    var easyUntil: Int
        get() = preferences.getInt(EASY_UNTIL, DifficultyManager.EASY_UNTIL_INIT)
        set(value) = preferences.edit().putInt(EASY_UNTIL, value).apply()

    var mediumUntil: Int
        get() = preferences.getInt(MEDIUM_UNTIL, DifficultyManager.MEDIUM_UNTIL_INIT)
        set(value) = preferences.edit().putInt(MEDIUM_UNTIL, value).apply()

    var mediumHardUntil: Int
        get() = preferences.getInt(MEDIUM_HARD_UNTIL, DifficultyManager.MEDIUM_HARD_UNTIL_INIT)
        set(value) = preferences.edit().putInt(MEDIUM_HARD_UNTIL, value).apply()

    var hardUntil: Int
        get() = preferences.getInt(HARD_UNTIL, DifficultyManager.HARD_UNTIL_INIT)
        set(value) = preferences.edit().putInt(HARD_UNTIL, value).apply()

    companion object {
        private const val PREFERENCES_NAME = "quiz_preferences"
        private const val SCORE = "score"
        private const val BRAINS = "brains"
        private const val SOUND_ON = "sound_on"
        private const val MUSIC_ON = "music_on"
        private const val LANGUAGE_SELECTED = "language_selected"
        private const val USER = "user"
        private const val REALLY_EASY_UNTIL = "really_easy_until"
        private const val EASY_UNTIL = "easy_until"
        private const val MEDIUM_UNTIL = "medium_until"
        private const val MEDIUM_HARD_UNTIL = "medium_hard_until"
        private const val HARD_UNTIL = "hard_until"
    }
}
