// Stand-in for Play games services (com.google.android.gms.games), not served here: leaderboards
// keep the scores submitted in this process, and the leaderboard screen is an intent nobody answers.
package com.google.android.gms.games

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task

class LeaderboardsClient internal constructor(private val account: GoogleSignInAccount) {

    fun getLeaderboardIntent(leaderboardId: String): Task<Intent> =
        Task(Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId))

    fun submitScore(leaderboardId: String, score: Int) {
        Games.scores[leaderboardId] = score
    }

    companion object {
        const val ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD"
        const val EXTRA_LEADERBOARD_ID = "leaderboard_id"
    }
}

object Games {
    /** The last score submitted to each leaderboard. */
    val scores = HashMap<String, Int>()

    fun getLeaderboardsClient(context: Context, account: GoogleSignInAccount) = LeaderboardsClient(account)
}
