/*
 * Exercises MenuActivity and MenuViewModel under Robolectric. It covers the stored score, brains
 * and per-category progress shown on resume, the category switches and the play button, and the
 * sound and music toggles with SoundService. It also covers the screens and log lines behind the
 * other buttons, the waitForLayout extension, and a menu with no questions. menu() starts the
 * activity and waits for the six category rows before a test reads them.
 */
package com.meldera.quiz

import android.view.View
import android.view.ViewGroup
import com.enrasoft.lib.consent.ConsentActivity
import com.meldera.quiz.extensions.waitForLayout
import com.meldera.quiz.model.questions.db.Question.Companion.Answered
import com.meldera.quiz.modules.game.GameActivity
import com.meldera.quiz.modules.menu.MenuActivity
import com.meldera.quiz.modules.menu.MenuViewModel
import com.meldera.quiz.modules.shop.ShopActivity
import com.meldera.quiz.modules.statistics.StatisticsActivity
import com.meldera.quiz.other.MainManager
import com.meldera.quiz.other.SoundService
import com.meldera.quiz.repositories.PreferencesManager
import com.pics.quiz.R
import kotlinx.android.synthetic.main.activity_menu.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import android.app.AlertDialog
import android.content.DialogInterface
import android.media.MediaPlayer

class MenuTest : AppTest() {

    private fun menu(): MenuActivity {
        val menu = Robo.start<MenuActivity>(MenuActivity.createIntent(Robo.app))
        // Rows appear only once the list is filled, so tests wait for all six before indexing
        // them.
        Robo.waitUntil { menu.categoriesList.childCount == 6 }
        return menu
    }

    private fun MenuActivity.row(index: Int) = categoriesList.getChildAt(index)

    /**
     * createdFromResId is the resource an ImageView's drawable came from; view must be an
     * ImageView, or the cast fails.
     */
    private fun MenuActivity.icon(view: View) = shadowOf((view as android.widget.ImageView).drawable).createdFromResId

    @Test
    fun theMenuShowsTheStoredProgressAndOneRowPerCategoryAgainOnResume() {
        // The first launch loads the bank, and the second, controlled activity is the one paused
        // and resumed after the data changes.
        Robo.launch(MenuActivity::class.java)
        val controller = Robolectric.buildActivity(MenuActivity::class.java).setup()
        val menu = controller.get()
        Robo.waitUntil { menu.categoriesList.childCount == 6 }
        val science = Robo.db { getQuestions() }.filter { it.category == "science" }
        Robo.answer(science.take(4), Answered.CORRECT)
        // Science's five questions end up four right and one wrong, plus one wrong history
        // question: 6 of 30 answered.
        Robo.answer(science.drop(4) + Robo.db { getQuestions() }.filter { it.category == "history" }.take(1), Answered.WRONG)
        PreferencesManager(Robo.app).score = 120
        PreferencesManager(Robo.app).brains = 7

        controller.pause().resume()
        Robo.waitUntil { menu.row(0)?.findViewById<View>(R.id.completedText)?.visibility == View.VISIBLE }
        assertEquals("120", menu.scoreText.text.toString())
        assertEquals("7", menu.brainsCountMenuText.text.toString())
        // 6 of 30 answered gives 20%, and 4 right of 6 answered gives 66%, so the percentage is
        // truncated, not rounded.
        assertEquals("20% completed", menu.statistics1PercentageText.text.toString())
        assertEquals("66% correct", menu.statistics2PercentageText.text.toString())
        assertEquals(View.VISIBLE, menu.row(0).findViewById<View>(R.id.completedText).visibility)
        // Fully answered science, row 0, shows its completed label instead of the switch and is
        // deselected in the user, while history, row 2, keeps its switch and stays selected.
        assertEquals(View.GONE, menu.row(0).findViewById<View>(R.id.itemCategoryButton).visibility)
        assertEquals(View.VISIBLE, menu.row(2).findViewById<View>(R.id.itemCategoryButton).visibility)
        assertFalse(MainManager.getInstance(Robo.app).user.isScienceSelected)
        assertTrue(MainManager.getInstance(Robo.app).user.isHistorySelected)
    }

    @Test
    fun theSwitchesStoreTheChoiceAndPlayNeedsOne() {
        val menu = Robo.launch(MenuActivity::class.java)
        Robo.waitUntil { menu.categoriesList.childCount == 6 }
        (0..5).forEach { menu.row(it).performClick() }
        assertFalse(menu.playButton.isEnabled)
        assertEquals(R.drawable.category_check_off, menu.icon(menu.row(3).findViewById(R.id.itemCategoryButton)))

        menu.row(3).performClick()
        assertTrue(menu.playButton.isEnabled)
        // The flags follow the row order: science, geography, history, sport, art and
        // entertainment for rows 0 to 5.
        assertEquals(listOf(false, false, false, true, false, false), MainManager.getInstance(Robo.app).user.run {
            listOf(isScienceSelected, isGeographySelected, isHistorySelected, isSportSelected, isArtSelected, isEntertainmentSelected)
        })
        menu.playButton.performClick()
        // Play starts GameActivity only after a short delay, hence the 300 ms idle.
        Robo.idle(300)
        assertEquals(GameActivity::class.java.name, Robo.nextStarted()!!.component!!.className)
    }

    @Test
    fun soundAndMusicFlipTheirIconsAndStoredValuesAndMusicDrivesTheService() {
        var menu = Robo.launch(MenuActivity::class.java)
        menu.soundImage.performClick()
        menu.musicImage.performClick()
        assertEquals(R.drawable.speaker_off, menu.icon(menu.soundImage))
        assertEquals(R.drawable.music_on, menu.icon(menu.musicImage))
        // Turning music on starts SoundService.
        assertEquals(SoundService::class.java.name, shadowOf(Robo.app).nextStartedService.component!!.className)
        var music: MediaPlayer? = null
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> music = player }
        // The service is driven directly: one start command leaves a playing, looping player, and
        // destroy releases it to END.
        val service = Robolectric.buildService(SoundService::class.java).create().startCommand(0, 1)
        assertTrue(music!!.isPlaying && music!!.isLooping)
        service.destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).state)

        // A new menu reads both toggles back from preferences and shows the same icons.
        menu = menu()
        assertFalse(PreferencesManager(menu).soundOn)
        assertEquals(R.drawable.speaker_off, menu.icon(menu.soundImage))
        assertEquals(R.drawable.music_on, menu.icon(menu.musicImage))
        menu.musicImage.performClick()
        assertEquals(R.drawable.music_off, menu.icon(menu.musicImage))
        // Turning music off stops the service.
        assertEquals(SoundService::class.java.name, shadowOf(Robo.app).nextStoppedService.component!!.className)
    }

    @Test
    fun theExtrasGoThroughTheMakersLibrary() {
        val menu = Robo.launch(MenuActivity::class.java)
        // Clicked in order: consent, shop, brains, leaderboard and statistics; brains opens the
        // shop, and the leaderboard opens statistics.
        val opened = listOf(menu.consentImageButton, menu.shopImageButton, menu.brainsMenuLayout, menu.leaderboardImage, menu.statisticsLayout)
            .map { it.performClick(); Robo.nextStarted()!!.component!!.className }
        assertEquals(listOf(ConsentActivity::class.java, ShopActivity::class.java, ShopActivity::class.java,
            StatisticsActivity::class.java, StatisticsActivity::class.java).map { it.name }, opened)
        // Opening the menu logs its screen and the brain count, 20 at start, to the Analytics tag,
        // and the library logs a rate prompt.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "screen_menu / brains / 20" })
        assertTrue(ShadowLog.getLogsForTag("EnrasoftLib").any { it.msg.startsWith("rate prompt") })

        menu.onBackPressed()
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Robo.idle(50)
        assertTrue(menu.isFinishing)
    }

    @Test
    fun aViewSetUpBeforeItIsAttachedRunsItsLayoutCallbackOnce() {
        val menu = menu()
        val view = View(menu)
        var runs = 0
        // The callback is set before the view is attached; it runs after the first layout and not
        // again on a later requestLayout.
        view.waitForLayout { runs++ }
        menu.findViewById<ViewGroup>(android.R.id.content).addView(view)
        Robo.idle(200)
        view.requestLayout()
        Robo.idle(200)
        assertEquals(1, runs)
    }

    @Test
    fun withNoQuestionsThePercentagesAreZeroEveryCategoryTurnsOffAndPlayIsDisabled() {
        val viewModel = MenuViewModel(Robo.app)
        viewModel.refreshCategoriesList()
        // Waiting until enablePlayButton has a value lets the refresh finish before the other
        // values are read.
        Robo.waitUntil { viewModel.enablePlayButton.value != null }
        assertEquals(0, viewModel.percentageCompleted.value)
        assertEquals(0, viewModel.percentageCorrect.value)
        assertTrue(viewModel.categoriesList.none { it.isSelectable || it.isPreviousSelected })
        assertEquals(false, viewModel.enablePlayButton.value)
        // With no questions, every category is neither selectable nor previously selected, and art
        // is cleared in the stored user.
        assertFalse(MainManager.getInstance(Robo.app).user.isArtSelected)
    }
}
