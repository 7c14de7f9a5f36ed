/*
 * Shows the statistics screen: a totals block filled from the first entry of the view model's
 * list, and a recycler for the remaining entries, revealed by a slide-then-fade sequence. It also
 * shows the stored score, keeps a banner in step with the lifecycle, and opens a Play Games
 * leaderboard. That uses the last signed-in account or, failing that, an interactive sign-in whose
 * result returns through onActivityResult and retries showLeaderboard. Each onResume submits the
 * stored score, signing in silently first when the account lacks the games scopes.
 */
package com.meldera.quiz.modules.statistics

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.enrasoft.lib.AdsSelector
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.pics.quiz.R
import com.meldera.quiz.base.BaseActivity
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.model.Statistics
import com.meldera.quiz.other.AnimationManager
import com.meldera.quiz.other.GridSpacingItemDecoration
import com.meldera.quiz.repositories.PreferencesManager
import kotlinx.android.synthetic.main.activity_statistics.*

class StatisticsActivity : BaseActivity<StatisticsViewModel>() {

    override fun setViews() {
        AdsSelector.getInstance().preloadBanner(this, null, R.color.dusk)
        AdsSelector.getInstance().showBanner(this)
        // Both sections start hidden and appear only through the animations started once
        // statistics arrive.
        achievement_container.alpha = 0f
        stats_categories.visibility = View.INVISIBLE
        statisticQuitButton.setOnClickListener { onBackPressed() }
        viewModel.statisticsList.observe(this, {
            // The list must hold at least one entry; index 0 is the totals row, and an empty list
            // throws here.
            it[0].let { statisticsTotal ->
                nameTotalLabel.text = statisticsTotal.nameStatisticLabel
                nameTotalText.text = statisticsTotal.nameStatisticText.toString()
                completedTotalText.text = asPercentage(statisticsTotal.completedPercentage)
                rightTotalText.text = statisticsTotal.right.toString()
                wrongTotalText.text = statisticsTotal.wrong.toString()
                percentageRightTotalLabel.text = asPercentage(statisticsTotal.rightPercentage)
                percentageWrongTotalText.text = asPercentage(statisticsTotal.wrongPercentage)
            }

            // Removing the totals row mutates the observed list itself, so the recycler receives
            // only the entries after it.
            it.removeAt(0)
            // The chained callbacks set the order: the container slides down over 300 ms, then the
            // categories fade in over 300 ms, and only then is the recycler filled.
            achievement_container.anim(
                AnimationManager.slideDown(
                    duration = 300,
                    offset = 600f
                )
            ) {
                stats_categories.anim(
                    arrayOf(AnimationManager.fadeIn(
                        duration = 300
                    ))
                ) {
                    loadRecyclerView(it)
                }
            }
        })
        // This is requested after the observer above is attached, so the result is delivered to
        // it.
        viewModel.getStatistics()
        leaderboardButton.setOnClickListener {
            showLeaderboard()
        }
        val preferencesManager = PreferencesManager(this)
        scoreStatsText.text = preferencesManager.score.toString()
    }

    // This is the request code for the leaderboard screen; onActivityResult does not check it, so
    // that result is ignored.
    private val RC_LEADERBOARD_UI = 9004

    private fun showLeaderboard() {
        val account = GoogleSignIn.getLastSignedInAccount(this)
        // With no signed-in account, an interactive sign-in starts instead; on success,
        // onActivityResult calls back into this method.
        account?.let {
            Games.getLeaderboardsClient(this, it)
                .getLeaderboardIntent(getString(R.string.leaderboard_id))
                .addOnSuccessListener { intent ->
                    startActivityForResult(
                        intent, RC_LEADERBOARD_UI
                    )
                }
        } ?: run {
            startSignInIntent()
        }
    }

    fun loadRecyclerView(statisticsList: ArrayList<Statistics>) {
        statisticsRecycler.setHasFixedSize(true)
        // A span count of 1 gives a single-column list spaced by the margin_cards dimension.
        statisticsRecycler.layoutManager = GridLayoutManager(this, 1)
        statisticsRecycler.addItemDecoration(
            GridSpacingItemDecoration(
                spacing = resources.getDimension(
                    R.dimen.margin_cards
                ).toInt()
            )
        )
        val adapter = StatisticsAdapter(this, statisticsList)
        statisticsRecycler.adapter = adapter
    }

    // Appends a percent sign; for example, 75 becomes "75%".
    private fun asPercentage(number: Int): String {
        return "$number%"
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_statistics
    }

    private fun signInSilently() {
        val signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
        // This checks whether the last account already grants every scope of the games sign-in
        // options.
        if (!GoogleSignIn.hasPermissions(
                GoogleSignIn.getLastSignedInAccount(this),
                *signInOptions.scopeArray
            )
        ) {
            val signInClient = GoogleSignIn.getClient(this, signInOptions)
            // Silent sign-in shows no UI; if it fails, nothing is submitted and no message
            // appears.
            signInClient.silentSignIn().addOnCompleteListener(
                this
            ) { task ->
                if (task.isSuccessful) {
                    // After a successful silent sign-in, the account is read again and the score
                    // stored in PreferencesManager is submitted.
                    val account = GoogleSignIn.getLastSignedInAccount(this)
                    if (account != null) {
                        Games.getLeaderboardsClient(this, account)
                            .submitScore(
                                getString(R.string.leaderboard_id),
                                PreferencesManager(
                                    this
                                ).score
                            )
                    }
                }
            }
        } else {
            val signInAccount = GoogleSignIn.getLastSignedInAccount(this)
            signInAccount?.let {
                Games.getLeaderboardsClient(this, it)
                    .submitScore(
                        getString(R.string.leaderboard_id),
                        PreferencesManager(
                            this
                        ).score
                    )
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RC_SIGN_IN) {
            val result =
                if (data != null) Auth.GoogleSignInApi.getSignInResultFromIntent(data) else null
            // A null intent and a failed result both land in the else branch, which shows the
            // status message in a long toast, or the text error when there is none.
            if (result != null && result.isSuccess) {
                showLeaderboard()
            } else {
                var message = result?.status?.statusMessage
                if (message == null || message.isEmpty()) {
                    message = "error"
                }

                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            }
        }
    }


    private fun startSignInIntent() {
        val signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
        val signInClient = GoogleSignIn.getClient(this, signInOptions)
        val intent = signInClient.signInIntent
        startActivityForResult(intent, RC_SIGN_IN)
    }

    companion object {
        const val RC_SIGN_IN = 2632

        fun createIntent(context: Context) = Intent(context, StatisticsActivity::class.java)
    }

    override fun onResume() {
        super.onResume()
        // The stored score is resubmitted on every resume, so each return to this screen pushes
        // the current value.
        signInSilently()
        // Banner resume here and destroy in onDestroy pair with the preload and show calls in
        // setViews.
        AdsSelector.getInstance().resumeBanner(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AdsSelector.getInstance().destroyBanner(this)
    }
}
