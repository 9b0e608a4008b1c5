/*
 * Checks the main screen right after start and after a level change, and how re-running
 * MyApplication.onCreate treats a stored app_id.
 */
package dranevik.vocabulary.toeic

import android.preference.PreferenceManager
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AppTest {

    @Test
    fun startsOnBeginnerAndKeepsOnlyA50CharacterAppId() {
        // registerStore runs before startMain so that the billing bind intent has a service to
        // answer it.
        registerStore()
        val activity = startMain()
        assertEquals("BEGINNER", activity.findViewById<TextView>(R.id.txtLevel).text.toString())
        assertEquals(listOf("Office", "0/10", "Travel", "0/10"), shownTexts(activity.findViewById(R.id.mainContainer)))

        val app = RuntimeEnvironment.getApplication()
        val preferences = PreferenceManager.getDefaultSharedPreferences(app)
        preferences.edit().putString("app_id", "short").apply()
        // Re-running onCreate repeats the app_id check: a 5-character value is replaced by the
        // app_id resource, while the 50-character value below is kept.
        app.onCreate()
        assertEquals(app.getString(R.string.app_id), preferences.getString("app_id", null))
        val own = "k".repeat(50)
        preferences.edit().putString("app_id", own).apply()
        app.onCreate()
        assertEquals(own, preferences.getString("app_id", null))
    }

    @Test
    fun levelSheetRelabelsAndListsThatLevel() {
        registerStore()
        val activity = startMain()
        activity.findViewById<TextView>(R.id.btnChangeCategory).performClick()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.btnAdv).performClick()
        // Drains the work the click queued, so the level label and the list are updated before
        // they are read.
        idle()
        assertEquals("ADVANCE", activity.findViewById<TextView>(R.id.txtLevel).text.toString())
        assertEquals(listOf("Contracts", "0/10", "Management", "0/10"), shownTexts(activity.findViewById(R.id.mainContainer)))
    }
}
