// Stand-in for Play billing (com.android.billingclient.api), which no reachable registry serves.
// The store is PlayStore below: it knows no product and holds no purchase until a caller adds one,
// and every billing flow ends unpaid (USER_CANCELED). Callbacks run at once on the calling thread.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class SkuDetails(val sku: String, val price: String)

class Purchase(val products: List<String>, val purchaseToken: String) {
    val originalJson: String get() = "{\"productId\":\"${products[0]}\",\"purchaseToken\":\"$purchaseToken\"}"
    /**
     * The signature is always empty here; in Play billing it is the store's signature over
     * originalJson.
     */
    val signature: String get() = ""
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, list: List<SkuDetails>?)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, list: List<Purchase>)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

class SkuDetailsParams(val skus: List<String>) {
    class Builder {
        private var skus: List<String> = emptyList()
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = this
        fun build() = SkuDetailsParams(skus)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class QueryPurchasesParams {
    class Builder {
        fun setProductType(type: String) = this
        fun build() = QueryPurchasesParams()
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails?) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class ConsumeParams(val purchaseToken: String) {
    class Builder {
        private var purchaseToken = ""
        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }
        fun build() = ConsumeParams(purchaseToken)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

/** The stand-in's store: products with their prices, and the purchases not yet consumed. */
object PlayStore {
    val products = LinkedHashMap<String, String>()
    val purchases = ArrayList<Purchase>()
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        /**
         * This call does nothing here; in Play billing, build() throws unless it has been called.
         */
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener)
    }

    var isReady = false
        private set

    fun startConnection(stateListener: BillingClientStateListener) {
        isReady = true
        // The connection is made at once and reports OK on the calling thread, whereas Play
        // billing binds to the store service and answers later.
        stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        val details = params.skus.mapNotNull { sku -> PlayStore.products[sku]?.let { SkuDetails(sku, it) } }
        responseListener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details)
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, responseListener: PurchasesResponseListener) {
        responseListener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), ArrayList(PlayStore.purchases))
    }

    /** Nothing can be paid here: the flow ends as if the user cancelled it. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val result = BillingResult(BillingResponseCode.USER_CANCELED, "payments are not available")
        listener?.onPurchasesUpdated(result, null)
        return result
    }

    fun consumeAsync(params: ConsumeParams, responseListener: ConsumeResponseListener) {
        val consumed = PlayStore.purchases.removeAll { it.purchaseToken == params.purchaseToken }
        val code = if (consumed) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
        responseListener.onConsumeResponse(BillingResult(code), params.purchaseToken)
    }

    companion object {
        fun newBuilder(context: Context) = Builder(context)
    }
}
