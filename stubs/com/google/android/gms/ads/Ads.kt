// Stand-in for Google Mobile Ads (com.google.android.gms.ads), with no ad network: an ad loads
// blank at once and tells its listener; an interstitial shows as a blank dialog.
package com.google.android.gms.ads

import android.app.Dialog
import android.content.Context
import android.view.View

object MobileAds {
    fun initialize(context: Context, appId: String) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

abstract class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
}

class AdView(context: Context) : View(context) {
    /**
     * Does nothing, unlike the real AdView, which requests and draws a banner.
     */
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(private val context: Context) {
    private var adUnitId: String? = null
    private var listener: AdListener? = null
    /**
     * Fixed at false, where the real flag is true while a request is pending.
     */
    val isLoading = false
    var isLoaded = false
        private set

    fun setAdUnitId(adUnitId: String) {
        this.adUnitId = adUnitId
    }

    fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    fun loadAd(request: AdRequest) {
        isLoaded = true
        listener?.onAdLoaded()
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        val dialog = Dialog(context)
        dialog.setOnDismissListener { listener?.onAdClosed() }
        dialog.show()
    }
}
