// Stand-in for Realm's model base class (io.realm): a plain object that the SQLite store fills.
package io.realm

abstract class RealmObject
