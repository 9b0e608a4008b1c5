/*
 * Realm-stored category keyed by catId, with companion queries that fetch every category of a
 * given subject or the first category with a given catId.
 */
package dranevik.vocabulary.toeic.model

import com.vicpin.krealmextensions.query
import com.vicpin.krealmextensions.queryFirst
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Category : RealmObject() {
    @PrimaryKey
    var catId: Long = 0

    var subject: String? = null

    var name: String? = null
    var id : Long? = null

    companion object {

        /**
         * Returns every row whose subject matches exactly; an unmatched subject gives an empty
         * list.
         */
        fun findBySubject(subject: String): List<Category> {
            return Category().query {
                equalTo("subject", subject)
            }
        }

        /**
         * Looks up by the "catId" field and returns null when no row matches.
         */
        fun findById(catId: Int): Category? {
            return Category().queryFirst {
                this.equalTo("catId", catId)
            }
        }
    }
}
