/*
 * Sets up process-wide services once when the app starts: the ads SDK, the default shared
 * preferences (kept in a companion field for the rest of the app), crash and event reporting, the
 * default Realm database and the app's key and cipher helpers.
 */
package dranevik.vocabulary.toeic

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.crashlytics.android.Crashlytics
import com.crashlytics.android.answers.Answers
import com.google.android.gms.ads.MobileAds

import io.fabric.sdk.android.Fabric
import io.realm.Realm
import io.realm.RealmConfiguration

import dranevik.vocabulary.toeic.utils.AesCipher
import dranevik.vocabulary.toeic.utils.AppUtils

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        MobileAds.initialize(applicationContext, getString(R.string.app_ads_id))
        //for shared preference
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        val appId = sharedPreferences.getString("app_id", "")!!
        // The stored app_id is replaced by the bundled resource value whenever it is missing or
        // not exactly 50 characters long.
        if (appId.isEmpty() || appId.length != 50) {
            val editor = sharedPreferences.edit()
            editor.putString("app_id", getString(R.string.app_id))
            editor.apply()
        }

        //for fabric
        Fabric.with(this, Crashlytics())
        Fabric.with(this, Answers())

        //for Realm
        Realm.init(this)
        // Realm.init must run before this; the default database is seeded from the bundled
        // assets.zip file when no database file exists yet.
        Realm.setDefaultConfiguration(
            RealmConfiguration.Builder()
                .assetFile("assets.zip")
                .build()
        )

        AppUtils.loadAppKey(this)
        AesCipher.init(resources.getString(R.string.dev_id))
    }

    companion object {
        /**
         * Set in onCreate; reading it before then throws because it is lateinit.
         */
        lateinit var sharedPreferences: SharedPreferences
    }
}
