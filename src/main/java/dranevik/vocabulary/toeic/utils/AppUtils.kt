/*
 * Groups app-wide helpers around preferences, connectivity and the rating dialog. appKey is
 * lateinit, so reading it before loadAppKey has run throws.
 */
package dranevik.vocabulary.toeic.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.preference.PreferenceManager
import android.text.Html
import android.text.Spanned
import android.widget.Toast
import dranevik.vocabulary.toeic.MyApplication
import dranevik.vocabulary.toeic.R

object AppUtils {
    private const val RATED = "rated"

    /**
     * The app_id preference, read after MyApplication has made sure of it.
     */
    lateinit var appKey: String
        private set

    fun loadAppKey(context: Context) {
        // A missing preference yields the empty default, so the !! only narrows the platform type.
        appKey = PreferenceManager.getDefaultSharedPreferences(context).getString("app_id", "")!!
    }

    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Having no active network, or one that is not connected, both count as offline.
        return manager.activeNetworkInfo?.isConnected == true
    }

    fun isRated(): Boolean {
        return MyApplication.sharedPreferences.getBoolean(RATED, false)
    }

    /**
     * Asks for a rating: rating opens the store page and is remembered; the other answer leaves.
     */
    fun showRatingDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.title_rate)
            .setMessage(R.string.mess_rate)
            .setPositiveButton(R.string.rate) { _, _ ->
                if (!isNetworkAvailable(activity)) {
                    Toast.makeText(activity, activity.getString(R.string.txt_check_internet), Toast.LENGTH_SHORT).show()
                    return@setPositiveButton
                }
                // The flag is written before the store page is started, so it stays set even if
                // starting the page fails.
                MyApplication.sharedPreferences.edit().putBoolean(RATED, true).apply()
                try {
                    // The market URI is tried first. If starting it throws, the https store page
                    // is opened instead.
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity.packageName}")))
                } catch (e: Exception) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${activity.packageName}")))
                }
            }
            .setNegativeButton(R.string.exit) { _, _ -> activity.finish() }
            .show()
    }

    fun fromHtmlCompat(text: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
        } else {
            // The one-argument call is deprecated on N and later, but it is only reached below N.
            @Suppress("DEPRECATION")
            Html.fromHtml(text)
        }
    }
}
