/*
 * Runs one quiz screen. It plays an intro animation, watches GameViewModel LiveData and turns each
 * update into view changes, and passes answer and help clicks back to the view model. A question
 * starts when the startQuestion observer calls startQuestion(). That call's top-bar text chain
 * starts the timer and enables the buttons. An answer click may show an interstitial, then the
 * isCorrectAnswered result drives the score count-up, which requests the next card. The timer is
 * paused in onPause, onBackPressed and the no-brains dialog, and restarted in onResume and on
 * dialog dismissal. The adIsBeingShown flag on the view model is set here when an interstitial
 * opens and cleared in onAdClose.
 */
package com.meldera.quiz.modules.game

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.TranslateAnimation

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import com.enrasoft.lib.AdsSelector
import com.enrasoft.lib.Analytics
import com.pics.quiz.R
import com.meldera.quiz.base.BaseActivity
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.modules.common.GenericDialog
import com.meldera.quiz.other.AnimationManager
import com.meldera.quiz.other.Constants
import com.meldera.quiz.other.Constants.BrainsCost
import com.meldera.quiz.other.Constants.QuestionFinished
import com.meldera.quiz.other.Navigator
import com.meldera.quiz.other.__AnimationListener
import com.meldera.quiz.repositories.PreferencesManager

import kotlinx.android.synthetic.main.activity_game.*

class GameActivity : BaseActivity<GameViewModel>(), GenericDialog.GenericDialogListener,
    AdsSelector.InterstitialListener {

    // Dialog tags. The same tag comes back in the GenericDialog callbacks, and
    // onGenericDialogRightClicked switches on it.
    companion object {

        /**
         * Tag for the one-button no-brains dialog; a right click with it opens the shop.
         */
        const val NO_BRAINS_GAME_LISTENER = "no_brains"
        /**
         * Tag for the quit confirmation; a right click with it finishes this activity.
         */
        const val CLOSE_LISTENER = "close_listener"

        /**
         * Explicit intent with no extras, so every piece of game state comes from the view model.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, GameActivity::class.java)
        }
    }

    // Score points still to animate onto topBarText. It is loaded from viewModel.scoreToAdd when a
    // result arrives, and addScoreTextByOne lowers it by 5 per step for a correct answer or by 1
    // per step for a wrong one.
    private var remainScoreToAddOrSubtract: Int = 0


    // Sets up ads, initial views, observers and click listeners. The observers use this activity
    // as lifecycle owner, so LiveData stops delivering to them once it is destroyed.
    override fun setViews() {
        // ADS
        AdsSelector.getInstance().preloadBanner(this, null, R.color.dusk)
        // Add and set ads
        setInterstitial()

        // The intro chain it starts runs asynchronously and requests the first question only at
        // its end, after the observers below are registered.
        initScreenViews()

        // Active Listeners
        // ----------------

        viewModel.millisCountdown.observe(this) { millis ->
            timerText.text = (millis / 1000).toString()
            // Example: 7400 ms shows "7" through integer division. The bar takes raw millis
            // because its max is set in milliseconds in initScreenViews.
            countdownProgressBar.setProgressWithAnimation(millis)
        }

        // True means a card is already on screen, so it swipes away and the question starts in the
        // swipe's end listener. False, as sent by the intro, starts at once.
        viewModel.startQuestion.observe(this) { should ->
            if (should) {
                cardContainer.anim(AnimationManager.swipeLeft(), withListener = { startQuestion() })
            } else {
                startQuestion()
            }
        }


        viewModel.animCountdown.observe(this) { should ->
            if (should) {
                // The shake runs while the view model reports true; false removes any shake still
                // running.
                countdownContainer.anim(AnimationManager.shake())
            } else {
                countdownContainer.clearAnimation()
            }
        }

        // One flag toggles all four answer buttons and all four help buttons together.
        viewModel.enableButtons.observe(this) { b ->
            enableButtons(b)
        }

        viewModel.updateBrains.observe(this) { brains ->
            brainsCountMenuText.text = brains.toString()
        }

        // In the pair, first is whether the answer was correct and second is the score currently
        // displayed, which the count-up starts from.
        viewModel.isCorrectAnswered.observe(this) { isCorrectAnswered ->
            stopButtonsAnim()

            // The star fly-out runs only for a correct answer.
            if (isCorrectAnswered.first) {
                createBrainImageToAnimOut()
            }

            // This must be set before addScoreTextByOne, which reads the field to decide how many
            // steps to run.
            remainScoreToAddOrSubtract = viewModel.scoreToAdd

            // When the count finishes, the next question is requested with showNewCard = true, so
            // the current card swipes out first.
            addScoreTextByOne(isCorrectAnswered.first, isCorrectAnswered.second) {
                viewModel.startQuestion(showNewCard = true)
            }
        }

        viewModel.removeButtons.observe(this) { list ->
            removeButtons(list)
        }

        // Indices 0..3 map to buttons 1..4. The first index is painted right and the second wrong,
        // and a value outside 0..3 leaves every button unchanged.
        viewModel.buttonsToHighlight.observe(this) { pair ->
            when (pair.first) {
                0 -> setGameButtonRight(game1button)
                1 -> setGameButtonRight(game2button)
                2 -> setGameButtonRight(game3button)
                3 -> setGameButtonRight(game4button)
            }

            when (pair.second) {
                0 -> setGameButtonWrong(game1button)
                1 -> setGameButtonWrong(game2button)
                2 -> setGameButtonWrong(game3button)
                3 -> setGameButtonWrong(game4button)
            }
        }


        // Arrives after helpButtonClicked; a null cost opens the no-brains dialog instead of a
        // help action.
        viewModel.helpButtonAction.observe(this) { cost ->
            when (cost) {
                // The pause help disables itself; enableButtons(true) at the next question makes
                // it usable again.
                BrainsCost.PAUSE -> {
                    countdownContainer.clearAnimation()
                    helpPauseButton.isEnabled = false
                    viewModel.pauseTimer()
                }

                // +2 and -2 disable each other, so only one of them can be used while the buttons
                // stay disabled.
                BrainsCost.PLUS_2 -> {
                    viewModel.secondChance = true
                    helpPlus2Button.isEnabled = false

                    helpMinus2Button.isEnabled = false

                    // Each button gets a different shakeButtons argument.
                    game1button.anim(AnimationManager.shakeButtons(100))
                    game2button.anim(AnimationManager.shakeButtons(110))
                    game3button.anim(AnimationManager.shakeButtons(120))
                    game4button.anim(AnimationManager.shakeButtons(90))
                }

                // Disables both +2 and -2, mirroring PLUS_2, then lets the view model carry out
                // the removal.
                BrainsCost.MINUS_2 -> {
                    helpMinus2Button.isEnabled = false
                    helpPlus2Button.isEnabled = false
                    viewModel.minus2Action()
                }

                // Skipping records NEXT_QUESTION and goes down the same view-model path as an
                // answer, but without the interstitial attempt made in gameButtonClicked.
                BrainsCost.NEXT -> {
                    helpNextButton.isEnabled = false
                    viewModel.questionFinished = QuestionFinished.NEXT_QUESTION
                    viewModel.gameButtonClicked()
                }

                null -> {
                    notEnoughBrainsDialog()
                }
            }
        }

        // The values are raw resource ids, played through playSound.
        viewModel.playSound.observe(this) { sound ->
            playSound(sound)
        }


        // Listeners
        // ---------

        helpMinus2Button.setOnClickListener {
            // Help clicks only ask the view model; the UI reacts in the helpButtonAction observer
            // once the cost has been checked.
            viewModel.helpButtonClicked(BrainsCost.MINUS_2)
        }

        helpPlus2Button.setOnClickListener {
            viewModel.helpButtonClicked(BrainsCost.PLUS_2)
        }

        helpPauseButton.setOnClickListener {
            viewModel.helpButtonClicked(BrainsCost.PAUSE)
        }

        helpNextButton.setOnClickListener {
            viewModel.helpButtonClicked(BrainsCost.NEXT)
        }

        // Sends the back arrow through onBackPressed, so it shows the same confirm dialog as the
        // system back key.
        backButton.setOnClickListener {
            onBackPressed()
        }

        // The answer index is stored before gameButtonClicked, because the view model reads
        // questionFinished during that call.
        game1button.setOnClickListener {
            viewModel.questionFinished = QuestionFinished.BUTTON_1_CLICKED
            gameButtonClicked()
        }

        game2button.setOnClickListener {
            viewModel.questionFinished = QuestionFinished.BUTTON_2_CLICKED
            gameButtonClicked()
        }

        game3button.setOnClickListener {
            viewModel.questionFinished = QuestionFinished.BUTTON_3_CLICKED
            gameButtonClicked()
        }

        game4button.setOnClickListener {
            viewModel.questionFinished = QuestionFinished.BUTTON_4_CLICKED
            gameButtonClicked()
        }
    }

    // Tries the interstitial before the answer is handed to the view model. adIsBeingShown stays
    // true until onAdClose clears it.
    private fun gameButtonClicked() {
        val shown = AdsSelector.getInstance().showInterstitial(Constants.SECONDS_TO_SHOW_AD, this)
        if (shown) {
            viewModel.adIsBeingShown = true
        }

        // The answer is forwarded whether or not an ad appeared.
        viewModel.gameButtonClicked()
    }

    // Works recursively. Each call runs a short zoom on topBarText, and its end listener shows one
    // step and calls this method again with the new value. Example: a correct answer worth 10 with
    // 20 shown displays 25, then 30; the counter is then 0, so the else branch runs.
    internal fun addScoreTextByOne(shouldAdd: Boolean, scoreShowingNow: Int, listener: () -> Unit) {
        if (remainScoreToAddOrSubtract > 0) {
            topBarText.anim(
                AnimationManager.zoomInNoAlpha(
                    scale = 1.3f,
                    duration = 10L,
                    startOffset = 1L
                ), withListener = {

                    val addScore: Int
                    if (shouldAdd) {
                        addScore = 5
                        remainScoreToAddOrSubtract -= 5
                    } else {
                        addScore = -1
                        remainScoreToAddOrSubtract -= 1
                    }

                    val newScore = scoreShowingNow + addScore

                    if (newScore > 0) {
                        topBarText.text = newScore.toString()
                    } else {
                        topBarText.text = "0"
                    }

                    addScoreTextByOne(shouldAdd, newScore, listener)
                }
            )
        } else {

            // The final text comes from viewModel.score rather than the stepped value, so the
            // display ends on the view model's score even after clamping.
            topBarText.text = viewModel.score.toString()
            // The 100 ms pause keeps the final score visible before the listener requests the next
            // question.
            Handler().postDelayed({
                listener.invoke()
            }, 100)
        }
    }

    // The timer pauses while the dialog is open. Only a right click with CLOSE_LISTENER quits; a
    // dismissal restarts the timer through onGenericDialogDismiss.
    override fun onBackPressed() {
        viewModel.pauseTimer()
        GenericDialog.newInstance(
            this,
            null,
            getString(R.string.close_game_title),
            getString(R.string.close_description),
            getString(R.string.close), getString(R.string.cancel), CLOSE_LISTENER, R.drawable.ic_star_sad
        )
    }

    // The left label is null, so the dialog offers only the shop button.
    private fun notEnoughBrainsDialog() {
        viewModel.pauseTimer()
        GenericDialog.newInstance(
            this,
            null,
            getString(R.string.stars_dialog_title),
            getString(R.string.open_level_stars),
            getString(R.string.go_to_shop), null, NO_BRAINS_GAME_LISTENER, R.drawable.ic_star_sad
        )
    }

    // Resets the per-question UI. The timer does not start here; startQuestionTextAnim starts it.
    internal fun startQuestion() {

        setAnalytics()

        // 12 s matches MILLISECONDS_PER_QUESTION, the progress max set in initScreenViews.
        timerText.text = "12"

        // Refills the bar to the full per-question time.
        countdownProgressBar.setProgressWithAnimation(Constants.MILLISECONDS_PER_QUESTION)
        countdownContainer.clearAnimation()
        // With no selected question, the text is set to null and the question area shows nothing.
        questionText.text = viewModel.questionSelected?.question
        questionText.visibility = View.VISIBLE

        setGameButtonToStartQuestion(game1button)
        setGameButtonToStartQuestion(game2button)
        setGameButtonToStartQuestion(game3button)
        setGameButtonToStartQuestion(game4button)

        // Start question
        questionText.anim(
            AnimationManager.zoomIn(
                0f,
                (200L..400L).random()
            )
        ) {
            // The question zoom runs for a random 200–400 ms, then the answers appear 50 ms apart.
            // gameButtons is read at indices 0..3, so it needs at least four entries.
            setGameButtonText(game1button, viewModel.gameButtons[0], 50L)
            setGameButtonText(game2button, viewModel.gameButtons[1], 100L)
            setGameButtonText(game3button, viewModel.gameButtons[2], 150L)
            setGameButtonText(game4button, viewModel.gameButtons[3], 200L)
        }

        // Top bar style by category
        viewModel.questionSelected?.category?.let { category ->
            when (Constants.Category.fromValue(category)) {
                // Each branch sets the top-bar text, background, icon and icon background. When
                // the category is null the whole block is skipped, and with it
                // startQuestionTextAnim, which is what starts the timer and enables the buttons.
                Constants.Category.SPORT -> {
                    startQuestionTextAnim(Constants.Category.SPORT.textRsc)
                    topBar.setBackgroundResource(R.drawable.top_bar_sport_bg)
                    topBarIcon.setImageResource(R.drawable.ic_sports_menu)
                    topBarIconLayout.setBackgroundResource(R.drawable.top_bar_sport_icon_bg)
                }

                Constants.Category.HISTORY -> {
                    startQuestionTextAnim(Constants.Category.HISTORY.textRsc)
                    topBar.setBackgroundResource(R.drawable.top_bar_history_bg)
                    topBarIcon.setImageResource(R.drawable.ic_history_menu)
                    topBarIconLayout.setBackgroundResource(R.drawable.top_bar_history_icon_bg)
                }

                Constants.Category.GEOGRAPHY -> {
                    startQuestionTextAnim(Constants.Category.GEOGRAPHY.textRsc)
                    topBar.setBackgroundResource(R.drawable.top_bar_geography_bg)
                    topBarIcon.setImageResource(R.drawable.ic_geography_menu)
                    topBarIconLayout.setBackgroundResource(R.drawable.top_bar_geography_icon_bg)
                }

                Constants.Category.ART -> {
                    startQuestionTextAnim(Constants.Category.ART.textRsc)
                    topBar.setBackgroundResource(R.drawable.top_bar_art_bg)
                    topBarIcon.setImageResource(R.drawable.ic_art_menu)
                    topBarIconLayout.setBackgroundResource(R.drawable.top_bar_art_icon_bg)
                }

                Constants.Category.SCIENCE -> {
                    startQuestionTextAnim(Constants.Category.SCIENCE.textRsc)
                    topBar.setBackgroundResource(R.drawable.top_bar_science_bg)
                    topBarIcon.setImageResource(R.drawable.ic_science_menu)
                    topBarIconLayout.setBackgroundResource(R.drawable.top_bar_science_icon_bg)
                }

                else -> {
                    // ENTERTAINMENT and any value that matches none of the branches above land
                    // here.
                    startQuestionTextAnim(Constants.Category.ENTERTAINMENT.textRsc)
                    topBar.setBackgroundResource(R.drawable.top_bar_entertainment_bg)
                    topBarIcon.setImageResource(R.drawable.ic_entertainment_menu)
                    topBarIconLayout.setBackgroundResource(R.drawable.top_bar_entertainment_icon_bg)
                }
            }
        }


        // Reveals the top bar hidden by initScreenViews; this runs at once, while the text fades
        // above are still waiting on their offsets.
        topBarText.visibility = View.VISIBLE
        topBarText.alpha = 1f
        topBar.visibility = View.VISIBLE
        topBarIcon.visibility = View.VISIBLE
        topBarIconLayout.visibility = View.VISIBLE
    }

    // Four chained 400 ms fades on topBarText: the score fades out, the category name fades in,
    // then the timer starts and the buttons enable, then the name fades out and the score fades
    // back in. The first three steps wait 400 ms each, so the timer starts about 1600 ms after the
    // call and the chain ends at about 2800 ms.
    private fun startQuestionTextAnim(@StringRes textRsc: Int) {

        Log.d("startQuestionTextAnim", topBarText.text.toString())

        topBarText.anim(
            arrayOf(
                AnimationManager.fadeOut(
                    duration = 400,
                    startOffset = 400
                )
            ), fillAfter = true, withListener = {
                topBarText.setText(textRsc)

                Log.d("startQuestionTextAnim", "textRsc ${topBarText.text}")

                topBarText.anim(
                    arrayOf(
                        AnimationManager.fadeIn(
                            duration = 400L,
                            startOffset = 400L
                        )
                    ), fillAfter = true, withListener = {

                        viewModel.startTimer(false)
                        enableButtons(true)

                        topBarText.anim(
                            arrayOf(
                                AnimationManager.fadeOut(
                                    duration = 400,
                                    startOffset = 400
                                )
                            ), fillAfter = true, withListener = {
                                topBarText.setText(viewModel.score.toString())

                                Log.d("startQuestionTextAnim", "score ${topBarText.text}")

                                topBarText.anim(
                                    arrayOf(
                                        AnimationManager.fadeIn(
                                            duration = 400L
                                        )
                                    ), fillAfter = true
                                )
                            }
                        )
                    }
                )
            }
        )
    }

    // Hides everything, slides the bottom bar up, zooms in the help buttons at 0/50/100/150 ms
    // offsets, shows the banner and zooms in the card stack. Only then does it reveal the brains
    // counter and request the first question with showNewCard = false, so no swipe plays.
    private fun initScreenViews() {

        // Buttons
        setGameButtonToStartQuestion(game1button)
        setGameButtonToStartQuestion(game2button)
        setGameButtonToStartQuestion(game3button)
        setGameButtonToStartQuestion(game4button)


        // The max is in milliseconds, so the countdown observer can pass its value straight
        // through.
        countdownProgressBar.max = Constants.MILLISECONDS_PER_QUESTION.toInt()
        countdownProgressBar.setProgressWithAnimation(Constants.MILLISECONDS_PER_QUESTION)
        topBarText.text = viewModel.score.toString()

        // Visibilities
        topBarText.visibility = View.INVISIBLE
        topBar.visibility = View.INVISIBLE
        topBarIcon.visibility = View.INVISIBLE
        topBarIconLayout.visibility = View.INVISIBLE

        questionText.visibility = View.INVISIBLE


        // Hidden objects to animate in
        brainsMenuLayout.visibility = View.GONE
        helpPauseButton.alpha = 0f
        helpPlus2Button.alpha = 0f
        helpMinus2Button.alpha = 0f
        helpNextButton.alpha = 0f
        bottomBarImage.alpha = 0f
        cardContainer.alpha = 0f
        cardStackImage.alpha = 0f
        brainsCountImage.visibility = View.INVISIBLE
        brainsCountMenuText.visibility = View.INVISIBLE
        // This overrides the GONE set above, so the layout keeps its space while hidden until the
        // intro makes it visible.
        brainsMenuLayout.visibility = View.INVISIBLE


        // Start animation
        bottomBarImage.anim(
            AnimationManager.slideUp(
                300L
            ), withListener = {

                helpPauseButton.anim(AnimationManager.zoomIn(0f, 50L))
                helpPlus2Button.anim(AnimationManager.zoomIn(0f, 50L, 50L))
                helpMinus2Button.anim(AnimationManager.zoomIn(0f, 50L, 100L))
                helpNextButton.anim(AnimationManager.zoomIn(0f, 50L, 150L), withListener = {

                    AdsSelector.getInstance().showBanner(this@GameActivity)

                    cardContainer.anim(AnimationManager.zoomIn(2f, 300L))
                    cardStackImage.anim(AnimationManager.zoomIn(2f, 300L), withListener = {
                        brainsCountImage.visibility = View.VISIBLE
                        brainsCountMenuText.visibility = View.VISIBLE
                        brainsMenuLayout.visibility = View.VISIBLE

                        viewModel.startQuestion(showNewCard = false)
                    })
                })
            }
        )
    }

    // Clears any +2 shake or entry zoom before the result colors are applied.
    private fun stopButtonsAnim() {
        game1button.clearAnimation()
        game2button.clearAnimation()
        game3button.clearAnimation()
        game4button.clearAnimation()


    }

    // Also covers the help buttons, so any help disabled during a question becomes usable again
    // whenever true is passed.
    internal fun enableButtons(enable: Boolean) {
        game1button.isEnabled = enable
        game2button.isEnabled = enable
        game3button.isEnabled = enable
        game4button.isEnabled = enable
        helpNextButton.isEnabled = enable
        helpPlus2Button.isEnabled = enable
        helpMinus2Button.isEnabled = enable
        helpPauseButton.isEnabled = enable
    }

    // Adds a temporary star view pinned inside cardContainer's bottom-right corner (margins 20 and
    // 40 px). It waits for layout, flies the star to the centre of brainsCountImage, then removes
    // it, pulses the counter and has the view model refresh the count.
    private fun createBrainImageToAnimOut() {

        // Create the star image
        val brainImageToAnimOut = AppCompatImageView(this)
        brainImageToAnimOut.setImageResource(R.drawable.ic_star_smiling)
        brainImageToAnimOut.layoutParams = ConstraintLayout.LayoutParams(
            resources.getDimension(R.dimen.brain_size).toInt(),
            resources.getDimension(R.dimen.brain_size).toInt()
        )
        // ConstraintSet.connect needs a real id for the new view.
        brainImageToAnimOut.id = View.generateViewId()

        // Add image to ConstraintLayout
        parentLayout.addView(brainImageToAnimOut)

        // Set ConstraintSet
        val set = ConstraintSet()
        // clone the existing constraint layout
        set.clone(parentLayout)
        // horizontal constraint for the image
        set.connect(
            brainImageToAnimOut.id,
            ConstraintSet.RIGHT,
            R.id.cardContainer,
            ConstraintSet.RIGHT,
            20
        )
        // vertical constraint for the image
        set.connect(
            brainImageToAnimOut.id,
            ConstraintSet.BOTTOM,
            R.id.cardContainer,
            ConstraintSet.BOTTOM,
            40
        )

        // apply constraint set
        set.applyTo(parentLayout)


        // The star's position is known only after a layout pass; the listener removes itself
        // first, so the animation is set up once.
        val viewTreeObserver = brainImageToAnimOut.viewTreeObserver
        viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)

                    // The offset is the target centre minus the star's centre. Example: counter x
                    // 900, width 60, gives centre 930; star x 700, width 40, gives 720; the star
                    // moves 210 px. Widths are halved with integer division.
                    val anim = TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.ABSOLUTE,
                        brainsCountImage.x + brainsCountImage.width / 2 - brainImageToAnimOut.x - brainImageToAnimOut.width / 2,
                        Animation.RELATIVE_TO_SELF, 0f,
                        Animation.ABSOLUTE,
                        brainsCountImage.y + brainsCountImage.height / 2 - brainImageToAnimOut.y - brainImageToAnimOut.height / 2
                    )
                    // The star waits 300 ms, then travels for 400 ms; fillAfter keeps it at the
                    // target until the end listener removes it.
                    anim.duration = 400
                    anim.startOffset = 300
                    anim.fillAfter = true
                    anim.interpolator = DecelerateInterpolator()
                    anim.setAnimationListener(__AnimationListener().apply {
                        onAnimationEnd {
                            (brainImageToAnimOut.parent as ViewGroup).removeView(
                                brainImageToAnimOut
                            )

                            brainsCountMenuText.anim(
                                AnimationManager.zoomInNoAlpha(
                                    scale = 1.3f,
                                    duration = 10L,
                                    startOffset = 1L
                                )
                            )

                            // The count updates only after the star arrives.
                            viewModel.updateBrainsText()
                        }
                    })
                    brainImageToAnimOut.startAnimation(anim)
                }
            })
    }

    // Runs on every resume, including the first, as the counterpart of pauseTimer in onPause.
    override fun onResume() {
        super.onResume()
        viewModel.resumeTimer()
        AdsSelector.getInstance().resumeBanner(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Releases the banner loaded in setViews.
        AdsSelector.getInstance().destroyBanner(this)
    }

    @LayoutRes
    override fun getLayoutResId(): Int = R.layout.activity_game


    // Dispatches on the tags from the companion; any other tag does nothing.
    override fun onGenericDialogRightClicked(tag: String) {
        when (tag) {
            NO_BRAINS_GAME_LISTENER -> {
                Navigator.startShopActivity(this)
            }
            CLOSE_LISTENER -> {
                finish()
            }
        }
    }

    // On the quit dialog the left button is cancel; timer restart is left to
    // onGenericDialogDismiss.
    override fun onGenericDialogLeftClicked(tag: String) {
        // Nothing
    }

    // Restarts the timer paused by onBackPressed or notEnoughBrainsDialog.
    override fun onGenericDialogDismiss(tag: String) {
        viewModel.startTimer(true)
    }


    // Each listed index slides out and then becomes INVISIBLE, so it keeps its slot and the other
    // buttons do not shift. Unknown indices are ignored, and a repeated index animates the same
    // button again.
    private fun removeButtons(toRemoveBtnList: ArrayList<Int>) {
        for (buttonIndex in toRemoveBtnList) {
            when (buttonIndex) {
                0 ->
                    game1button.anim(
                        AnimationManager.slideRight(),
                        withListener = {
                            game1button.visibility = View.INVISIBLE
                        }
                    )

                1 ->
                    game2button.anim(
                        AnimationManager.slideRight(),
                        withListener = {
                            game2button.visibility = View.INVISIBLE
                        }
                    )

                2 ->
                    game3button.anim(
                        AnimationManager.slideRight(),
                        withListener = {
                            game3button.visibility = View.INVISIBLE
                        }
                    )

                3 ->
                    game4button.anim(
                        AnimationManager.slideRight(),
                        withListener = {
                            game4button.visibility = View.INVISIBLE
                        }
                    )
            }
        }
    }


    // The getColor overload that takes a theme needs API 23 (M); older devices use the
    // one-argument form.
    private fun setGameButtonRight(button: AppCompatButton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            button.setTextColor(resources.getColor(R.color.white, theme))
        } else {
            button.setTextColor(resources.getColor(R.color.white))
        }
        button.setBackgroundResource(R.drawable.game_button_right)
    }

    // Same color handling as setGameButtonRight, with the wrong-answer background.
    private fun setGameButtonWrong(button: AppCompatButton) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            button.setTextColor(resources.getColor(R.color.white, theme))
        } else {
            button.setTextColor(resources.getColor(R.color.white))
        }
        button.setBackgroundResource(R.drawable.game_button_wrong)
    }

    // Undoes any right or wrong styling left from the previous question.
    private fun setGameButtonToStartQuestion(button: AppCompatButton) {

        button.text = ""
        button.setBackgroundResource(R.drawable.game_button)
        button.visibility = View.VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            button.setTextColor(resources.getColor(R.color.brownish_grey, theme))
        } else {
            button.setTextColor(resources.getColor(R.color.brownish_grey))
        }


        // Hidden until its answer text is set
        button.visibility = View.INVISIBLE
    }

    // Puts the answer text on a button and zooms it in after startOffset ms.
    private fun setGameButtonText(
        button: AppCompatButton, gameButton: GameButton, startOffset: Long
    ) {
        button.text = gameButton.text
        button.visibility = View.VISIBLE
        // The button is disabled when its zoom ends; answers become clickable only when
        // enableButtons(true) runs in startQuestionTextAnim.
        button.anim(AnimationManager.zoomIn(0f, 50L, startOffset), withListener = {
            button.isEnabled = false
        })
    }

    // Paired with resumeTimer in onResume.
    override fun onPause() {
        super.onPause()
        viewModel.pauseTimer()
    }

    // Loads the next interstitial, clears the flag set in gameButtonClicked and, after 500 ms,
    // requests a new question with a card swipe.
    override fun onAdClose() {
        setInterstitial()
        viewModel.adIsBeingShown = false
        Handler().postDelayed({
            viewModel.startQuestion(showNewCard = true)
        }, 500)
    }

    // Re-arms the interstitial as soon as one is shown.
    override fun onAdShowRecreateNewAd() {
        // Add and set ads
        setInterstitial()
    }


    // Registers this activity as the listener that receives onAdClose and onAdShowRecreateNewAd.
    private fun setInterstitial() {
        AdsSelector.getInstance().setInterstitial(
            this,
            Constants.SECONDS_TO_SHOW_AD,
            getString(R.string.admob_interstitial_id),
            this
        )
    }


    // Each sound gets its own MediaPlayer. It is prepared asynchronously, started when ready and
    // released on completion; if setup throws, the error is logged and the sound is skipped.
    private fun playSound(rscToPlay: Int) {
        if (PreferencesManager(this).soundOn) {
            try {
                val mMediaPlayer = MediaPlayer()
                mMediaPlayer.setDataSource(
                    this,
                    Uri.parse("android.resource://" + packageName + "/" + rscToPlay)
                )
                mMediaPlayer.setVolume(100f, 100f)
                mMediaPlayer.setOnPreparedListener { mediaPlayer -> mediaPlayer.start() }
                mMediaPlayer.setOnCompletionListener { mediaPlayer -> mediaPlayer.release() }
                mMediaPlayer.prepareAsync()
            } catch (e: Exception) {
                Log.e("playSound", e.localizedMessage ?: "sound error")
            }

        }
    }


    // Sends two events each time a question starts: the current brains balance, and one string of
    // difficulty thresholds from preferences, for example "reallyEasyUntil 5,easyUntil 10,…".
    private fun setAnalytics() {
        Analytics().trackEvent(
            this,
            Constants.TRACK_SCREEN_GAME,
            Constants.TRACK_BRAINS,
            PreferencesManager(this).brains.toString()
        )

        Analytics().trackEvent(
            this,
            Constants.TRACK_SCREEN_GAME,
            Constants.TRACK_DIFFICULTY,
            "reallyEasyUntil " + PreferencesManager(this).reallyEasyUntil +
                    ",easyUntil " + PreferencesManager(this).easyUntil +
                    ",mediumUntil " + PreferencesManager(this).mediumUntil +
                    ",mediumHardUntil " + PreferencesManager(this).mediumHardUntil +
                    ", hardUntil " + PreferencesManager(this).hardUntil
        )
    }
}
