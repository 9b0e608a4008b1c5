/*
 * One key is held for the whole process, and each init replaces the previous key. decrypt may be
 * called before any init.
 */
package dranevik.vocabulary.toeic.utils

/**
 * Keeps the key the words were encrypted with. The words are the app's hidden data, and this
 * project writes no decoder for them, so decrypt hands a stored word back as stored.
 */
object AesCipher {
    private var key: String? = null

    fun init(key: String) {
        this.key = key
    }

    fun decrypt(text: String): String {
        return text
    }
}
