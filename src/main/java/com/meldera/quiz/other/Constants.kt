/*
 * Holds the app's shared tuning values, tracking keys and small lookup enums. The enums map stored
 * string or number values back to entries through fromValue, which returns a fixed fallback entry
 * instead of throwing when nothing matches.
 */
package com.meldera.quiz.other

import com.pics.quiz.R

object Constants {

    /**
     * Multiplies every duration in AnimationManager; at 1 the durations are used as written.
     */
    const val ANIM_SPEED_FACTOR : Long = 1
    /**
     * 12000 ms, that is 12 seconds.
     */
    const val MILLISECONDS_PER_QUESTION : Long = 12000
    const val INITIAL_BRAINS = 20
    const val SCORE_FACTOR_POSITIVE_PER_SECOND = 8
    const val SCORE_FACTOR_NEGATIVE = 15
    const val DISABLE_ANIMS = false
    const val TRACK_DIFFICULTY = "difficulty"
    const val TRACK_BRAINS = "brains"
    const val TRACK_SCORE = "score"
    const val TRACK_SCREEN_GAME = "screen_game"
    const val TRACK_SCREEN_MENU = "screen_menu"

    const val ADS_REMOVED = "ads_removed"
    const val SECONDS_TO_SHOW_AD = 90

    enum class QuestionFinished{
        BUTTON_1_CLICKED, BUTTON_2_CLICKED, BUTTON_3_CLICKED, BUTTON_4_CLICKED, TIME_FINISHED,
        NEXT_QUESTION
    }

    enum class BrainsCost(val value : Int){
        PAUSE(4), PLUS_2(6), MINUS_2(6), NEXT(8);
        companion object{
            /**
             * first throws when no entry matches, and the catch turns that into PAUSE. Because
             * PLUS_2 and MINUS_2 share the value 6, fromValue(6) always returns PLUS_2, the first
             * match in declaration order.
             */
            fun fromValue(value: Int) = try { values().first { it.value == value }} catch (e: Exception) { PAUSE }
        }
    }

    enum class Language(val value : String, val rsc : Int, val nameText : String){
        ENGLISH("en", R.drawable.ic_en, "English"),
        GERMAN("de", R.drawable.ic_de, "Deutsch"),
        FRENCH("fr", R.drawable.ic_fr, "Fran\u00e7ais"),
        ITALIAN("it", R.drawable.ic_it, "Italiano"),
        RUSSIAN("ru", R.drawable.ic_ru, "P\u0443\u0301\u0441\u0441\u043a\u0438\u0439"),
        SPANISH("es", R.drawable.ic_es, "Espa\u00f1ol");
        /**
         * Any unknown code, such as "pt", falls back to ENGLISH.
         */
        companion object{fun fromValue(value: String) = try { values().first { it.value == value }} catch (e: Exception) {
            ENGLISH } }
    }

    enum class Category(val value : String, val textRsc : Int){
        SCIENCE("science", R.string.science),
        GEOGRAPHY("geography", R.string.geography),
        HISTORY("history", R.string.history),
        ART("art", R.string.art),
        SPORT("sport", R.string.sport),
        ENTERTAINMENT("entertainment", R.string.entertainment);
        companion object{
            /**
             * Unmatched strings, including an empty one, fall back to SCIENCE.
             */
            fun fromValue(value: String) = try { values().first { it.value == value }} catch (e: Exception) {
                SCIENCE }

            /**
             * Builds a new list on each call, in declaration order, so callers may change it
             * freely.
             */
            fun allCategoriesStringList() : ArrayList<String>{
                return arrayListOf(
                    SCIENCE.value,
                    GEOGRAPHY.value,
                    HISTORY.value,
                    ART.value,
                    SPORT.value,
                    ENTERTAINMENT.value
                )
            }
        }
    }
}
