/*
 * Serializable category entry with an id, image and sphere resource ids, and selection flags.
 */
package com.meldera.quiz.model

import com.meldera.quiz.other.Constants
import java.io.Serializable

class Category(
        val id: Constants.Category,
        val imgRsc: Int,
        val sphereRsc: Int,
        var isPreviousSelected: Boolean,
        val isSelectable: Boolean)
    : Serializable
