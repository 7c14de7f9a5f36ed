/*
 * Holds one answer choice's text and whether it is the right answer.
 */
package com.meldera.quiz.modules.game

class GameButton(val text: String, val isCorrect: Boolean)
