/*
 * Shop item record, where price and skuDetails can change and skuDetails stays null until it is
 * assigned.
 */
package com.meldera.quiz.model

import com.android.billingclient.api.SkuDetails

data class ShopData(
    val sku: String,
    val visible: Boolean,
    val brains: Int,
    var price: String,
    val free: Boolean,
    val removeAds: Boolean,
    val imgRsc: Int,
    val viewType: Int,
    val txtRscSeparator:Int = 0,
    var skuDetails: SkuDetails? = null
)
