package com.meldera.quiz

import com.meldera.quiz.modules.menu.MenuActivity
import org.junit.Test
import kotlinx.android.synthetic.main.activity_menu.*

/** The README's start command: the launcher, run until the menu is in front. Not part of the test suite. */
class Start : AppTest() {
    @Test
    fun start() {
        val menu = Robo.launch(MenuActivity::class.java)
        Robo.waitUntil { menu.categoriesList.adapter != null }
        println("Screen: ${menu.javaClass.simpleName}, score ${menu.scoreText.text}, stars ${menu.brainsCountMenuText.text}, " +
            "${menu.statistics1PercentageText.text}, ${menu.categoriesList.adapter?.itemCount} categories")
    }
}
