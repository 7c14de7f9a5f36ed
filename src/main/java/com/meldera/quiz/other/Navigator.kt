/*
 * Gathers the screen transitions in one place, each building its Intent through the target
 * screen's createIntent. The menu transition finishes the calling activity. The splash transition
 * replaces the whole task. The store link has a web fallback.
 */
package com.meldera.quiz.other

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.meldera.quiz.modules.game.GameActivity
import com.meldera.quiz.modules.menu.MenuActivity
import com.meldera.quiz.modules.shop.ShopActivity
import com.meldera.quiz.modules.splash.SplashActivity
import com.meldera.quiz.modules.statistics.StatisticsActivity

object Navigator {

    fun startSplashActivity(context: Context) {
        SplashActivity.createIntent(context).let {
            // CLEAR_TASK together with NEW_TASK leaves the splash screen as the only activity and
            // lets a non-activity context start it.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(it)
        }
    }

    fun startMenuActivity(activity: Activity) {
        activity.startActivity(MenuActivity.createIntent(activity))
        // Finishing the caller means Back from the menu does not return to it.
        activity.finish()
    }

    fun startGameActivity(activity: Activity) {
        activity.startActivity(GameActivity.createIntent(activity))
    }

    fun startShopActivity(activity: Activity) {
        activity.startActivity(ShopActivity.createIntent(activity))
    }

    fun startStatisticsActivity(activity: Activity) {
        activity.startActivity(StatisticsActivity.createIntent(activity))
    }

    fun startPlayStore(activity: Activity) {
        // Tries the store app's market scheme first; if starting it throws, for example when no
        // app handles that scheme, the same listing is opened as a web URL.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName)))
        } catch (anfe: Exception) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.packageName)))
        }
    }
}
