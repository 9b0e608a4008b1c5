/*
 * Runs the main screen: a navigation drawer, a level label and a container that holds one
 * CategoryFragment for the chosen level. If ads are not yet removed, it shows the remove-ads
 * drawer entry and binds the in-app billing service; once connected it checks owned items and, if
 * the remove-ads product is among them, stores a flag and shows a dialog that finishes the
 * activity. Choosing remove-ads creates an IabHelper; its setup callback starts the purchase flow,
 * and purchase results come back through onActivityResult. Drawer entries and the promoted-app
 * list open store pages, a policy page or a share chooser.
 */
package dranevik.vocabulary.toeic.ui.activity

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.preference.PreferenceManager
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.NavigationView
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.widget.Toast

import com.android.vending.billing.IInAppBillingService
import com.google.android.gms.ads.MobileAds

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.bottom_sheet_category.view.*

import dranevik.vocabulary.toeic.R
import dranevik.vocabulary.toeic.ui.fragment.CategoryFragment
import dranevik.vocabulary.toeic.ui.promote.MoreAppAdapter
import dranevik.vocabulary.toeic.ui.promote.MoreAppItem
import dranevik.vocabulary.toeic.utils.AppUtils
import dranevik.vocabulary.toeic.utils.purchase.AdsPurchaseUtils
import dranevik.vocabulary.toeic.utils.purchase.IabHelper
import dranevik.vocabulary.toeic.utils.purchase.Purchase
import dranevik.vocabulary.toeic.utils.purchase.PurchaseResult

/**
 * The activity is its own listener for drawer selections, promoted-app clicks and both IabHelper
 * callbacks, so all of them read and write this instance's fields.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
        MoreAppAdapter.MoreAppClickListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnIabSetupFinishedListener {

    companion object

    /**
     * Stays null until remove-ads is chosen while online, and a new helper replaces it on each
     * such choice; onActivityResult and onQueryInventoryFinished do nothing while it is null.
     */
    private var iabHelper: IabHelper? = null
    /**
     * Product id matched both against the owned-SKU list from getPurchases and against a finished
     * purchase's SKU.
     */
    private val removeAdsProductId = "dranevik.vocabulary.toeic.removeads"
    /**
     * Passed unchanged to the constructor of each new IabHelper.
     */
    private var base64PublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAupn6idH2YYoOu2" +
            "8ycU0GpsqZcGWoG33R0ESJ2DksIUKZGUL/8TEYeXqnXro7BnDLRnpK2vQ7e85mQwHnoKvcwncDbc6b121S8oX4E" +
            "5mVwWel6p2bKVIxItThVYR4KWVUZljyFEhFxQ1uHIpa+qwILn3PRsEgqjAKfQ9HA9HRi03XL67tJCPHrVJINxvt3" +
            "m9bgoOrekER2tKS7rWcheytkHaUNObiG+3NCDHve+D4lWEh/v3JkFeeDDLHbNaw6oxt8wXqVa1dp7jiF5VLJElo1" +
            "23+64O/ev7vlkvWbkCTo745oyrrvoqVdfle7rBxfs5R8EY3cKiPusrouhpI4REIfwIDAQAB"

    /**
     * Set in onServiceConnected and cleared on disconnect; onDestroy unbinds only while it is
     * non-null, so it acts as the record of a live binding.
     */
    private var billingService: IInAppBillingService? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        MobileAds.initialize(this, getString(R.string.app_ads_id))

        // When ads are already removed, the billing service is never bound, billingService stays
        // null and the remove-ads item keeps the visibility set in the menu resource.
        if (!AdsPurchaseUtils.isAdsRemoved(this)) {
            navigationMain.menu.findItem(R.id.action_remove_ads).isVisible = true

            // The explicit package sends the bind to the Play Store's billing service, and the
            // connection reports back to serviceConnection.
            val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
            serviceIntent.`package` = "com.android.vending"
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)

        }

        // syncState makes the toolbar's drawer icon match the drawer's current open state; without
        // it the icon can show the wrong state after setup.
        val toggle = ActionBarDrawerToggle(this, drawerMain, toolbar, R.string.open_drawer, R.string.close_drawer)
        drawerMain.addDrawerListener(toggle)
        toggle.syncState()

        // The last item carries the bold flag set to true, which onItemClick sends to the
        // developer page instead of to a store listing.
        val rcvMoreApp = navigationMain.inflateHeaderView(R.layout.more_app).findViewById<RecyclerView>(R.id.rcvMoreApp)
        val adapter = MoreAppAdapter(arrayListOf(
                MoreAppItem("TOEIC Essential Words", R.drawable.toeic_words_256, this.getString(R.string.package_toeic_word)),
                MoreAppItem("English Essays", R.drawable.essay_256, this.getString(R.string.package_essay)),
                MoreAppItem("English Grammar", R.drawable.grammar_icon_256, this.getString(R.string.package_grammar)),
                MoreAppItem("Vocabulary Builder", R.drawable.voca_builder_256, this.getString(R.string.package_vocab)),
                MoreAppItem("TOEFL Practice Test", R.drawable.toefl_test_256, this.getString(R.string.package_toefl_test)),
                MoreAppItem("More App", R.drawable.icon_dev, this.getString(R.string.dev_page), true)
        ),this)

        rcvMoreApp.apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }

        navigationMain.setNavigationItemSelectedListener(this)
        // Every onCreate starts at beginner, including when the activity is recreated.
        setLevel("beginner")

        // Each tap builds a new bottom sheet, and each button sets the level before dismissing it,
        // e.g. the advanced button passes "advance", which shows as "ADVANCE".
        btnChangeCategory.setOnClickListener {
            val bottomSheetDialog = BottomSheetDialog(this)
            val contentView = layoutInflater.inflate(R.layout.bottom_sheet_category, null)
            contentView.btnBgn.setOnClickListener {
                setLevel("beginner")
                bottomSheetDialog.dismiss()
            }
            contentView.btnInter.setOnClickListener {
                setLevel("intermediate")
                bottomSheetDialog.dismiss()
            }
            contentView.btnAdv.setOnClickListener {
                setLevel("advance")
                bottomSheetDialog.dismiss()
            }

            bottomSheetDialog.setContentView(contentView)
            bottomSheetDialog.show()
        }
    }

    /**
     * replace rather than add keeps a single CategoryFragment in mainContainer; nothing goes on
     * the back stack, so Back never returns to the previous level.
     */
    private fun setLevel(level: String) {
        txtLevel.text = level.toUpperCase()
        supportFragmentManager.beginTransaction()
                .replace(R.id.mainContainer, CategoryFragment.newInstance(level))
                .commit()
    }

    /**
     * Always returns true, so a selection counts as handled even when a network check stops the
     * action early.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            R.id.action_rate -> {
                if (!AppUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.txt_check_internet), Toast.LENGTH_SHORT).show()
                    return true
                }
                // The market: URI opens the store app; if starting it throws, for example because
                // no app handles that scheme, the web listing opens instead.
                try {
                    val url = Uri.parse("market://details?id=$packageName")
                    val openAppIntent = Intent(Intent.ACTION_VIEW, url)
                    openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(openAppIntent)
                } catch (e: Exception) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }
            }
            // Unlike rating, this silently does nothing when offline.
            R.id.action_data_policy -> {
                if (!AppUtils.isNetworkAvailable(this)) {
                    return true
                }

                val url = Uri.parse(getString(R.string.policy_page))
                val openAppIntent = Intent(Intent.ACTION_VIEW, url)
                openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(openAppIntent)
            }
            // startSetup reports to onIabSetupFinished, which starts the purchase; the helper is
            // rebuilt on each tap.
            R.id.action_remove_ads -> {
                if (!AppUtils.isNetworkAvailable(this)) {
                    return true
                }
                iabHelper = IabHelper(this, base64PublicKey)
                iabHelper?.startSetup(this)
            }
            // Sharing needs no network check, since it only hands a text link to the chooser.
            R.id.action_share_app -> {
                val urlToShare = "https://play.google.com/store/apps/details?id=$packageName"
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                intent.putExtra(Intent.EXTRA_TEXT, urlToShare)
                startActivity(Intent.createChooser(intent, getString(R.string.app_name)))
            }
        }

        return true
    }

    /**
     * Promoted-app clicks follow the same store-or-web fallback as rating, for the item's package.
     */
    override fun onItemClick(moreAppItem: MoreAppItem) {
        if (!AppUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.txt_check_internet), Toast.LENGTH_SHORT).show()
            return
        }

        if (moreAppItem.bold) {
            val url = Uri.parse(getString(R.string.dev_page))
            val openAppIntent = Intent(Intent.ACTION_VIEW, url)
            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(openAppIntent)
            return
        }

        // appUrl is used as a package id in the store query; this local shadows the activity's own
        // packageName.
        val packageName = moreAppItem.appUrl
        try {
            val url = Uri.parse("market://details?id=$packageName")
            val openAppIntent = Intent(Intent.ACTION_VIEW, url)
            openAppIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(openAppIntent)
        } catch (e: Exception) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }

    }

    /**
     * While the drawer is open, Back only closes it. Otherwise Back shows the rating dialog and
     * stays put as long as AppUtils.isRated() is false.
     */
    override fun onBackPressed() {
        if (drawerMain.isDrawerOpen(navigationMain))
            drawerMain.closeDrawers()
        else {
            if(!AppUtils.isRated())
                AppUtils.showRatingDialog(this)
            else super.onBackPressed()
        }
    }

    /**
     * Unbinds only when a connection is recorded, so it is skipped if the service never connected
     * or has already disconnected.
     */
    override fun onDestroy() {
        if (billingService != null) {
            unbindService(serviceConnection)
        }
        super.onDestroy()
    }

    /**
     * Writes "hide_ad" to the default shared preferences and then shows a dialog that cannot be
     * cancelled; its OK button finishes the activity.
     */
    fun showAdsRemovedDialog() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putBoolean("hide_ad", true)
                .apply()

        val dialog = AlertDialog.Builder(this)
        dialog.setTitle(getString(R.string.title_remove_ads))
        dialog.setMessage(getString(R.string.mess_remove_ads))
        dialog.setCancelable(false)
        dialog.setPositiveButton(getString(R.string.ok)) { _, _ -> finish() }
        dialog.create().show()
    }

    /**
     * Each activity result goes to the current helper so that it can finish a pending purchase
     * flow.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val helper = iabHelper
        if (helper != null && !helper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * On failed setup nothing happens. If another async helper operation is already running, the
     * exception is printed and this purchase attempt is dropped.
     */
    override fun onIabSetupFinished(result: PurchaseResult) {
        if (result.isSuccess())
            try {
                iabHelper?.launchPurchaseFlow(this@MainActivity, removeAdsProductId, this@MainActivity)
            } catch (e: IabHelper.IabAsyncInProgressException) {
                e.printStackTrace()
            }
    }

    /**
     * A failed result with response 7 still shows the dialog and skips the SKU check. For any
     * other response the result must succeed and the purchase's SKU must equal removeAdsProductId;
     * that path dereferences purchase with !!.
     */
    override fun onQueryInventoryFinished(result: PurchaseResult, purchase: Purchase?) {
        if (iabHelper == null)
            return

        // response 7: the item is already owned
        val response = result.getResponse()
        if (result.isFailure() && response != 7)
            return

        if (response != 7 && purchase!!.getSku() != removeAdsProductId)
            return

        showAdsRemovedDialog()
    }

    /**
     * Initialized when the activity is constructed, so it already exists when onCreate passes it
     * to bindService.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
            billingService = null
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            billingService = IInAppBillingService.Stub.asInterface(service)
            val ownedItems: Bundle
            val responseCode: Int
            val ownedSkus: ArrayList<String>?
            try {
                // Billing API version 3 and type "inapp", with a null continuation token, which
                // requests the first page of owned items; a RESPONSE_CODE of 0 means success.
                ownedItems = billingService!!.getPurchases(3, packageName, "inapp", null)
                responseCode = ownedItems.getInt("RESPONSE_CODE")

                if (responseCode == 0) {
                    ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST")
                    if (ownedSkus != null) {
                        // The dialog is shown once for each list entry that matches the remove-ads
                        // product id.
                        for (i in ownedSkus.indices) {
                            if (ownedSkus[i] == removeAdsProductId) {
                                showAdsRemovedDialog()
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception is printed and swallowed, so ads stay enabled and the remove-ads
                // item stays visible.
                e.printStackTrace()
            }
        }
    }
}
