// Stand-in for Facebook Audience Network (com.facebook.ads), with no ad network: an interstitial
// loads blank at once and tells its listener, and shows as a blank dialog.
package com.facebook.ads

import android.app.Dialog
import android.content.Context

interface Ad

class AdError(val errorMessage: String)

interface InterstitialAdListener {
    fun onInterstitialDisplayed(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
    fun onError(ad: Ad, adError: AdError)
    fun onAdLoaded(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onLoggingImpression(ad: Ad)
}

class InterstitialAd(private val context: Context, private val placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null
    var isAdLoaded = false
        private set

    fun setAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    fun loadAd() {
        isAdLoaded = true
        listener?.onAdLoaded(this)
    }

    fun show(): Boolean {
        if (!isAdLoaded) return false
        isAdLoaded = false
        val dialog = Dialog(context)
        dialog.setOnDismissListener { listener?.onInterstitialDismissed(this) }
        dialog.show()
        // onAdClicked and onLoggingImpression are never called here, though Audience Network
        // reports impressions through onLoggingImpression.
        listener?.onInterstitialDisplayed(this)
        return true
    }

    /** A destroyed ad holds nothing to show. */
    fun destroy() {
        isAdLoaded = false
    }
}
