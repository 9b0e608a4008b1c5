// Stand-in for Fabric (io.fabric.sdk.android): starts no kit and sends nothing.
package io.fabric.sdk.android

import android.content.Context

abstract class Kit

object Fabric {
    fun with(context: Context, vararg kits: Kit) {}
}
