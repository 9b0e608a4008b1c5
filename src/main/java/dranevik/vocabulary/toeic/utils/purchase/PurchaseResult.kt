/*
 * Success means exactly IabHelper.OK, so already-owned and every other code count as failure.
 * Callers that need to tell those cases apart must read getResponse.
 */
package dranevik.vocabulary.toeic.utils.purchase

/**
 * A response code of the billing service, passed through unchanged (0 is OK, 7 already owned).
 */
class PurchaseResult(private val response: Int) {

    fun getResponse(): Int {
        return response
    }

    fun isSuccess(): Boolean {
        return response == IabHelper.OK
    }

    fun isFailure(): Boolean {
        return !isSuccess()
    }
}
