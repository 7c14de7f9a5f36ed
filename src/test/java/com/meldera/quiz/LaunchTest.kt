/*
 * Checks launching and languages. The current language's bank is read from an asset, stored in the
 * database and kept on the next launch. A flag pick stores the language and restarts through
 * SplashActivity. An empty bank leaves the splash on its error text. EmptyBankApp swaps the
 * application's assets for a temporary zip that holds only an empty l_2.json.
 */
package com.meldera.quiz

import android.app.Activity
import android.app.Application
import android.content.res.AssetManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.meldera.quiz.model.questions.db.QuestionJson
import com.meldera.quiz.modules.menu.MenuActivity
import com.meldera.quiz.modules.splash.SplashActivity
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.getCurrentLanguage
import com.meldera.quiz.other.loadJsonFromAsset
import com.meldera.quiz.repositories.PreferencesManager
import com.meldera.quiz.repositories.database.AppDatabase
import com.pics.quiz.R
import kotlinx.android.synthetic.main.activity_menu.*
import kotlinx.android.synthetic.main.activity_splash.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

class LaunchTest : AppTest() {

    /**
     * Parses a bank asset directly with Gson, so stored questions can be compared with the file's
     * question texts.
     */
    private fun bank(file: String) =
        Gson().fromJson(Robo.app.assets.open(file).reader().readText(), Array<QuestionJson>::class.java)

    private fun storedTexts() = Robo.db { getQuestions() }.map { Robo.text(it.question) }.toSet()

    @Test
    fun firstStartLoadsTheDeviceLanguageBankEasiestFirstAndTheNextFindsItLoaded() {
        Robo.launch(MenuActivity::class.java)
        val stored = Robo.db { getQuestions() }
        assertEquals(bank("l_2.json").map { Robo.text(it.question) }.toSet(), storedTexts())
        // Ids follow ascending difficulty, so the easiest questions are stored first.
        assertEquals(stored.map { it.difficulty }.sortedBy { it }, stored.sortedBy { it.id }.map { it.difficulty })
        assertEquals(Constants.Category.allCategoriesStringList().toSet(), stored.map { it.category }.toSet())

        Robo.launch(MenuActivity::class.java)
        // A second launch keeps the 30 stored questions instead of adding the bank again.
        assertEquals(30, Robo.db { getQuestions() }.size)
        assertSame(AppDatabase.getInstance(Robo.app), AppDatabase.getInstance(Robo.app))
    }

    @Test
    fun pickingAFlagStoresTheLanguageAndRestartsWithItsBank() {
        val menu = Robo.launch(MenuActivity::class.java)
        menu.flagImageContainer.performClick()
        val flags = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.flagsRecycler)
        // Waits until the list binds one row per language; the click uses the GERMAN ordinal, so
        // rows follow enum order.
        Robo.waitUntil { flags.childCount == Constants.Language.values().size }
        flags.getChildAt(Constants.Language.GERMAN.ordinal).performClick()

        assertEquals("de", PreferencesManager(menu).languageSelected)
        val splash = Robo.nextStarted()!!
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        var german: Activity = Robo.start(splash)
        // Follows each started activity from the splash until the menu opens, since the splash
        // opens the menu only after loading.
        while (german !is MenuActivity) german = Robo.follow()
        assertEquals(bank("l_3.json").map { Robo.text(it.question) }.toSet(), storedTexts())
        assertEquals(R.drawable.ic_de, shadowOf(german.flagImage.drawable).createdFromResId)
    }

    @Test
    @Config(application = EmptyBankApp::class)
    fun anEmptyBankEndsInTheError() {
        val splash = Robo.start<SplashActivity>(SplashActivity.createIntent(Robo.app))
        assertTrue(Robo.waitUntil { splash.splashErrorText.visibility == View.VISIBLE })
        Robo.idle(2000)
        // No activity starts after the error, so the splash never goes on to the menu.
        assertEquals(null, Robo.nextStarted())
    }

    @Test
    fun eachLanguageReadsItsOwnFileAndOthersReadEnglish() {
        // pt has no file of its own and reads l_2.json, the same file as en.
        val files = mapOf("es" to "l_1.json", "en" to "l_2.json", "de" to "l_3.json", "fr" to "l_4.json",
            "it" to "l_5.json", "ru" to "l_6.json", "pt" to "l_2.json")
        files.forEach { (language, file) ->
            PreferencesManager(Robo.app).languageSelected = language
            assertEquals(Robo.app.assets.open(file).reader().readText(), loadJsonFromAsset(Robo.app))
        }
    }

    @Test
    fun theStoredLanguageWinsThenTheDeviceOnesThatHaveABankThenEnglish() {
        // A device language with a bank (fr) is used, and one without (pt) falls back to en; a
        // stored language beats the device one, and a null context gives en.
        Locale.setDefault(Locale.FRENCH)
        assertEquals("fr", getCurrentLanguage(Robo.app))
        Locale.setDefault(Locale("pt"))
        assertEquals("en", getCurrentLanguage(Robo.app))
        PreferencesManager(Robo.app).languageSelected = "it"
        assertEquals("it", getCurrentLanguage(Robo.app))
        assertEquals("en", getCurrentLanguage(null))
        // Restores the default locale so later tests start from US again.
        Locale.setDefault(Locale.US)
    }
}

/** The app with a question bank that holds no question. */
class EmptyBankApp : Application() {
    private val emptyBank by lazy {
        val zip = File.createTempFile("bank", ".zip")
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("assets/l_2.json")); it.write("[]".toByteArray()) }
        // Creates an AssetManager through its no-argument constructor and adds the zip's path, so
        // l_2.json there holds the empty list [].
        AssetManager::class.java.getDeclaredConstructor().newInstance().apply { addAssetPath(zip.path) }
    }

    /**
     * lazy builds the zip and its AssetManager once per app instance, on the first getAssets call.
     */
    override fun getAssets(): AssetManager = emptyBank
}
