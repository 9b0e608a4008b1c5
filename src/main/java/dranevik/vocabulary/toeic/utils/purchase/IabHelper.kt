/*
 * Runs a purchase in three calls that must come in order. startSetup binds the billing service and
 * reports whether billing is supported, launchPurchaseFlow starts the buy intent for a result, and
 * handleActivityResult must be given that result before anything is reported. The bound service
 * and the one pending purchase listener are the state shared between them.
 */
package dranevik.vocabulary.toeic.utils.purchase

import android.app.Activity
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Base64
import com.android.vending.billing.IInAppBillingService
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Buys an in-app item through the Play billing service. A purchase is reported only when its
 * signature verifies with the app's public key.
 */
class IabHelper(private val context: Context, private val base64PublicKey: String) {
    /**
     * Set on connect and cleared on disconnect. launchPurchaseFlow fails on !! if it is called
     * before setup has connected or after a disconnect.
     */
    private var service: IInAppBillingService? = null
    /**
     * Non-null only while a flow waits for its result. While set, it blocks a second flow, and it
     * is cleared when the result is taken.
     */
    private var purchaseListener: OnIabPurchaseFinishedListener? = null

    fun startSetup(listener: OnIabSetupFinishedListener) {
        val connection = object : ServiceConnection {
            override fun onServiceDisconnected(name: ComponentName?) {
                service = null
            }

            override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
                service = IInAppBillingService.Stub.asInterface(binder)
                val response = service?.isBillingSupported(3, context.packageName, "inapp") ?: BILLING_UNAVAILABLE
                listener.onIabSetupFinished(PurchaseResult(response))
            }
        }
        val serviceIntent = Intent("com.android.vending.billing.InAppBillingService.BIND")
        serviceIntent.`package` = "com.android.vending"
        // If the bind cannot start, the listener hears BILLING_UNAVAILABLE at once. Otherwise it
        // is called from onServiceConnected.
        if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(PurchaseResult(BILLING_UNAVAILABLE))
        }
    }

    fun launchPurchaseFlow(activity: Activity, sku: String, listener: OnIabPurchaseFinishedListener) {
        if (purchaseListener != null) throw IabAsyncInProgressException()
        val buyIntent = service!!.getBuyIntent(3, activity.packageName, sku, "inapp", "")
        val response = buyIntent.getInt("RESPONSE_CODE")
        // An error from getBuyIntent goes straight to the listener and stores no listener, so a
        // new flow may start at once.
        if (response != OK) {
            listener.onQueryInventoryFinished(PurchaseResult(response), null)
            return
        }
        purchaseListener = listener
        val pendingIntent = buyIntent.getParcelable<PendingIntent>("BUY_INTENT")!!
        activity.startIntentSenderForResult(pendingIntent.intentSender, REQUEST_CODE, Intent(), 0, 0, 0)
    }

    /**
     * Takes the result of its own purchase request only; false for any other request.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode != REQUEST_CODE) return false
        // A result carrying this request code but with no pending flow is still consumed, and
        // nothing is reported.
        val listener = purchaseListener ?: return true
        purchaseListener = null

        // A missing Intent counts as cancelled. An Intent without RESPONSE_CODE counts as OK and
        // is then judged by the checks that follow.
        val response = data?.getIntExtra("RESPONSE_CODE", OK) ?: USER_CANCELED
        val purchaseData = data?.getStringExtra("INAPP_PURCHASE_DATA")
        val signature = data?.getStringExtra("INAPP_DATA_SIGNATURE")
        // The first matching branch wins. For example, RESPONSE_CODE 0 with RESULT_OK but no
        // signature reports ERROR (6), and a Purchase is built only after verification passes.
        when {
            response != OK -> listener.onQueryInventoryFinished(PurchaseResult(response), null)
            resultCode != Activity.RESULT_OK -> listener.onQueryInventoryFinished(PurchaseResult(USER_CANCELED), null)
            purchaseData == null || signature == null || !verify(purchaseData, signature) ->
                listener.onQueryInventoryFinished(PurchaseResult(ERROR), null)
            else -> listener.onQueryInventoryFinished(PurchaseResult(OK), Purchase(purchaseData))
        }
        return true
    }

    /**
     * Any decoding or crypto exception, such as a malformed key or signature, turns into false, so
     * the caller reports ERROR instead of crashing.
     */
    private fun verify(purchaseData: String, signature: String): Boolean {
        return try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)))
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(key)
            verifier.update(purchaseData.toByteArray())
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            false
        }
    }

    interface OnIabSetupFinishedListener {
        fun onIabSetupFinished(result: PurchaseResult)
    }

    interface OnIabPurchaseFinishedListener {
        fun onQueryInventoryFinished(result: PurchaseResult, purchase: Purchase?)
    }

    class IabAsyncInProgressException : Exception("Another purchase flow is in progress")

    companion object {
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ERROR = 6
        private const val REQUEST_CODE = 10001
    }
}
