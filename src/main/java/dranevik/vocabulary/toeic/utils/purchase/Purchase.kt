/*
 * Parses the JSON once when the object is built: invalid JSON throws from the constructor, and a
 * missing productId leaves the sku empty.
 */
package dranevik.vocabulary.toeic.utils.purchase

import org.json.JSONObject

/**
 * A verified purchase, read from the JSON purchase data the billing service signed.
 */
class Purchase(purchaseData: String) {
    private val sku = JSONObject(purchaseData).optString("productId")

    fun getSku(): String {
        return sku
    }
}
