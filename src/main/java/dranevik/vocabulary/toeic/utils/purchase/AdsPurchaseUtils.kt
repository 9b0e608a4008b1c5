/*
 * Reads hide_ad from the default shared preferences, where an absent flag reads as false. Nothing
 * here writes the flag.
 */
package dranevik.vocabulary.toeic.utils.purchase

import android.content.Context
import android.preference.PreferenceManager

object AdsPurchaseUtils {

    /**
     * True once the remove-ads purchase was seen: MainActivity.showAdsRemovedDialog sets hide_ad.
     */
    fun isAdsRemoved(context: Context): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_ad", false)
    }
}
