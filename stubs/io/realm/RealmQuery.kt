// Stand-in for Realm's query (io.realm): each equalTo becomes a parameterised SQLite condition.
package io.realm

class RealmQuery<E : RealmObject>(private val clazz: Class<E>) {
    private val conditions = ArrayList<String>()
    private val args = ArrayList<String>()

    fun equalTo(fieldName: String, value: String?): RealmQuery<E> = condition(fieldName, value)

    fun equalTo(fieldName: String, value: Int?): RealmQuery<E> = condition(fieldName, value)

    fun equalTo(fieldName: String, value: Long?): RealmQuery<E> = condition(fieldName, value)

    /**
     * Field names are not checked against the model here, as Realm checks them.
     */
    private fun condition(fieldName: String, value: Any?): RealmQuery<E> {
        if (value == null) {
            conditions.add("$fieldName IS NULL")
        } else {
            conditions.add("$fieldName = ?")
            args.add(value.toString())
        }
        return this
    }

    fun findAll(): MutableList<E> =
        Realm.findAll(clazz, conditions.joinToString(" AND ").ifEmpty { null }, args.toTypedArray())
}
