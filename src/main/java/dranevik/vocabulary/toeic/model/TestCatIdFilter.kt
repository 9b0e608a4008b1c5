/*
 * Function object that narrows a RealmQuery to rows whose catId equals the given number.
 */
package dranevik.vocabulary.toeic.model

import io.realm.RealmQuery

class TestCatIdFilter(private val catId: Int) : (RealmQuery<*>) -> Unit {
    override fun invoke(query: RealmQuery<*>) {
        query.equalTo("catId", catId)
    }
}
