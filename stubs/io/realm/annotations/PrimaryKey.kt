// Stand-in for Realm's @PrimaryKey (io.realm.annotations): save() replaces the row with this key.
package io.realm.annotations

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class PrimaryKey
