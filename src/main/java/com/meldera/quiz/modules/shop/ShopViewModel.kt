/*
 * Builds the shop catalogue, connects to Google Play Billing, fills in store prices and credits
 * coins when in-app products are consumed. loadData must run first: it fills shopList and sale,
 * creates the client and, once the connection succeeds, queries product details and then owned
 * purchases. Product details are copied onto the matching rows, after which loadList tells the UI
 * to redraw. Each owned purchase is consumed, and a successful consume finds its row in shopList
 * or sale, adds that row's brains through MainManager, may remove ads and posts the amount to
 * showCongrats.
 */
package com.meldera.quiz.modules.shop

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.enrasoft.lib.AdsSelector
import com.pics.quiz.R
import com.meldera.quiz.base.BaseViewModel
import com.meldera.quiz.model.ShopData
import com.meldera.quiz.other.MainManager
import kotlinx.coroutines.launch

class ShopViewModel(application: Application) : BaseViewModel(application), PurchasesUpdatedListener {

    /**
     * Holds header rows and buyable rows together, and querySkuDetails tells them apart only by
     * viewType.
     */
    lateinit var shopList: ArrayList<ShopData>
    lateinit var sale: ShopData

    fun loadData() {
        // The catalogue is rebuilt on every call, so any price or SkuDetails filled in by an
        // earlier query is lost until the next query returns.
        shopList = arrayListOf(
            ShopData("separator", false, 0, "", false, false, R.drawable.coins_1, 2, R.string.stars_shop),
            ShopData("coins_2017_20", true, 50, "0.99$", false, false, R.drawable.coins_1, 0),
            ShopData("coins_2017_50", true, 120, "1.99$", false, false, R.drawable.coins_2, 0),

            ShopData("separator", false, 0, "", false, false, R.drawable.coins_1, 2, R.string.remove_ads),

            ShopData("coins_2017_150", true, 300, "4.99$", false, true, R.drawable.coins_3, 0),
            ShopData("coins_2017_450", true, 1000, "10.99$", false, true, R.drawable.coins_5, 0),
            ShopData("coins_2017_3500", true, 9000, "43.99$", false, true, R.drawable.coins_6, 0),

            ShopData("separator", false, 0, "", false, false, R.drawable.coins_1, 2, R.string.free_stars),
            ShopData("free_1", true, 40, context.resources.getString(R.string.free), true, false, R.drawable.video_shop, 1)
        )

        // The sale product sits outside shopList, so it is not one of the listed rows, yet its sku
        // is still queried and its consumes are still credited.
        sale = ShopData("coins_2020_sale", true, 1750, "43.99$", false, true, 0, 0)

        Log.e("SHOP", "setupBilling")
        setupBilling()
        Log.e("SHOP", "startConnection")
        // The queries run only when setup reports OK. On any other code this lambda never runs, so
        // the rows keep their built-in values and loadList is never set.
        startConnection {
            Log.e("SHOP", "querySkuDetails")
            querySkuDetails()
            Log.e("SHOP", "queryPurchases")
            queryPurchases()
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) {
                handlePurchase(purchase)
            }
        }
    }

    /**
     * Null until setupBilling runs. Most calls go through ?., so they do nothing before then.
     */
    private var billingClient: BillingClient? = null

    private val _showCongrats = MutableLiveData<Int>()
    val showCongrats: LiveData<Int>
        get() = _showCongrats

    val _loadList = MutableLiveData<Boolean>()
    val loadList: LiveData<Boolean>
        get() = _loadList

    private fun setupBilling() {
        // The listener given to the builder is the one the client calls with purchase updates, and
        // it only logs.
        billingClient = BillingClient
            .newBuilder(context)
            .enablePendingPurchases()
            .setListener { billingResult, list ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                    for (purchase in list) {
                        val originalJson: String = purchase.originalJson
                        val signature: String = purchase.signature
                        if (verifyValidSignature(originalJson, signature)) {
                            Log.e(TAG, "verifyValidSignature")
                        }
                    }
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.e(TAG, "Handle an error caused by a user cancelling the purchase flow.")
                } else {
                    Log.e(TAG, "result: " + billingResult.debugMessage)
                    // Handle any other error codes.
                }
            }
            .build()
    }

    /**
     * listener runs only on an OK setup. A disconnect is logged and not retried here, and
     * executeRequest reconnects on its next call.
     */
    private fun startConnection(listener: () -> Unit) {
        Log.e(TAG, "startConnection")
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.e(TAG, "The billing client is ready")
                    listener()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected")
            }
        })
    }

    private fun querySkuDetails() {
        Log.e(TAG, "querySkuDetails")
        val skuList = ArrayList<String>()

        // Only rows with viewType 0 are sent to the store, and the sale sku is added after them.
        for (shopData in shopList) {
            if (shopData.viewType == 0)
                skuList.add(shopData.sku)
        }
        skuList.add(sale.sku)

        Log.e(TAG, "querySkuDetailsAsync")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient?.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            // Process the result.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && skuDetailsList != null
            ) {
                for (skuDetails in skuDetailsList) {
                    // Each returned detail is matched by sku against every row and against sale. A
                    // sku missing from the response keeps its built-in price and a null
                    // skuDetails.
                    for (shopData in shopList) {
                        if (shopData.sku == skuDetails.sku) {
                            shopData.price = skuDetails.price
                            shopData.skuDetails = skuDetails
                        }
                    }

                    if (sale.sku == skuDetails.sku) {
                        sale.price = skuDetails.price
                        sale.skuDetails = skuDetails
                    }

                    // Drops rows with viewType 4. It runs once for each returned detail and gives
                    // shopList a new list object each time.
                    shopList = ArrayList(shopList.filter { it.viewType != 4 })

                }
            }
            Log.e(TAG, "_loadList.value = true")
            // The billing callback may arrive off the main thread, so the value is set inside
            // viewModelScope, which runs on the main dispatcher.
            viewModelScope.launch {
                _loadList.value = true
            }
        }
    }

    internal fun queryPurchases() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.SkuType.INAPP)
            .build()
        // Every owned INAPP purchase that passes the check is consumed, which credits its coins
        // and lets the product be bought again.
        billingClient!!.queryPurchasesAsync(params) { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in list) {
                    val originalJson: String = purchase.originalJson
                    val signature: String = purchase.signature
                    if (verifyValidSignature(originalJson, signature)) {
                        finishConsume(purchase)
                    }
                }
            }
        }
    }

    /**
     * Does nothing until loadData has created the client.
     */
    fun onResume() {
        if (billingClient != null)
            executeRequest { queryPurchases() }
    }

    /**
     * Copying the field into a local lets the null check, the ready check and the call all use one
     * value.
     */
    private fun executeRequest(run: () -> Unit) {
        val billingClient = billingClient
        if (billingClient == null || !billingClient.isReady) {
            startConnection(run)
        } else {
            run()
        }
    }

    /**
     * Sets the LiveData directly, so it must be called on the main thread.
     */
    fun isFromRewarded() {
        addBrains(40)
        _showCongrats.value = 40
    }

    /**
     * Does nothing until details for the sale sku have arrived from the store.
     */
    fun launchBuySale(context: Activity) {
        sale.skuDetails?.let { launchBuy(context, it) }
    }

    fun launchBuy(context: Activity, skuDetails: SkuDetails) {
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        billingClient?.launchBillingFlow(context, billingFlowParams)
    }

    private fun handlePurchase(purchase: Purchase) {
        val originalJson: String = purchase.originalJson
        val signature: String = purchase.signature
        if (verifyValidSignature(originalJson, signature)) {
            finishConsume(purchase)
        }
    }

    /**
     * Only the first product id of the purchase is credited. Every row whose sku matches gets
     * credited, so a sku listed twice would pay out twice.
     */
    private fun finishConsume(purchase: Purchase) {
        val consume = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        billingClient?.consumeAsync(consume) { billingResult, _ ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                for (shopData in shopList) {
                    checkSkuToProcess(shopData, purchase.products[0])
                }
                checkSkuToProcess(sale, purchase.products[0])
            }
        }
    }

    /**
     * For example, consuming coins_2017_150 adds that row's brains, removes ads if the row's
     * removeAds flag is set, and posts the same amount to showCongrats.
     */
    private fun checkSkuToProcess(shopData: ShopData, sku: String) {
        if (shopData.sku == sku) {
            if (shopData.removeAds) {
                AdsSelector.getInstance().removeAds(context)
            }
            addBrains(shopData.brains)
            viewModelScope.launch {
                _showCongrats.value = shopData.brains
            }
        }
    }

    /**
     * The balance is kept by MainManager, not in this view model.
     */
    private fun addBrains(brains: Int) {
        MainManager.getInstance(context).addBrains(brains)
    }

    var showRewardedAdFinishedDone = false
    var showRewardedResumeDone = false

    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return true
    }

    companion object {
        private const val TAG = "SHOP"

    }
}
