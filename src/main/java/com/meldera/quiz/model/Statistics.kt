/*
 * Serializable statistics row with a label, a text resource id, right and wrong counts,
 * percentages and an image resource.
 */
package com.meldera.quiz.model

import java.io.Serializable

class Statistics(
        val nameStatisticLabel: String,
        val nameStatisticText: Int,
        val completedPercentage: Int,
        val right: Int,
        val wrong: Int,
        val rightPercentage: Int,
        val wrongPercentage: Int,
        val imageRsc: Int
) : Serializable
