/*
 * Realm-stored vocabulary test entry tied to a category through catId, whose word is kept
 * encrypted and decoded on read. Each text getter asserts its field is non-null, so reading an
 * unset field throws. getShuffledOptions builds a randomly ordered option list from those getters.
 */
package dranevik.vocabulary.toeic.model

import io.realm.RealmObject
import dranevik.vocabulary.toeic.utils.AesCipher
import java.util.Collections

open class Test : RealmObject() {

    fun getNormalizedWord(): String {
        // Passes the stored word through AesCipher.decrypt; a null word throws before decryption.
        return AesCipher.decrypt(word!!)
    }

    fun getMeaningText() : String {
        return meaning!!
    }

    fun getExampleText() : String {
        return example!!
    }

    fun getTranslationText() : String{
        return translation!!
    }

    fun getAnswer1Text():String {
        return answer1!!
    }

    /**
     * Options are meaning, example and translation, plus answer1 when it is non-empty, so a null
     * or "" answer1 gives three entries and otherwise four.
     */
    fun getShuffledOptions(): ArrayList<String> {
        val data = arrayListOf(getMeaningText(), getExampleText(), getTranslationText())
        if (answer1?.length ?: 0 > 0) {
            data.add(getAnswer1Text())
        }
        Collections.shuffle(data)
        return data
    }

    var id: Long = 0
    var catId: Long? = null
    var word: String? = null
    var meaning: String? = null
    var example: String? = null
    var translation: String? = null
    var answer1: String? = null
    var answer2: String? = null
    var answer3: String? = null

    companion object
}
