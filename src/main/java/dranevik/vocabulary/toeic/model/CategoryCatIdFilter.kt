/*
 * Function object that narrows a RealmQuery to rows whose catId equals the wrapped category's
 * catId.
 */
package dranevik.vocabulary.toeic.model

import io.realm.RealmQuery

class CategoryCatIdFilter(private val category: Category) : (RealmQuery<*>) -> Unit {
    override fun invoke(query: RealmQuery<*>) {
        query.equalTo("catId", category.catId)
    }
}
