/*
 * Drives the navigation drawer and back key of MainActivity and checks the effects seen from
 * outside: the next started activity's data, toasts, dialogs, and the hide_ad and rated
 * preferences. JUnit builds a new instance per test, so every test registers the store before
 * starting its activity.
 */
package dranevik.vocabulary.toeic

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import dranevik.vocabulary.toeic.ui.activity.MainActivity
import dranevik.vocabulary.toeic.utils.AppUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DrawerTest {
    /**
     * Kept so a test can mark the remove-ads item owned before startMain.
     */
    private val store = registerStore()
    private val storePage = "market://details?id=dranevik.vocabulary.toeic"

    private fun MainActivity.tapDrawer(id: Int) {
        // Runs the item's handler as a tap would, without opening the drawer, then drains the
        // queued work.
        findViewById<NavigationView>(R.id.navigationMain).menu.performIdentifierAction(id, 0)
        idle()
    }

    private fun offline() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, AppUtils.isNetworkAvailable reports offline for the rest of the
        // test.
        shadowOf(manager).setActiveNetworkInfo(null)
    }

    /**
     * nextStartedActivity removes what it returns, so each call sees only activities started since
     * the previous call. Null means none was started.
     */
    private fun MainActivity.nextPage() = shadowOf(this).nextStartedActivity?.dataString

    private fun hideAd() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("hide_ad", false)

    @Test
    fun rateOpensTheStorePageOrToastsOffline() {
        val activity = startMain()
        activity.tapDrawer(R.id.action_rate)
        // Online, the rate item opens the market page directly, with no dialog first.
        assertEquals(storePage, activity.nextPage())
        offline()
        activity.tapDrawer(R.id.action_rate)
        // Offline, nothing starts and only the check-internet toast shows.
        assertNull(activity.nextPage())
        assertEquals(activity.getString(R.string.txt_check_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun dataPolicyOpensThePolicyPageOnlyOnline() {
        val activity = startMain()
        activity.tapDrawer(R.id.action_data_policy)
        assertEquals(activity.getString(R.string.policy_page), activity.nextPage())
        offline()
        activity.tapDrawer(R.id.action_data_policy)
        assertNull(activity.nextPage())
    }

    @Test
    fun shareOffersTheStoreLink() {
        val activity = startMain()
        activity.tapDrawer(R.id.action_share_app)
        // Sharing goes through a chooser whose EXTRA_INTENT carries the https store link as its
        // text.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=dranevik.vocabulary.toeic", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun unpaidRemoveAdsKeepsAdsAndAForgedPurchaseIsRefused() {
        val activity = startMain()
        assertTrue(activity.findViewById<NavigationView>(R.id.navigationMain).menu.findItem(R.id.action_remove_ads).isVisible)
        activity.tapDrawer(R.id.action_remove_ads)
        // While the item is unowned, it starts the purchase intent sender and shows no dialog. The
        // sender's request code is reused for the result delivered below.
        val purchasePage = shadowOf(activity).lastIntentSenderRequest
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // A well-formed result whose signature does not verify against the app's key. The 0 is
        // IabHelper.OK.
        val forged = Intent().putExtra("RESPONSE_CODE", 0)
            .putExtra("INAPP_PURCHASE_DATA", """{"productId":"dranevik.vocabulary.toeic.removeads"}""")
            .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk")
        shadowOf(activity).callOnActivityResult(purchasePage.requestCode, Activity.RESULT_OK, forged)
        idle()
        // Verification fails, so no ads-removed dialog shows and hide_ad stays false.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertFalse(hideAd())
    }

    @Test
    fun ownedRemoveAdsRemovesAdsFromTheDrawerAndAtStart() {
        // When the item is owned before start, it is found at launch: hide_ad is already set and
        // the removed-ads dialog is showing.
        store.markOwned("dranevik.vocabulary.toeic.removeads")
        val activity = startMain()
        assertTrue(hideAd())
        val atStart = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.mess_remove_ads), shadowOf(atStart).message)
        atStart.dismiss()
        // Clearing the preferences shows that the drawer item alone sets hide_ad again, and the
        // positive button of its dialog finishes the activity.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().apply()

        activity.tapDrawer(R.id.action_remove_ads)
        assertTrue(hideAd())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun moreAppsOpenTheirStorePagesOrToastOffline() {
        val activity = startMain()
        val apps = activity.findViewById<RecyclerView>(R.id.rcvMoreApp)
        assertEquals(6, apps.adapter!!.itemCount)
        val names = (0 until 6).map { apps.getChildAt(it).findViewById<TextView>(R.id.tvAppName) }
        // There are six rows, and only the sixth name is bold. That row opens the developer page,
        // while the others open their package's market page.
        assertEquals(listOf(false, false, false, false, false, true), names.map { it.typeface?.style == Typeface.BOLD })
        apps.getChildAt(0).performClick()
        assertEquals("market://details?id=" + activity.getString(R.string.package_toeic_word), activity.nextPage())
        apps.getChildAt(5).performClick()
        assertEquals(activity.getString(R.string.dev_page), activity.nextPage())
        offline()
        apps.getChildAt(1).performClick()
        assertNull(activity.nextPage())
        assertEquals(activity.getString(R.string.txt_check_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backClosesTheDrawerThenAsksForARating() {
        val activity = startMain()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawerMain)
        val navigation = activity.findViewById<NavigationView>(R.id.navigationMain)
        drawer.openDrawer(navigation, false)
        activity.onBackPressed()
        // The drawer closes by animation. Advancing the clock, computing its scroll and idling let
        // it settle, and this first back press does not finish the activity.
        shadowOf(activity.mainLooper).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        idle()
        assertFalse(drawer.isDrawerOpen(navigation))
        assertFalse(activity.isFinishing)

        activity.onBackPressed()
        // While unrated, back shows the rating dialog. Rating opens the store page and sets the
        // flag, so the next back finishes without asking.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(storePage, activity.nextPage())
        assertTrue(AppUtils.isRated())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val other = startMain()
        // Cleared preferences make a fresh activity unrated again, and the dialog's exit button
        // finishes it.
        PreferenceManager.getDefaultSharedPreferences(other).edit().clear().apply()
        other.onBackPressed()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(other.isFinishing)
    }
}
