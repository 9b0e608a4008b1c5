/*
 * Lists the categories of one subject and opens a quiz for the chosen category, refreshing the
 * list when the quiz returns. A Facebook interstitial is requested when the view is created, and
 * an AdMob interstitial is built only if that request fails. Each ad requests a new one after it
 * is closed. clickCount links the quiz returns to the ads: from the second return on, each return
 * tries to show an ad unless ads were removed.
 */
package dranevik.vocabulary.toeic.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAdListener
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import dranevik.vocabulary.toeic.R
import dranevik.vocabulary.toeic.adapter.CategoryAdapter
import dranevik.vocabulary.toeic.model.Category
import dranevik.vocabulary.toeic.ui.activity.TestActivity
import dranevik.vocabulary.toeic.utils.purchase.AdsPurchaseUtils

class CategoryFragment : Fragment(), CategoryAdapter.OnItemClickListener {
    private var adapter: CategoryAdapter? = null
    private var categories: List<Category>? = null

    private var adMobAd: InterstitialAd? = null
    private var fbAd: com.facebook.ads.InterstitialAd? = null
    /**
     * Counts quiz returns since an ad was last shown. It goes back to 0 only when an interstitial
     * is actually shown, so if neither ad is loaded, every later return tries again.
     */
    private var clickCount = 0
    /**
     * Stays "beginner" unless newInstance sets another subject.
     */
    private var subject: String = "beginner"

    companion object CategoryFragmentFactory {

        fun newInstance(subject: String): CategoryFragment {
            val fragment = CategoryFragment()
            fragment.subject = subject
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_category, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity != null) {
            // This Facebook request is the only ad load started here; FacebookAdListener.onError
            // is the one path that creates adMobAd.
            fbAd = com.facebook.ads.InterstitialAd(activity!!, getString(R.string.adsFb_Popup))
            fbAd!!.setAdListener(FacebookAdListener())
            fbAd!!.loadAd()
        }

        // The adapter gets this list, and onActivityResult refills it in place before calling
        // adapter.refresh().
        categories = Category.findBySubject(subject)
        adapter = CategoryAdapter(this.activity!!, categories!!)
        adapter?.listener = this
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = adapter
    }

    override fun onItemClick(catId: Int) {
        val intent = Intent(activity, TestActivity::class.java)
        // The adapter hands in the category's catId, sent on as "catId"; request code 1000 is
        // matched in onActivityResult.
        intent.putExtra("catId", catId)
        startActivityForResult(intent, 1000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        (categories as ArrayList<Category>).clear()
        (categories as ArrayList<Category>).addAll(Category.findBySubject(subject))

        // The list is reloaded from findBySubject on every result, whatever the request code,
        // before the ad logic runs.
        adapter?.refresh()

        if (requestCode == 1000) {
            // For example, the first return gives 1 and shows nothing. The second gives 2 and
            // shows a loaded ad, resetting to 0. If nothing is loaded, the third return gives 3
            // and tries again.
            clickCount++
            if (clickCount >= 2 && !AdsPurchaseUtils.isAdsRemoved(activity!!)) {
                //Show FB Ad First
                try {
                    // Facebook is tried first. The return keeps AdMob from also showing, so at
                    // most one ad appears per return.
                    if (fbAd != null) {
                        if (fbAd!!.isAdLoaded) {
                            fbAd!!.show()
                            clickCount = 0
                            return
                        }
                    }
                    if (adMobAd != null) {
                        if (adMobAd!!.isLoaded) {
                            adMobAd!!.show()
                            clickCount = 0
                        }
                    }

                } catch (ignored: Exception) {
                }
            }
        }
    }

    override fun onPause() {
        // The ads are kept over a pause, as the return from a quiz comes before onResume; they are
        // released in onDestroy.
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The AdMob instance is only dropped here, while the Facebook ad is destroyed.
        adMobAd = null
        fbAd?.destroy()
        super.onDestroy()
    }

    /**
     * Requests a new AdMob ad after one is closed, so an ad can be ready for the next threshold.
     * It skips the request if one is already loading or loaded.
     */
    private inner class AdMobCloseListener : AdListener() {
        override fun onAdClosed() {
            if (!adMobAd!!.isLoading && !adMobAd!!.isLoaded) {
                val adRequest = AdRequest.Builder().build()
                adMobAd!!.loadAd(adRequest)
            }
        }
    }

    /**
     * After a dismissal it loads the next Facebook ad. On a load error it switches to the AdMob
     * fallback.
     */
    private inner class FacebookAdListener : InterstitialAdListener {
        override fun onInterstitialDismissed(ad: Ad) {
            // Interstitial ad dismissed.
            fbAd!!.loadAd()
        }

        override fun onError(ad: Ad, adError: AdError) {
            // Ad error callback
            // Facebook failed to load
            // We will try to load our ad from AdMob
            loadAdMobAd()
        }

        override fun onAdLoaded(ad: Ad) {
            // Interstitial ad is loaded and ready to be displayed
        }

        override fun onAdClicked(ad: Ad) {
            // Ad clicked callback
        }

        override fun onInterstitialDisplayed(ad: Ad) {
            // Called when the interstitial ad is displayed.
        }

        override fun onLoggingImpression(ad: Ad) {
            // Called when the ad impression is logged.
        }
    }

    /**
     * Each call builds a new AdMob interstitial that replaces any earlier one. The ad unit id is
     * set before the load request, and the close listener is attached after it.
     */
    private fun loadAdMobAd() {
        if (activity != null) {
            adMobAd = InterstitialAd(activity!!)
            adMobAd!!.setAdUnitId(getString(R.string.adsGg_Popup))
            if (!adMobAd!!.isLoading && !adMobAd!!.isLoaded) {
                val adRequest = AdRequest.Builder().build()
                adMobAd!!.loadAd(adRequest)
            }
            adMobAd!!.setAdListener(AdMobCloseListener())
        }
    }
}
