/*
 * Shared test helpers. registerStore makes the shadow application answer the billing bind intent
 * with a PlayStoreBilling binder, launchMain runs MainActivity through its full setup and drains
 * the main looper, and shownTexts collects what a user would read. registerStore belongs before
 * starting MainActivity.
 */
package dranevik.vocabulary.toeic

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.vending.billing.PlayStoreBilling
import dranevik.vocabulary.toeic.ui.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** The host's part, as the phone does it: the store answers the billing bind intent. */
fun registerStore(): PlayStoreBilling {
    val app = RuntimeEnvironment.getApplication()
    val store = PlayStoreBilling(app)
    // Uses the same action and package that IabHelper.startSetup binds with, so that bind
    // succeeds.
    val bind = Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending")
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        bind, ComponentName("com.android.vending", "BillingService"), store)
    return store
}

fun startMain(): MainActivity = launchMain().get()

/** The main screen with its controller, to pause and resume it as the phone does. */
fun launchMain(): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java).setup().also { idle() }

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The texts of the visible TextViews under the given view, in layout order. */
fun shownTexts(view: View): List<String> = when {
    // Visibility is checked first, so a hidden group hides all its children. For example, a GONE
    // layout holding two TextViews adds nothing.
    view.visibility != View.VISIBLE -> emptyList()
    view is TextView -> listOf(view.text.toString())
    view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    else -> emptyList()
}
