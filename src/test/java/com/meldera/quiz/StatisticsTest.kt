/*
 * Checks the statistics screen against answers written straight into the database and a score set
 * in PreferencesManager. It also checks the leaderboard button against the sign-in and games
 * classes. The first test answers questions before opening the screen, so the screen reads them
 * when it loads. The second test builds StatisticsActivity directly and steers sign-in by setting
 * GoogleSignIn.signedInAccount. Shares appear as whole percentages, and a category with no answers
 * shows 0% rather than failing.
 */
package com.meldera.quiz

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.games.LeaderboardsClient
import com.meldera.quiz.model.questions.db.Question.Companion.Answered
import com.meldera.quiz.modules.menu.MenuActivity
import com.meldera.quiz.modules.statistics.StatisticsActivity
import com.meldera.quiz.repositories.PreferencesManager
import com.pics.quiz.R
import kotlinx.android.synthetic.main.activity_menu.leaderboardImage
import kotlinx.android.synthetic.main.activity_statistics.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class StatisticsTest : AppTest() {

    /**
     * The order matches the totals list below, so the same kind of expected list fits both the
     * totals and each category row.
     */
    private val rowIds = listOf(R.id.nameStatisticText, R.id.completedStatisticText, R.id.rightStatisticText,
        R.id.wrongStatisticText, R.id.percentageRightStatisticLabel, R.id.percentageWrongStatisticText)

    @Test
    fun showsTotalsCategoriesAndScore() {
        val menu = Robo.launch(MenuActivity::class.java)
        val questions = Robo.db { getQuestions() }
        val science = questions.filter { it.category == "science" }
        // Science gets three right and one wrong, and history one wrong: five answered in all,
        // with three right and two wrong.
        Robo.answer(science.take(3), Answered.CORRECT)
        Robo.answer(science.drop(3).take(1), Answered.WRONG)
        Robo.answer(questions.filter { it.category == "history" }.take(1), Answered.WRONG)
        PreferencesManager(menu).score = 1234
        menu.leaderboardImage.performClick()
        val stats = Robo.follow<StatisticsActivity>()
        val recycler = stats.statisticsRecycler
        assertTrue(Robo.waitUntil { recycler.childCount > 0 })

        val totals = with(stats) {
            listOf(nameTotalText, completedTotalText, rightTotalText, wrongTotalText,
                percentageRightTotalLabel, percentageWrongTotalText).map { it.text.toString() }
        }
        // Three of five is 60% and two of five is 40%; the 16% is the five answers taken as a
        // share of all stored questions.
        assertEquals(listOf("5", "16%", "3", "2", "60%", "40%"), totals)
        // There are six categories; the checks below show that row 0 is science and row 2 is
        // history.
        assertEquals(6, recycler.adapter!!.itemCount)
        fun row(position: Int): List<String> { // rows off screen are not laid out: scroll to it
            recycler.scrollToPosition(position)
            assertTrue(Robo.waitUntil { recycler.layoutManager!!.findViewByPosition(position) != null })
            val view = recycler.layoutManager!!.findViewByPosition(position)!!
            return rowIds.map { view.findViewById<TextView>(it)!!.text.toString() }
        }
        // Science: 4 answered shows as 80%, so it holds five questions; 3 right out of 4 gives 75%
        // and 1 wrong gives 25%.
        assertEquals(listOf("4", "80%", "3", "1", "75%", "25%"), row(0))
        // History: 1 of 5 answered is 20%; 0 right out of 1 gives 0%, and the one wrong answer
        // gives 100%.
        assertEquals(listOf("1", "20%", "0", "1", "0%", "100%"), row(2))
        // An untouched category shows zero counts and 0% for every share, with no failure from
        // dividing by zero answers.
        assertEquals(listOf("0", "0%", "0", "0", "0%", "0%"), row(3))
        assertEquals("1234", stats.scoreStatsText.text.toString())
    }

    @Test
    fun leaderboardSignsInThenOpensAndGetsTheScore() {
        PreferencesManager(Robo.app).score = 77
        val controller = Robolectric.buildActivity(StatisticsActivity::class.java).setup()
        val stats = controller.get()
        // No account is signed in, so the button asks for the sign-in screen for a result instead
        // of opening the leaderboard.
        stats.leaderboardButton.performClick()
        val signIn = shadowOf(stats).nextStartedActivityForResult
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.action)
        assertEquals(StatisticsActivity.RC_SIGN_IN, signIn.requestCode)
        // A cancelled result turns into a failed sign-in, whose message the screen shows as a
        // toast; no score is submitted.
        shadowOf(stats).receiveResult(signIn.intent, Activity.RESULT_CANCELED, Intent())
        assertEquals(GoogleSignInClient.NOT_AVAILABLE, ShadowToast.getTextOfLatestToast())
        assertTrue(Games.scores.isEmpty())

        // An account that holds the games scope counts as signed in, so the next click opens the
        // leaderboard.
        GoogleSignIn.signedInAccount = GoogleSignInAccount("Player", setOf(*GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN.scopeArray))
        stats.leaderboardButton.performClick()
        val board = shadowOf(stats).nextStartedActivityForResult.intent
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARD, board.action)
        // After the round trip through pause and resume, the leaderboard holds the stored score of
        // 77.
        controller.pause().resume()
        assertEquals(77, Games.scores["leaderboard"])
    }
}
