/*
 * Holds a user's quiz category choices as six flags, all selected by default, and can be written
 * with Java serialization.
 */
package com.meldera.quiz.model

import java.io.Serializable

data class User(
    var isScienceSelected: Boolean = true,
    var isGeographySelected: Boolean = true,
    var isHistorySelected: Boolean = true,
    var isSportSelected: Boolean = true,
    var isArtSelected: Boolean = true,
    var isEntertainmentSelected: Boolean = true
) : Serializable
