/*
 * Callback for a click, delivered after the press animation has played.
 */
package com.meldera.quiz.other.views

interface ClickAfterAnimListener {
    fun onClickAfterAnim()
}
