// Stand-in for krealmextensions (com.vicpin.krealmextensions), which is not served: the query and
// save extensions on the Realm stand-in.
package com.vicpin.krealmextensions

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery

typealias Query<T> = RealmQuery<T>.() -> Unit

/** Fresh objects in a mutable list, empty when nothing matches. */
fun <T : RealmObject> T.query(query: Query<T>): List<T> = Realm.where(javaClass).apply(query).findAll()

fun <T : RealmObject> T.queryFirst(query: Query<T>): T? = query(query).firstOrNull()

/**
 * Writes straight to the store, while the library wraps this in a Realm transaction.
 */
fun <T : RealmObject> T.save() = Realm.copyToRealmOrUpdate(this)
