// Stand-in for the Play billing service's interface (com.android.vending.billing), version 3
// calls only; the service and its caller share one process, so Stub hands out the local object.
package com.android.vending.billing

import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.os.IInterface

interface IInAppBillingService : IInterface {
    fun isBillingSupported(apiVersion: Int, packageName: String, type: String): Int

    fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String, developerPayload: String?): Bundle

    fun getPurchases(apiVersion: Int, packageName: String, type: String, continuationToken: String?): Bundle

    abstract class Stub : Binder(), IInAppBillingService {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        override fun asBinder(): IBinder = this

        companion object {
            private const val DESCRIPTOR = "com.android.vending.billing.IInAppBillingService"

            /**
             * A binder from another process gives null here, where the generated interface would
             * wrap it in a proxy.
             */
            fun asInterface(binder: IBinder?): IInAppBillingService? =
                binder?.queryLocalInterface(DESCRIPTOR) as IInAppBillingService?
        }
    }
}
