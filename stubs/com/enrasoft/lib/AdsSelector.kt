// Stand-in for the maker's ad library (com.enrasoft.lib), which can't be had here: ads never show.
// Banner and interstitial calls only log; a rewarded video finishes at once and rewards.
package com.enrasoft.lib

import android.app.Activity
import android.content.Context
import android.util.Log
import android.view.ViewGroup

class AdsSelector private constructor() {

    interface InterstitialListener {
        fun onAdClose()
        fun onAdShowRecreateNewAd()
    }

    interface RewardedListener {
        fun onCloseVideoRewarded()
        fun onFailVideoRewarded()
    }

    interface ShowRewardedListener {
        fun onRewardUser()
    }

    private var rewardedListener: RewardedListener? = null

    fun preloadBanner(activity: Activity, container: ViewGroup?, backgroundColor: Int) = log("preloadBanner", activity)

    fun showBanner(activity: Activity) = log("showBanner", activity)

    fun resumeBanner(activity: Activity) = log("resumeBanner", activity)

    fun destroyBanner(activity: Activity) = log("destroyBanner", activity)

    fun setInterstitial(activity: Activity, seconds: Int, adUnitId: String, listener: InterstitialListener) =
        log("setInterstitial $adUnitId", activity)

    /** No interstitial is ever shown. */
    fun showInterstitial(seconds: Int, activity: Activity): Boolean {
        log("showInterstitial", activity)
        return false
    }

    fun setRewardedVideo(activity: Activity, listener: RewardedListener, adUnitId: String) {
        rewardedListener = listener
        log("setRewardedVideo $adUnitId", activity)
    }

    /** The video "plays" at once: the user is rewarded, then the video closes. */
    fun showRewarded(activity: Activity, type: Int, showLoading: Boolean, listener: ShowRewardedListener): Boolean {
        log("showRewarded", activity)
        listener.onRewardUser()
        rewardedListener?.onCloseVideoRewarded()
        return true
    }

    fun removeAds(context: Context) {
        preferences(context).edit().putBoolean(ADS_REMOVED, true).apply()
    }

    fun isAdsRemove(context: Context): Boolean = preferences(context).getBoolean(ADS_REMOVED, false)

    private fun preferences(context: Context) = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    private fun log(call: String, activity: Activity) {
        Log.i(TAG, "$call (${activity.javaClass.simpleName}): ads are not shown")
    }

    companion object {
        private const val TAG = "AdsSelector"
        private const val PREFERENCES = "enrasoft_ads"
        private const val ADS_REMOVED = "ads_removed"
        private val instance = AdsSelector()

        fun getInstance(): AdsSelector = instance
    }
}
