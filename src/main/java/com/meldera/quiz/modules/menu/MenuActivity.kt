/*
 * The menu screen shows progress, audio toggles, a language flag, shop and statistics shortcuts,
 * and the list of categories the player can switch on or off. setViews wires the view-model
 * observers, hides every widget and reveals them through one chained animation. onResume rereads
 * stored values and asks the view model to refresh categories. The refresh reaches
 * loadRecyclerView through the categoriesListUpdated observer, which also hides the loading
 * indicator. Tapping a category flips the matching flag on the user held by MainManager, saves it
 * and asks the view model to recheck the selection, while the play button follows
 * enablePlayButton.
 */
package com.meldera.quiz.modules.menu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.enrasoft.lib.AdsSelector
import com.enrasoft.lib.Analytics
import com.enrasoft.lib.EnrasoftLib
import com.enrasoft.lib.consent.ConsentActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.drive.Drive
import com.pics.quiz.R
import com.meldera.quiz.base.BaseActivity
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.model.Category
import com.meldera.quiz.modules.common.FlagsDialog
import com.meldera.quiz.modules.common.GenericDialog
import com.meldera.quiz.other.AnimationManager
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.MainManager
import com.meldera.quiz.other.Navigator
import com.meldera.quiz.other.getCurrentLanguage
import com.meldera.quiz.other.getResId
import com.meldera.quiz.other.views.ClickAfterAnimListener
import com.meldera.quiz.repositories.PreferencesManager

import kotlinx.android.synthetic.main.activity_menu.*

import java.util.ArrayList

/**
 * Both dialog listener interfaces are implemented here: a right click on a generic dialog finishes
 * the activity, and a flag change restarts from the splash screen.
 */
class MenuActivity : BaseActivity<MenuViewModel>(), GenericDialog.GenericDialogListener,
    FlagsDialog.FlagsDialogListener {
    override fun getLayoutResId(): Int = R.layout.activity_menu

    override fun setViews() {
        // The progress indicator stays visible until the first true categoriesListUpdated value
        // reaches loadRecyclerView, which hides it.
        waitScreen(true)

        // Score and brains come from stored preferences and are sent as text values each time
        // setViews runs.
        Analytics().trackEvent(this, Constants.TRACK_SCREEN_MENU, Constants.TRACK_SCORE, "${PreferencesManager(this).score}")
        Analytics().trackEvent(this, Constants.TRACK_SCREEN_MENU, Constants.TRACK_BRAINS, "${PreferencesManager(this).brains}")

        GoogleSignIn.getClient(this, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
            .requestScopes(Drive.SCOPE_APPFOLDER)
            .build())

        // The banner is only preloaded here; it is shown once the brainsMenuLayout zoom, the last
        // link of the animation chain, ends.
        AdsSelector.getInstance().preloadBanner(this, null, R.color.dusk)

        // ** start loading data & callbacks...
        viewModel.categoriesListUpdated.observe(this) { needUpdate ->
            if (needUpdate) {
                // Only true values rebuild the list, so a false update leaves the current adapter
                // and the loading indicator untouched.
                loadRecyclerView()
            }
        }

        // Both bars use a max of 100, so the value is taken directly as a percentage: 40 gives the
        // text "40% " followed by the completed string, and a bar filled to 40 of 100.
        viewModel.percentageCompleted.observe(this) { percent ->
            statistics1PercentageText.text = percent.toString() + "% " + getString(R.string.completed)
            totalProgress.max = 100
            totalProgress.progress = percent
        }
        viewModel.percentageCorrect.observe(this) { percent ->
            statistics2PercentageText.text = percent.toString() + "% " + getString(R.string.correct)
            statistics2Progress.max = 100
            statistics2Progress.progress = percent
        }

        // The button and its image view are switched together so the image always shows the same
        // enabled state as the click target.
        viewModel.enablePlayButton.observe(this) {
            playButton.isEnabled = it
            playButtonImageView.isEnabled = it
        }

        /* *** ALPHAS *** */
        flagImage.visibility = View.INVISIBLE
        // Widgets start at alpha 0 so the slide and zoom animations below reveal them. The other
        // icons only start once menuButtonLayout's slide ends, and flagImage stays invisible until
        // its container's zoom has finished.
        shopImageButton.alpha = 0f
        consentImageButton.alpha = 0f
        playButton.alpha = 0f
        menuButtonLayout.alpha = 0f
        soundImage.alpha = 0f
        musicImage.alpha = 0f
        leaderboardImage.alpha = 0f
        flagImageContainer.alpha = 0f
        brainsMenuLayout.alpha = 0f
        scoreLayout.alpha = 0f
        /* *** ALPHAS *** */

        menuButtonLayout.anim(AnimationManager.slideUp(500), withListener = {
            playButton.anim(AnimationManager.zoomIn(5f, 200, 500))
            consentImageButton.anim(AnimationManager.zoomIn(0f, 70))
            soundImage.anim(AnimationManager.zoomIn(0f, 70, 70))
            musicImage.anim(AnimationManager.zoomIn(0f, 70, 140))
            flagImageContainer.anim(AnimationManager.zoomIn(0f, 70), withListener = {
                flagImage.visibility = View.VISIBLE
            })
            shopImageButton.anim(AnimationManager.zoomIn(0f, 70, 70))
            leaderboardImage.anim(AnimationManager.zoomIn(0f, 70, 140))
            scoreLayout.anim(AnimationManager.zoomIn(0f, 100, 200))
            brainsMenuLayout.anim(AnimationManager.zoomIn(0f, 100, 200), withListener = { // show banner
                AdsSelector.getInstance().showBanner(this)
            })
        })

        // The activity is a FlagsDialogListener, so a chosen language comes back through
        // onFlagDialogChanged.
        flagImageContainer.setOnClickListener { FlagsDialog.newInstance(this, null) }
        // The brains counter and the shop icon both open the shop, and the leaderboard icon and
        // the statistics layout both open statistics.
        brainsMenuLayout.setOnClickListener { Navigator.startShopActivity(this) }
        leaderboardImage.setOnClickListener { Navigator.startStatisticsActivity(this) }
        statisticsLayout.setOnClickListener { Navigator.startStatisticsActivity(this) }
        shopImageButton.setOnClickListener { Navigator.startShopActivity(this) }
        consentImageButton.setOnClickListener {
            ConsentActivity.showConsentActivity(this, R.string.app_name, R.mipmap.ic_launcher, true, false)
        }

        // The flag is set only once here, because a language change restarts the app through the
        // splash screen.
        setFlag()

        // Each tap flips the stored preference and swaps the icon to match it; onResume redraws
        // both icons from preferences through setAudio.
        soundImage.setOnClickListener {
            if (PreferencesManager(this).soundOn) {
                PreferencesManager(this).soundOn = false
                soundImage.setImageResource(R.drawable.speaker_off)
            } else {
                PreferencesManager(this).soundOn = true
                soundImage.setImageResource(R.drawable.speaker_on)
            }
        }
        // The music toggle also starts or stops the sound service so playback follows the new
        // setting.
        musicImage.setOnClickListener {
            if (PreferencesManager(this).musicOn) {
                PreferencesManager(this).musicOn = false
                musicImage.setImageResource(R.drawable.music_off)
                stopSoundService()
            } else {
                PreferencesManager(this).musicOn = true
                musicImage.setImageResource(R.drawable.music_on)
                startSoundService()
            }
        }

        // Navigation runs from onClickAfterAnim, so the game starts after the button's press
        // animation rather than on the raw touch.
        playButton.setClickAfterAnim(object : ClickAfterAnimListener {
            override fun onClickAfterAnim() {
                Log.d("setTouchAnim", "playButton.setOnClickListener")
                Navigator.startGameActivity(this@MenuActivity)
            }
        })
    }

    private fun setInterstitial() {
        // Closing the interstitial finishes this activity; the recreate callback is left empty.
        AdsSelector.getInstance().setInterstitial(this, Constants.SECONDS_TO_SHOW_AD, getString(R.string.admob_interstitial_id), object: AdsSelector.InterstitialListener {
            override fun onAdClose() { finish() }
            override fun onAdShowRecreateNewAd() {}
        })
    }

    override fun onResume() {
        super.onResume()
        // The banner is resumed on every return, and destroyBanner in onDestroy releases it.
        AdsSelector.getInstance().resumeBanner(this)
        // Brains, score, audio icons and categories are reread on every resume. The categories
        // reload reaches the list through the categoriesListUpdated observer.
        brainsCountMenuText.text = PreferencesManager(this).brains.toString()
        scoreText.text = PreferencesManager(this).score.toString()
        setAudio()
        viewModel.refreshCategoriesList()

        // The cookies view and the rate prompt are tried again on every resume.
        EnrasoftLib.showCookiesView(this)
        EnrasoftLib.tryToShowRate(this, getString(R.string.app_name), R.mipmap.ic_launcher)
    }

    override fun onDestroy() {
        super.onDestroy()
        AdsSelector.getInstance().destroyBanner(this)
    }

    private fun setAudio() {
        // The icons mirror the stored flags: musicOn false shows music_off, and soundOn true shows
        // speaker_on.
        if (PreferencesManager(this).musicOn) musicImage.setImageResource(R.drawable.music_on)
        else musicImage.setImageResource(R.drawable.music_off)
        if (PreferencesManager(this).soundOn) soundImage.setImageResource(R.drawable.speaker_on)
        else soundImage.setImageResource(R.drawable.speaker_off)
    }

    private fun setFlag() {
        // The flag drawable is looked up by name from the language code, so "fr" looks for ic_fr.
        // A null or non-positive id falls back to ic_earth.
        val isoCode = getCurrentLanguage(this)
        val flagIconString = "ic_$isoCode"
        val flagIconResource = getResId(flagIconString, this)
        if (flagIconResource != null && flagIconResource > 0) flagImage.setImageResource(flagIconResource)
        else flagImage.setImageResource(R.drawable.ic_earth)
    }

    /** RECYCLER VIEW **/
    private fun loadRecyclerView() {
        // The indicator is hidden on every list update, not only the first one.
        waitScreen(false)
        // The view model builds a new list on every update, so each update gets a new adapter.
        categoriesList.setHasFixedSize(true)
        categoriesList.layoutManager = LinearLayoutManager(this)
        categoriesList.adapter = MenuAdapter(this, viewModel.categoriesList, {
            viewModel.checkCategoriesSelected()
        })
    }

    /**
     * Binds Category items to item_category rows and calls listener after each switch toggle,
     * which reaches viewModel.checkCategoriesSelected.
     */
    class MenuAdapter(private val activity: Activity, private val categoriesList: ArrayList<Category>, private val listener: () -> Unit) : RecyclerView.Adapter<MenuAdapter.ViewHolder>() {
        /**
         * This is the highest position animated so far. It starts at -1 so that position 0 also
         * animates.
         */
        private var lastPosition: Int = -1

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(activity, categoriesList, position)
            setAnimation(holder, position)
        }

        private fun setAnimation(holder: ViewHolder, position: Int) {
            // Only positions beyond lastPosition animate, so scrolling back shows rows without
            // replaying. After rows 0 to 4 have appeared, rebinding row 2 skips the animation.
            if (position > lastPosition) {
                holder.itemView.alpha = 0f
                // Both timing arguments are drawn at random, from 200..500 and 100..700, so the
                // rows do not appear in step.
                holder.itemView.anim(AnimationManager.zoomIn(0f, (200L..500L).random(), (100L..700L).random()))
                lastPosition = position
            }
        }

        /**
         * A detached row is reset to alpha 1 with its animation cleared, so a recycled holder
         * never stays transparent from an unfinished zoom.
         */
        override fun onViewDetachedFromWindow(holder: ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            holder.clearAnimation()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_category, parent, false)
            return ViewHolder(view, { listener() })
        }

        override fun getItemCount(): Int = categoriesList.size

        class ViewHolder(private val thisView: View, private val listener: () -> Unit) : RecyclerView.ViewHolder(thisView) {

            fun clearAnimation() {
                thisView.alpha = 1f
                thisView.clearAnimation()
            }

            fun bind(activity: Activity, categoriesList: ArrayList<Category>, position: Int) {
                categoriesList[position].apply {
                    thisView.findViewById<AppCompatImageView>(R.id.itemCategoryImage).setImageResource(this.imgRsc)
                    thisView.findViewById<AppCompatTextView>(R.id.itemCategoryText).setText(this.id.textRsc)
                    thisView.findViewById<AppCompatImageView>(R.id.itemCategorySphereImage).setImageResource(this.sphereRsc)
                    // A selectable category shows its switch and hides the completed text.
                    // Otherwise the switch is removed and the completed text is shown, and the row
                    // is disabled below.
                    if (this.isSelectable) {
                        thisView.findViewById<AppCompatImageView>(R.id.itemCategoryButton).visibility = View.VISIBLE
                        thisView.findViewById<AppCompatImageView>(R.id.itemCategoryButton).setImageResource(getSwitchResource(this.isPreviousSelected))
                        thisView.findViewById<TextView>(R.id.completedText).visibility = View.INVISIBLE
                    } else {
                        thisView.findViewById<AppCompatImageView>(R.id.itemCategoryButton).visibility = View.GONE
                        thisView.findViewById<TextView>(R.id.completedText).visibility = View.VISIBLE
                    }
                    itemView.isEnabled = this.isSelectable
                    itemView.setOnClickListener {
                        // The user object is read fresh from MainManager on each click, so each
                        // toggle starts from the latest saved state.
                        val user = MainManager.getInstance(activity).user
                        // Each branch flips the user flag for this category and yields the new
                        // value, which drives both the model and the icon below.
                        val newValue = when(id) {
                            Constants.Category.SCIENCE -> {
                                user.isScienceSelected = changeSwitch(user.isScienceSelected)
                                user.isScienceSelected
                            }
                            Constants.Category.GEOGRAPHY -> {
                                user.isGeographySelected = changeSwitch(user.isGeographySelected)
                                user.isGeographySelected
                            }
                            Constants.Category.HISTORY -> {
                                user.isHistorySelected = changeSwitch(user.isHistorySelected)
                                user.isHistorySelected
                            }
                            Constants.Category.ART -> {
                                user.isArtSelected = changeSwitch(user.isArtSelected)
                                user.isArtSelected
                            }
                            Constants.Category.SPORT -> {
                                user.isSportSelected = changeSwitch(user.isSportSelected)
                                user.isSportSelected
                            }
                            Constants.Category.ENTERTAINMENT -> {
                                user.isEntertainmentSelected = changeSwitch(user.isEntertainmentSelected)
                                user.isEntertainmentSelected
                            }
                        }
                        // The new value is also kept on the Category, so a later rebind draws the
                        // switch in its current state.
                        this.isPreviousSelected = newValue
                        thisView.findViewById<AppCompatImageView>(R.id.itemCategoryButton).setImageResource(getSwitchResource(newValue))
                        // The user is saved before listener runs, so the view model's recheck
                        // comes after the change is stored.
                        MainManager.getInstance(activity).updateUser(user)
                        listener()
                    }
                }
            }

            private fun changeSwitch(isSelected: Boolean) = !isSelected
            @DrawableRes private fun getSwitchResource(isSelected: Boolean) =
                if (isSelected) R.drawable.category_check_on
                else R.drawable.category_check_off
        }
    }
    /** RECYCLER VIEW **/

    override fun onFlagDialogChanged() {
        // A new language restarts the app from the splash screen, which rebuilds all text and the
        // flag.
        Navigator.startSplashActivity(this)
    }

    /** LOADER, DIALOG LISTENER & ON BACK PRESSED */
    private fun waitScreen(show: Boolean) {
        // INVISIBLE rather than GONE keeps the indicator's space in the layout.
        if (show) prgBarMenuActivity.visibility = View.VISIBLE
        else prgBarMenuActivity.visibility = View.INVISIBLE
    }

    override fun onBackPressed() {
        // super is not called, so the default back handling never runs; showQuitApps decides what
        // happens instead.
        EnrasoftLib.showQuitApps(this)
    }

    override fun onGenericDialogDismiss(tag: String) {}

    override fun onGenericDialogRightClicked(tag: String) {
        // Only the right button acts, closing the menu; dismissing the dialog or clicking the left
        // button does nothing.
        finish()
    }

    override fun onGenericDialogLeftClicked(tag: String) {}

    /** COMPANION **/
    companion object {
        /**
         * Builds an explicit intent for this activity with no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, MenuActivity::class.java)
        }
    }
}
