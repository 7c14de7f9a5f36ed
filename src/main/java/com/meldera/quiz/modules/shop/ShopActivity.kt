/*
 * Shows the shop screen: a grid of shop entries and a highlighted sale banner, both filled from
 * ShopViewModel once its loadList signal turns true. setViews registers the observers, sets up the
 * grid, then calls loadData; clicks from the nested RecyclerAdapter come back through one lambda
 * that either plays a rewarded video or starts a purchase with the entry's SKU details. A reward
 * is handled only after two flags on the view model are both set, one by a finished video and one
 * by onPostResume, in whichever order they arrive. showCongrats refreshes the brains count and
 * opens a congratulation dialog, and every way of closing that dialog goes to the splash screen
 * when ads are removed.
 */
package com.meldera.quiz.modules.shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.enrasoft.lib.AdsSelector
import com.enrasoft.lib.views.StrokedTextView
import com.pics.quiz.R
import com.meldera.quiz.base.BaseActivity
import com.meldera.quiz.extensions.anim
import com.meldera.quiz.model.ShopData
import com.meldera.quiz.modules.common.GenericDialog
import com.meldera.quiz.other.AnimationManager
import com.meldera.quiz.other.Navigator
import com.meldera.quiz.other.views.ScaleButton
import com.meldera.quiz.other.views.ScaleConstraintLayout
import com.meldera.quiz.repositories.PreferencesManager

class ShopActivity : BaseActivity<ShopViewModel>(), AdsSelector.RewardedListener,
    GenericDialog.GenericDialogListener {
    private val tag ="ShopActivity"

    companion object {
        private const val TAG = "SHOP_ACTIVITY"

        fun createIntent(context: Context): Intent {
            return Intent(context, ShopActivity::class.java)
        }

    }
    override fun getLayoutResId(): Int {
        return R.layout.activity_shop
    }

    override fun onStart() {
        super.onStart()
        // Registers this activity as the rewarded listener each time it starts;
        // onCloseVideoRewarded and onFailVideoRewarded repeat the same call after each video
        // closes or fails.
        AdsSelector.getInstance().setRewardedVideo(this,this, getString(R.string.admob_rewarded_id))
    }
    override fun setViews() {

        // The progress bar stays visible and the sale banner stays transparent until loadList
        // emits true; the banner is then zoomed in from alpha 0.
        setWaitScreen(true)
        findViewById<ScaleConstraintLayout>(R.id.saleContainer).alpha=0f
        viewModel.loadList.observe(this, {
            if (it) {
                setWaitScreen(false)
                findViewById<AppCompatButton>(R.id.itemShopButton).text = viewModel.sale.price
                findViewById<ScaleConstraintLayout>(R.id.saleContainer).anim (
                    AnimationManager.zoomIn(0f, 300L, 500L)
                )
                // The adapter is created only after loading, so it sees the filled shopList; a
                // video flag plays a rewarded ad, a false noAds flag buys the entry's SKU, and an
                // entry with null skuDetails or a true noAds flag (view type 3) does nothing here.
                findViewById<RecyclerView>(R.id.shopRecycler).adapter = RecyclerAdapter(
                    this,
                    viewModel.shopList
                ) { shopData, noAds, video ->
                    if (video) {
                        video()
                    } else if (!noAds) {
                        //Lanzamos el proceso de compra
                        shopData.skuDetails?.let { skuDetail ->
                            viewModel.launchBuy(
                                this,
                                skuDetail
                            )
                        }
                    }
                }
            }
        })

        // The sale banner buys through launchBuySale, which needs no SKU details from this screen.
        findViewById<ScaleConstraintLayout>(R.id.saleContainer).setOnClickListener {
            viewModel.launchBuySale(this)
        }

        // The emitted value is placed before the stars label, so a value of 50 gives "50 "
        // followed by the stars text; the brains counter is reread from preferences before the
        // dialog opens.
        viewModel.showCongrats.observe(this, Observer {
            findViewById<AppCompatTextView>(R.id.brainsShopText).text =
                PreferencesManager(this).brains.toString()
            val bodyText = "$it ${getString(R.string.stars)}"
            GenericDialog.newInstance(
                this,
                null,
                getString(R.string.congratulations),
                bodyText,
                getString(R.string.ok),
                null,
                null,
                R.drawable.fire_cracker,
                true
            )
        })

        /* TOP ANIM */
        //Animamos el top layout
        findViewById<ConstraintLayout>(R.id.shopTopLayout).anim(AnimationManager.slideDown()) {
            findViewById<RecyclerView>(R.id.shopRecycler).setHasFixedSize(true)
            val gridLayoutManager = GridLayoutManager(this, 3)
            // Separator rows (view type 2) take the whole row
            gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                // With 3 columns, view types [2, 0, 0, 0, 1] give a full-width separator row, then
                // a row of three items, then one item on a new row; it indexes viewModel.shopList,
                // the same list the adapter is given.
                override fun getSpanSize(position: Int): Int {
                    if (viewModel.shopList[position].viewType == 2)
                        return 3
                    else
                        return 1
                }
            }
            //Layout de manera contextual y sin hacerlo en el xml
            findViewById<RecyclerView>(R.id.shopRecycler).layoutManager = gridLayoutManager
        }

        findViewById<AppCompatImageView>(R.id.brainShopSaleBottomImage).anim (AnimationManager.rotate())

        // Data is requested only after the loadList and showCongrats observers are registered.
        viewModel.loadData()
        findViewById<ScaleButton>(R.id.backButton).setOnClickListener { onBackPressed() }
    }


    override fun onPostResume() {
        super.onPostResume()
        // Marks the screen as resumed; onPause clears this flag, so a reward that ends while the
        // screen is paused waits for the next resume.
        viewModel.showRewardedResumeDone=true
        tryToShowRewarded()
    }
    /**
     * Called from both onPostResume and the reward callback, so whichever of the two comes second
     * triggers isFromRewarded; both flags are cleared first, so one video and one resume handle
     * the reward only once.
     */
    private fun tryToShowRewarded() {
        if (viewModel.showRewardedResumeDone && viewModel.showRewardedAdFinishedDone) {
            viewModel.showRewardedResumeDone = false
            viewModel.showRewardedAdFinishedDone = false
            viewModel.isFromRewarded()
        }
    }

    fun video() {
        // If showRewarded returns false the video cannot be shown, and the user gets a toast
        // instead.
        if(!AdsSelector.getInstance().showRewarded(this,0,true,object : AdsSelector.ShowRewardedListener{
                override fun onRewardUser() {
                    viewModel.showRewardedAdFinishedDone = true
                    tryToShowRewarded()
                }
            })){

            Toast.makeText(this, "Video not completed or not ready",  Toast.LENGTH_LONG).show()
        }
    }

    override fun onCloseVideoRewarded() {
        AdsSelector.getInstance().setRewardedVideo(this,this, getString(R.string.admob_rewarded_id))
    }

    override fun onFailVideoRewarded() {
        // Shows a toast, then calls setRewardedVideo again so this activity stays the rewarded
        // listener for the next attempt.
        Toast.makeText(this, "Video not ready",  Toast.LENGTH_LONG).show()
        AdsSelector.getInstance().setRewardedVideo(this, this, this.getString(R.string.admob_rewarded_id))
    }

    override fun onPause() {
        super.onPause()
        viewModel.showRewardedResumeDone = false
    }

    private fun setWaitScreen(set: Boolean) {
        findViewById<ContentLoadingProgressBar>(R.id.prgBarShopActivity).visibility = if (set) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()

        // The view model runs its resume step before the brains counter is refreshed from
        // preferences.
        viewModel.onResume()
        //Cogemos las brains y las asignamos al textview

        findViewById<AppCompatTextView>(R.id.brainsShopText).text = PreferencesManager(this).brains.toString()
    }

    /**
     * Maps each entry's viewType to a row: 0 is a purchase item, 1 a watch-video item, 3 a
     * rate-the-app item, and 4 or any other value a separator. Each item type passes its own fixed
     * flags to the listener.
     */
    class RecyclerAdapter(
        private val activity: Activity,
        private val shopDataList: List<ShopData>,
        private val listener: (data: ShopData, noAdsClick: Boolean, openRewarded: Boolean) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The highest position animated so far; starting at -1 lets position 0 animate, and rows
         * that are bound again at or below this position are not animated a second time.
         */
        private var lastPosition = -1

        class ViewHolderItem(
            view: View,
            private val listener: (data: ShopData) -> Unit
        ) :
            RecyclerView.ViewHolder(view) {
            private val thisView = view
            /**
             * Sets alpha back to 1 because setAnimation sets it to 0, so a view detached before
             * its zoom finished does not come back invisible when recycled.
             */
            fun clearAnimation() {
                thisView.alpha = 1f
                thisView.clearAnimation()
            }

            /**
             * A removeAds entry shows the no-ads image and hides the bottom label whatever its
             * view type; otherwise only types 3 and 1 get a label.
             */
            fun bind(shopData: ShopData, activity: Activity) {
                if (shopData.removeAds) {
                    itemView.findViewById<AppCompatImageView>(R.id.noAdsItemSHop).visibility =
                        View.VISIBLE
                    itemView.findViewById<ConstraintLayout>(R.id.bottomTextContainerShop).visibility =
                        View.GONE
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.noAdsItemSHop).visibility =
                        View.GONE
                    when (shopData.viewType) {
                        3 -> {
                            itemView.findViewById<ConstraintLayout>(R.id.bottomTextContainerShop).visibility =
                                View.VISIBLE
                            itemView.findViewById<StrokedTextView>(R.id.bottomTextShop).text =
                                activity.resources.getString(R.string.rate_the_app)
                        }
                        1 -> {
                            itemView.findViewById<ConstraintLayout>(R.id.bottomTextContainerShop).visibility =
                                View.VISIBLE
                            itemView.findViewById<StrokedTextView>(R.id.bottomTextShop).text =
                                activity.resources.getString(R.string.watch_video)
                        }
                        else -> {
                            itemView.findViewById<ConstraintLayout>(R.id.bottomTextContainerShop).visibility =
                                View.GONE
                        }
                    }
                }

                itemView.findViewById<AppCompatButton>(R.id.itemShopButton).text = shopData.price
                itemView.findViewById<AppCompatImageView>(R.id.brainsItemShopImage)
                    .setImageResource(shopData.imgRsc)

                // The click listener is set again on every bind, so a recycled holder reports the
                // entry it now shows.
                itemView.findViewById<ScaleConstraintLayout>(R.id.parentItemShopContainer)
                    .setOnClickListener {
                        listener(shopData)
                    }
            }


        }

        class ViewHolderSeparator(view: View) : RecyclerView.ViewHolder(view) {
            private val thisView = view
            fun clearAnimation() {
                thisView.alpha = 1f
                thisView.clearAnimation()
            }

            fun bind(shopData: ShopData, activity: Activity) {
                // Type 4 separators get blank text; every other separator needs a valid
                // txtRscSeparator string resource.
                when (shopData.viewType) {
                    4 -> {
                        itemView.findViewById<StrokedTextView>(R.id.separatorText).text =
                            ""
                    }
                    else -> {
                        itemView.findViewById<StrokedTextView>(R.id.separatorText).text =
                            activity.resources.getString(shopData.txtRscSeparator)
                    }

                }
            }

        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when {
                holder is ViewHolderItem -> holder.bind(shopDataList[position], activity)
                holder is ViewHolderSeparator -> holder.bind(
                    shopDataList[position],
                    activity
                )
            }
            //method to animate the view
            setAnimation(holder, position)
        }

        private fun setAnimation(holder: RecyclerView.ViewHolder, position: Int) {
            // Only rows bound at a position above lastPosition are animated, each with two random
            // values picked from the inclusive ranges 200 to 500 and 100 to 700 ms, so the grid
            // appears in a scattered order.
            if (position > lastPosition) {
                holder.itemView.alpha = 0f

                holder.itemView.anim (AnimationManager.zoomIn(
                    0f,
                    (200L..500L).random(),
                    (100L..700L).random()
                ))

                lastPosition = position
            }
        }

        /**
         * Detaching clears any running zoom and restores full alpha for both kinds of holder.
         */
        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            when (holder) {
                is ViewHolderItem -> holder.clearAnimation()
                is ViewHolderSeparator -> holder.clearAnimation()
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)

            // The flags are fixed per type: 0 passes (false, false), which buys; 1 passes (false,
            // true), which plays a video; 3 passes (true, false), which the activity ignores. Type
            // 2 falls into the separator branch.
            return when (viewType) {
                0 -> {
                    val view = inflater.inflate(R.layout.item_shop, parent, false)
                    ViewHolderItem(view) { shopData ->
                        listener(shopData, false, false)
                    }
                }
                1 -> {
                    val view = inflater.inflate(R.layout.item_shop, parent, false)
                    ViewHolderItem(view) { shopData ->
                        listener(shopData, false, true)
                    }
                }
                3 -> {
                    val view = inflater.inflate(R.layout.item_shop, parent, false)
                    ViewHolderItem(view) { shopData ->
                        listener(shopData, true, false)
                    }
                }
                4 -> {
                    val view = inflater.inflate(R.layout.item_shop_separator, parent, false)
                    ViewHolderSeparator(view)
                }
                else -> {
                    val view = inflater.inflate(R.layout.item_shop_separator, parent, false)
                    ViewHolderSeparator(view)
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // The view type comes straight from the data, and the activity's span lookup reads the
            // same values.
            return shopDataList[position].viewType
        }

        override fun getItemCount(): Int {
            return shopDataList.size
        }
    }


    /**
     * Right click, left click and dismiss all lead to dialogClose.
     */
    override fun onGenericDialogRightClicked(tag: String) { dialogClose() }
    override fun onGenericDialogLeftClicked(tag: String) { dialogClose() }
    override fun onGenericDialogDismiss(tag: String) { dialogClose() }
    private fun dialogClose(){
        // Navigates to the splash activity only when AdsSelector reports ads as removed; otherwise
        // the user stays in the shop.
        if(AdsSelector.getInstance().isAdsRemove(this)) Navigator.startSplashActivity(this)
    }
}
