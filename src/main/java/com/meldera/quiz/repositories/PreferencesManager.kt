/*
 * Exposes each stored setting as a plain Kotlin property. The IntPreference and BooleanPreference
 * delegates read and write one private preferences file under the property's own name, while
 * languageSelected and user use fixed keys. Every read goes back to SharedPreferences, so separate
 * instances of this class see the same values. Every write uses apply, which updates memory at
 * once and saves to disk asynchronously.
 */
package com.meldera.quiz.repositories

import android.content.Context
import com.google.gson.Gson
import com.meldera.quiz.model.User
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.DifficultyManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The values stored in SharedPreferences, each under its property's name and with its start value.
 */
class PreferencesManager(context: Context) {

    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Delegated keys come from property.name, so renaming one of these properties leaves its
     * stored value behind, and the property reads its default again.
     */
    var score by IntPreference(0)
    var brains by IntPreference(Constants.INITIAL_BRAINS)
    var soundOn by BooleanPreference(true)
    var musicOn by BooleanPreference(false)

    /** "" until the user picks a language. */
    var languageSelected: String
        get() = preferences.getString(LANGUAGE_SELECTED, "") ?: ""
        set(value) = preferences.edit().putString(LANGUAGE_SELECTED, value).apply()

    /** A User with its defaults while none is stored. */
    var user: User
        get() = preferences.getString(USER, null)?.let { Gson().fromJson(it, User::class.java) } ?: User()
        set(value) = preferences.edit().putString(USER, Gson().toJson(value)).apply()

    /**
     * The tests see these five band limits change after DifficultyManager.randomQuestionPos runs.
     */
    var reallyEasyUntil by IntPreference(DifficultyManager.REALLY_EASY_UNTIL_INIT)
    var easyUntil by IntPreference(DifficultyManager.EASY_UNTIL_INIT)
    var mediumUntil by IntPreference(DifficultyManager.MEDIUM_UNTIL_INIT)
    var mediumHardUntil by IntPreference(DifficultyManager.MEDIUM_HARD_UNTIL_INIT)
    var hardUntil by IntPreference(DifficultyManager.HARD_UNTIL_INIT)

    /**
     * This is an inner class so the delegate reaches the enclosing preferences. getValue returns
     * default whenever the key has never been written.
     */
    private inner class IntPreference(private val default: Int) : ReadWriteProperty<Any?, Int> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = preferences.getInt(property.name, default)
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) =
            preferences.edit().putInt(property.name, value).apply()
    }

    private inner class BooleanPreference(private val default: Boolean) : ReadWriteProperty<Any?, Boolean> {
        override fun getValue(thisRef: Any?, property: KProperty<*>) = preferences.getBoolean(property.name, default)
        override fun setValue(thisRef: Any?, property: KProperty<*>, value: Boolean) =
            preferences.edit().putBoolean(property.name, value).apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "quiz_preferences"
        private const val LANGUAGE_SELECTED = "languageSelected"
        private const val USER = "user"
    }
}
