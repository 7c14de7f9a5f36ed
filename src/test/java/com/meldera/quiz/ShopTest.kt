/*
 * Drives the shop screen, opened either from MenuActivity or through Robolectric's controller.
 * Products and purchases are fed in through PlayStore, and stars are read back from
 * PreferencesManager. Each test relies on AppTest having emptied PlayStore, so only the products a
 * test adds carry store prices and only the purchases it adds are reported. Stars start at 20 on a
 * fresh install, as the sums show: 20 + 40 = 60, 20 + 50 = 70, 20 + 1750 = 1770. Dialog checks go
 * through ShadowDialog's latest dialog, so a dialog that never opens shows up as the same object
 * as before.
 */
package com.meldera.quiz

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.PlayStore
import com.android.billingclient.api.Purchase
import com.enrasoft.lib.AdsSelector
import com.meldera.quiz.modules.menu.MenuActivity
import com.meldera.quiz.modules.shop.ShopActivity
import com.meldera.quiz.modules.splash.SplashActivity
import com.meldera.quiz.repositories.PreferencesManager
import com.pics.quiz.R
import kotlinx.android.synthetic.main.activity_menu.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The shop: its list and sale, the free video, and the purchases the store reports. */
class ShopTest : AppTest() {

    /**
     * This is a getter, so each read makes a new PreferencesManager and sees any stars saved since
     * the last read.
     */
    private val brains get() = PreferencesManager(Robo.app).brains

    private fun dialogText(dialog: Dialog = ShadowDialog.getLatestDialog()) =
        listOf(R.id.genericDialogTitle, R.id.genericDialogText).map { dialog.findViewById<TextView>(it).text.toString() }

    /**
     * The 300 ms of idle clock lets the click's follow-up work run before the test checks it, such
     * as closing the dialog or starting the next activity.
     */
    private fun clickRight(dialog: Dialog) {
        dialog.findViewById<TextView>(R.id.genericDialogRightButton).performClick()
        Robo.idle(300)
    }

    @Test
    fun menuOpensShopWithPricesVideoRewardsAndPackEndsUnpaid() {
        // Only these two SKUs get store prices; the other rows keep the shop's own price text, as
        // the expected list shows.
        PlayStore.products["coins_2017_50"] = "2,29 €"
        PlayStore.products["coins_2020_sale"] = "39,99 €"
        val menu = Robo.launch(MenuActivity::class.java)
        menu.shopImageButton.performClick()
        val shop = Robo.follow<ShopActivity>()
        val list = shop.findViewById<RecyclerView>(R.id.shopRecycler)
        // The shop fills the list after setup, so the test waits for nine rows: three separator
        // rows and six item rows.
        assertTrue(Robo.waitUntil { list.adapter != null && list.childCount == 9 })
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val texts = rows.map { (it.findViewById<TextView>(R.id.separatorText) ?: it.findViewById(R.id.itemShopButton)).text.toString() }
        assertEquals(listOf("Stars", "0.99$", "2,29 €", "Remove ads", "4.99$", "10.99$", "43.99$", "Free stars", "Free"), texts)
        assertEquals("39,99 €", shop.findViewById<View>(R.id.saleContainer).findViewById<TextView>(R.id.itemShopButton).text)

        // Row 8 is the free video; its reward comes at once, so the 20 stars become 60 before the
        // click returns.
        rows[8].findViewById<View>(R.id.parentItemShopContainer).performClick()
        assertEquals(60, brains)
        assertEquals("60", shop.findViewById<TextView>(R.id.brainsShopText).text)
        val congrats = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Congratulations!", "40 stars"), dialogText(congrats))
        clickRight(congrats)

        // The billing flow ends USER_CANCELED, so buying the pack adds no stars and opens no new
        // dialog.
        rows[2].findViewById<View>(R.id.parentItemShopContainer).performClick()
        Robo.idle(300)
        assertEquals(60, brains)
        assertSame(congrats, ShadowDialog.getLatestDialog())
    }

    @Test
    fun storePurchaseCountsOnceAndItsDialogCloseStaysInShop() {
        PlayStore.purchases += Purchase(listOf("coins_2017_20"), "t1")
        val shop = Robolectric.buildActivity(ShopActivity::class.java).setup()
        // The purchase is reported during setup and then consumed, which empties PlayStore. The
        // resume below queries again and finds nothing, so the count stays at 70 instead of
        // counting the purchase twice.
        assertEquals(70, brains)
        assertTrue(PlayStore.purchases.isEmpty())
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Congratulations!", "50 stars"), dialogText(dialog))
        shop.pause().resume().postResume()
        Robo.idle(300)
        assertEquals(70, brains)
        assertSame(dialog, ShadowDialog.getLatestDialog())
        clickRight(dialog)
        assertFalse(AdsSelector.getInstance().isAdsRemove(Robo.app))
        assertNull(Robo.nextStarted())
    }

    @Test
    fun salePurchaseReportedOnResumeRemovesAdsAndRestartsAtSplash() {
        // The activity is paused before the purchase exists, so only the query on resume can see
        // it.
        val shop = Robolectric.buildActivity(ShopActivity::class.java).setup().pause()
        PlayStore.purchases += Purchase(listOf("coins_2020_sale"), "t2")
        shop.resume()
        Robo.idle(300)
        assertEquals(1770, brains)
        assertTrue(AdsSelector.getInstance().isAdsRemove(Robo.app))
        assertEquals(listOf("Congratulations!", "1750 stars"), dialogText())
        clickRight(ShadowDialog.getLatestDialog())
        // Unlike the star pack above, the sale also removes ads, and closing its dialog restarts
        // the app at SplashActivity.
        assertEquals(SplashActivity::class.java.name, Robo.nextStarted()?.component?.className)
    }
}
