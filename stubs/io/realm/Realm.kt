// Stand-in for Realm (io.realm), whose native library runs only on a device: a small store on
// Android's own SQLite, a table per model class and a column per field.
package io.realm

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field
import java.lang.reflect.Modifier

object Realm {
    private lateinit var context: Context
    private lateinit var database: SQLiteDatabase

    fun init(context: Context) {
        this.context = context.applicationContext
    }

    /** Copies the configured asset into the app's files once, then opens it. */
    fun setDefaultConfiguration(configuration: RealmConfiguration) {
        val file = context.getDatabasePath("default.realm")
        if (!file.exists()) {
            file.parentFile!!.mkdirs()
            context.assets.open(configuration.assetFile).use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        }
        if (::database.isInitialized) database.close()
        database = SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READWRITE)
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> = RealmQuery(clazz)

    internal fun fieldsOf(clazz: Class<*>): List<Field> =
        clazz.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.onEach { it.isAccessible = true }

    /**
     * Returns plain copies read once, not live results that follow later writes as Realm's do.
     */
    internal fun <E : RealmObject> findAll(clazz: Class<E>, where: String?, args: Array<String>): MutableList<E> {
        val fields = fieldsOf(clazz).associateBy { it.name }
        val results = ArrayList<E>()
        database.query(clazz.simpleName, null, where, args, null, null, null).use { cursor ->
            while (cursor.moveToNext()) {
                val item = clazz.getDeclaredConstructor().newInstance()
                for (column in cursor.columnNames) {
                    val field = fields[column] ?: continue
                    val index = cursor.getColumnIndex(column)
                    field.set(item, when {
                        cursor.isNull(index) -> null
                        field.type == String::class.java -> cursor.getString(index)
                        else -> cursor.getLong(index)
                    })
                }
                results.add(item)
            }
        }
        return results
    }

    /** Writes the object back: the row with the same primary key is replaced, else a row is added. */
    fun copyToRealmOrUpdate(item: RealmObject) {
        val fields = fieldsOf(item.javaClass)
        val values = ContentValues()
        for (field in fields) {
            when (val value = field.get(item)) {
                null -> values.putNull(field.name)
                is String -> values.put(field.name, value)
                is Number -> values.put(field.name, value.toLong())
            }
        }
        val key = fields.firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
        val table = item.javaClass.simpleName
        // With no @PrimaryKey field a new row is always inserted, where Realm throws for a class
        // without a primary key; nor is an open write transaction required here, as Realm requires
        // one.
        if (key == null || database.update(table, values, "${key.name} = ?", arrayOf(key.get(item).toString())) == 0) {
            database.insertOrThrow(table, null, values)
        }
    }
}
