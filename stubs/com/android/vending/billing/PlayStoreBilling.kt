// Stand-in for the store's side of the Play billing service: it answers unpaid. Nothing is owned
// until a test calls markOwned; a buy request gets the store's purchase page, which pays nothing.
package com.android.vending.billing

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle

class PlayStoreBilling(private val context: Context) : IInAppBillingService.Stub() {
    private val owned = ArrayList<String>()

    fun markOwned(sku: String) {
        owned.add(sku)
    }

    override fun isBillingSupported(apiVersion: Int, packageName: String, type: String) =
        if (apiVersion == 3 && type == "inapp") OK else BILLING_UNAVAILABLE

    override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?): Bundle {
        if (sku in owned) return response(ITEM_ALREADY_OWNED)
        val page = Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
        return response(OK).apply {
            putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, page, PendingIntent.FLAG_IMMUTABLE))
        }
    }

    /**
     * Only the item list is returned, while the Play service also returns purchase data and
     * signature lists.
     */
    override fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?) =
        response(OK).apply { putStringArrayList("INAPP_PURCHASE_ITEM_LIST", ArrayList(owned)) }

    private fun response(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }

    private companion object {
        const val OK = 0
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_ALREADY_OWNED = 7
    }
}
