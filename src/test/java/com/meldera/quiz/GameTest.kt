/*
 * Drives the game under Robolectric through small helpers. play opens the menu, taps play and
 * follows into GameActivity. shown finds the single unanswered stored question whose Robo.text
 * matches the screen. answer taps a button by comparing its text with that question's correct
 * answer. The tests check the stored score, brains and Answered mark, the button backgrounds, the
 * timer and the four helps with their costs. Other tests call GameViewModel, MainManager,
 * DatabaseManager and DifficultyManager directly.
 */
package com.meldera.quiz

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.meldera.quiz.model.questions.db.Question
import com.meldera.quiz.model.questions.db.Question.Companion.Answered
import com.meldera.quiz.model.User
import com.meldera.quiz.modules.game.GameActivity
import com.meldera.quiz.modules.game.GameButton
import com.meldera.quiz.modules.game.GameViewModel
import com.meldera.quiz.modules.menu.MenuActivity
import com.meldera.quiz.modules.shop.ShopActivity
import com.meldera.quiz.other.DifficultyManager
import com.meldera.quiz.other.MainManager
import com.meldera.quiz.repositories.PreferencesManager
import com.meldera.quiz.repositories.database.DatabaseManager
import com.pics.quiz.R
import kotlinx.android.synthetic.main.activity_game.*
import kotlinx.android.synthetic.main.activity_menu.playButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

class GameTest : AppTest() {

    /**
     * This is a getter, so each read builds a fresh PreferencesManager, which reads
     * SharedPreferences on every access and so sees what the game just wrote.
     */
    private val prefs get() = PreferencesManager(Robo.app)

    private lateinit var game: GameActivity

    private fun play() {
        val menu = Robo.launch(MenuActivity::class.java)
        menu.playButton.performClick()
        game = Robo.follow()
        nextQuestion()
    }

    /** Waits until a new question's countdown runs. */
    private fun nextQuestion(previous: String? = "") =
        assertTrue(Robo.waitUntil { game.questionText.text.toString() !in setOf("", previous) && game.timerText.text == "11" })

    private val buttons get() = listOf(game.game1button, game.game2button, game.game3button, game.game4button)

    /**
     * single fails the test when zero or several unanswered questions share the on-screen text, so
     * each shown question must be uniquely identifiable.
     */
    private fun shown() = Robo.db { getQuestions() }
        .single { it.isAnswered == Answered.NOT_YET.value && Robo.text(it.question) == game.questionText.text.toString() }

    private fun answer(right: Boolean): AppCompatButton {
        val correct = Robo.text(shown().answerCorrect)
        // Takes the first button whose text equals the correct answer, or for right=false differs
        // from it, so a wrong pick is always the first wrong button in display order.
        return buttons.first { (it.text == correct) == right }.also { it.performClick() }
    }

    /**
     * createdFromResId is the drawable resource the background was inflated from, compared below
     * with game_button_right and game_button_wrong.
     */
    private fun background(button: View) = shadowOf(button.background).createdFromResId

    private fun mark(question: Question) = Robo.db { getQuestions() }.single { it.id == question.id }.isAnswered

    @Test
    fun playShowsAStoredQuestionWithItsFourAnswersShuffledAndA12SecondCountdown() {
        play()
        val question = shown()
        assertEquals(Answered.NOT_YET.value, question.isAnswered)
        assertEquals(listOf(question.answerCorrect, question.answer1, question.answer2, question.answer3).map { Robo.text(it) }.toSet(),
            buttons.map { it.text.toString() }.toSet())
        // The bar counts the 12-second round in milliseconds, while timerText shows whole seconds
        // and reads 11 once the countdown runs.
        assertEquals(12000, game.countdownProgressBar.max)
        Robo.idle(2000)
        assertTrue(game.timerText.text.toString().toInt() < 12)
    }

    @Test
    fun rightWrongAndTimeOutScoreMarkColourAndSound() {
        val players = ArrayList<ShadowMediaPlayer>()
        // Every fake media file lasts 100 ms, so sound players reach END quickly, and the create
        // listener collects every player the game makes.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        ShadowMediaPlayer.setCreateListener { _, player -> players.add(player) }
        play()
        var question = shown()
        val secondsLeft = game.timerText.text.toString().toInt()
        val right = answer(true)
        // A right answer adds one brain, from the starting 20 to 21.
        assertEquals(21, prefs.brains)
        // A right answer scores 8 points per second left, so 10 seconds left gives 80.
        assertEquals(8 * secondsLeft, prefs.score)
        assertEquals(R.drawable.game_button_right, background(right))
        Robo.waitUntil { mark(question) == Answered.CORRECT.value }
        assertTrue(players.size > 0)
        assertTrue(Robo.waitUntil { players.all { it.state == ShadowMediaPlayer.State.END } })

        prefs.soundOn = false
        players.clear()
        nextQuestion(Robo.text(question.question))
        question = shown()
        val wrong = answer(false)
        // A wrong answer takes 15 off the score, and with soundOn false no player is created.
        assertEquals(8 * secondsLeft - 15, prefs.score)
        assertEquals(R.drawable.game_button_wrong, background(wrong))
        // A wrong pick also gives the right button its right background.
        assertEquals(R.drawable.game_button_right, background(buttons.single { it.text == Robo.text(question.answerCorrect) }))
        Robo.waitUntil { mark(question) == Answered.WRONG.value }
        assertEquals(0, players.size)

        nextQuestion(Robo.text(question.question))
        question = shown()
        prefs.score = 10
        // Waiting past the 12-second round times the question out: it is marked WRONG, while score
        // and brains stay as they were.
        Robo.idle(13000)
        assertEquals(Answered.WRONG.value, mark(question))
        assertEquals(10, prefs.score)
        assertEquals(21, prefs.brains)
    }

    @Test
    fun helpsCostTheirStarsAndTooFewStarsLeadToTheShop() {
        play()
        game.helpPauseButton.performClick()
        val paused = game.timerText.text
        Robo.idle(3000)
        assertEquals(paused, game.timerText.text)
        // Pause freezes the timer and costs 4 brains, 20 → 16.
        assertEquals(16, prefs.brains)

        // Plus2 costs 6, 16 → 10, and allows a second pick: the wrong first pick gets its
        // background but leaves the question NOT_YET.
        game.helpPlus2Button.performClick()
        assertEquals(10, prefs.brains)
        val question = shown()
        val wrong = answer(false)
        assertEquals(R.drawable.game_button_wrong, background(wrong))
        assertEquals(Answered.NOT_YET.value, mark(question))
        answer(true)
        Robo.waitUntil { mark(question) == Answered.CORRECT.value }

        nextQuestion(Robo.text(question.question))
        // Minus2 costs 5, 10 → 5, and after its animation hides two buttons while the right one
        // stays visible.
        game.helpMinus2Button.performClick()
        assertEquals(5, prefs.brains)
        Robo.idle(1500)
        val correct = Robo.text(shown().answerCorrect)
        assertEquals(2, buttons.count { it.visibility == View.INVISIBLE })
        assertTrue(buttons.single { it.text == correct }.visibility == View.VISIBLE)

        // With 5 brains left, Next cannot be paid, so its dialog's right button opens
        // ShopActivity.
        game.helpNextButton.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.genericDialogRightButton).performClick()
        assertEquals(ShopActivity::class.java.name, Robo.nextStarted()!!.component!!.className)

        prefs.brains = 20
        val skipped = shown()
        // Next costs 8, 20 → 12, and marks the skipped question NOT_ANSWERED.
        game.helpNextButton.performClick()
        assertEquals(12, prefs.brains)
        Robo.waitUntil { mark(skipped) == Answered.NOT_ANSWERED.value }
        nextQuestion(Robo.text(skipped.question))

        val timedOut = shown() // a second chance ends with the round: at the time out, or at a right first pick
        game.helpPlus2Button.performClick()
        Robo.waitUntil { mark(timedOut) == Answered.WRONG.value }
        assertFalse(buttons.any { it.isEnabled })
        nextQuestion(Robo.text(timedOut.question))
        game.helpPlus2Button.performClick()
        answer(true)
        assertFalse(buttons.any { it.isEnabled })
    }

    @Test
    fun backPausesAndAsksCancelGoesOnCloseEndsTheGame() {
        play()
        // Back freezes the timer and shows a dialog: its left button resumes the countdown, and
        // its right one finishes the activity and dismisses the dialog.
        game.onBackPressed()
        val paused = game.timerText.text
        Robo.idle(2000)
        assertEquals(paused, game.timerText.text)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.genericDialogLeftButton).performClick()
        Robo.idle(2000)
        assertNotEquals(paused, game.timerText.text)

        game.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.genericDialogRightButton).performClick()
        assertTrue(game.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun minus2NeverHidesTheRightAnswerAndStarsStopAtZero() {
        val viewModel = GameViewModel(Robo.app)
        // Index 2 holds the only right answer.
        viewModel.gameButtons = arrayListOf(GameButton("a", false), GameButton("b", false), GameButton("c", true), GameButton("d", false))
        repeat(20) {
            viewModel.minus2Action()
            // Over 20 random draws, removeButtons always lists exactly two distinct indices other
            // than 2.
            assertEquals(2, viewModel.removeButtons.value!!.distinct().filter { it != 2 }.size)
        }
        // addBrains stops at zero: 20 minus 30 leaves 0, not -10.
        MainManager.getInstance(Robo.app).addBrains(-30)
        assertEquals(0, prefs.brains)
    }

    /**
     * Inserts size art questions whose difficulty equals their position 0..size-1, each marked
     * with answered(position).
     */
    private fun bank(size: Int, answered: (Int) -> Answered) = Robo.db {
        insertAll(*Array(size) { Question(category = "art", difficulty = it, isAnswered = answered(it).value) })
    }

    @Test
    fun theNextQuestionIsAnUnansweredOneOfTheSelectedCategoriesWhereverItsIdLies() {
        // Only the question at position 109 is unanswered. Its id is 110, and ten draws all return
        // it, so the pick reaches ids far past the first ones.
        bank(120) { if (it == 109) Answered.NOT_YET else Answered.CORRECT }
        val picked = Robo.db { (1..10).map { DatabaseManager.getNextQuestion(Robo.app).id }.toSet() }
        assertEquals(setOf(110), picked)

        MainManager.getInstance(Robo.app).updateUser(User(isArtSelected = false))
        // With art deselected, no category of the bank is selected, and the pick comes back with
        // id 0.
        assertEquals(0, Robo.db { DatabaseManager.getNextQuestion(Robo.app).id })
    }

    @Test
    fun theDifficultyBandsDriftTowardsTheTargetRate() {
        // Seven of twenty questions are answered, all wrong: a 0% correct rate.
        bank(20) { if (it < 7) Answered.WRONG else Answered.NOT_YET }
        val position = Robo.db { DifficultyManager.randomQuestionPos(Robo.app, arrayListOf("art")) }
        // The position must fall among the 13 unanswered questions.
        assertTrue(position in 0 until 13)
        assertEquals(listOf(34, 63, 77, 91, 100), prefs.run { listOf(reallyEasyUntil, easyUntil, mediumUntil, mediumHardUntil, hardUntil) })

        Robo.answer(Robo.db { getQuestions() }.take(7), Answered.CORRECT)
        Robo.db { repeat(2) { DifficultyManager.randomQuestionPos(Robo.app, arrayListOf("art")) } }
        // With the seven answers turned CORRECT, two draws lower every limit: 34→26, 63→57, 77→73,
        // 91→89, 100→98.
        assertEquals(listOf(26, 57, 73, 89, 98), prefs.run { listOf(reallyEasyUntil, easyUntil, mediumUntil, mediumHardUntil, hardUntil) })
    }
}
