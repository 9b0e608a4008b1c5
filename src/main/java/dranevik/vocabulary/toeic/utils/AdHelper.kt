/*
 * The three public calls share one path: each creates an AdView and adds it to the card before
 * requesting an ad, so every call adds another view to the same container.
 */
package dranevik.vocabulary.toeic.utils

import android.content.Context
import android.support.v7.widget.CardView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

/**
 * Puts one ad into the given container and loads it.
 */
object AdHelper {

    fun showSmallNativeAd(context: Context, container: CardView) = showAd(context, container)

    fun showNativeAd(context: Context, container: CardView) = showAd(context, container)

    fun showNativeBannerAd(context: Context, container: CardView) = showAd(context, container)

    private fun showAd(context: Context, container: CardView) {
        val adView = AdView(context)
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }
}
