package app.db

import androidx.sqlite.db.SupportSQLiteStatement as G_2
import androidx.work.impl.WorkDatabase
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A helper class orchestrating SQLite statements for a [WorkDatabase] instance.
 */
abstract class SharedSqlStatement {

    // The WorkDatabase.
    @JvmField
    var database: Any? = null

    // AtomicBoolean marking the shared statement as in use.
    @JvmField
    var flag: Any? = null

    // Lazily created shared value.
    @JvmField
    var lazyStatement: Any? = null

    /**
     * Database form: flag marks whether the single shared statement is in use, and that statement
     * is compiled on first acquire.
     */
    constructor(database: WorkDatabase) {
        this.database = database
        flag = AtomicBoolean(false)
        lazyStatement = lazy { compileStatement() }
    }

    /**
     * Leaves all three fields null, and every method here casts them, so a subclass must assign
     * them before use.
     */
    constructor()

    /**
     * Returns the SQL the statement is compiled from.
     */
    abstract fun createQuery(): String

    /**
     * @return An acquired statement.
     */
    open fun acquire(): G_2 {
        (database as WorkDatabase).assertNotMainThread()
        // Only one caller holds the shared statement at a time, and a concurrent caller gets a
        // separately compiled one instead of waiting.
        return if ((flag as AtomicBoolean).compareAndSet(false, true)) {
            (lazyStatement as Lazy<*>).value as G_2
        } else {
            compileStatement()
        }
    }

    abstract fun onClear()

    /**
     * Called by consumer when the statement is done and should be released. An instance
     * should only be acquired through [acquire] and only be released via this method.
     *
     * @param statement The statement acquired from this object or created by this
     * [SharedSqlStatement] instance.
     */
    open fun markReleased(statement: G_2) {
        // Only releasing the shared statement frees it for reuse, and separately compiled
        // statements leave the flag alone.
        if (statement === (lazyStatement as Lazy<*>).value) {
            (flag as AtomicBoolean).set(false)
        }
    }

    open fun compileStatement(): G_2 {
        val query = createQuery()
        val database = database as WorkDatabase
        database.assertNotMainThread()
        database.assertNotSuspendingTransaction()
        return database.openHelper.writableDatabase.compileStatement(query)
    }


    abstract fun getObject(index: Int, column: Int): Any?

    abstract fun getMap(): MutableMap<Any, Any>

    abstract fun size(): Int

    abstract fun indexOfItem(elem: Any?): Int

    abstract fun lastIndexOfItem(elem: Any?): Int

    /**
     * Follows the Collection.toArray(T[]) contract, where a too-small array is replaced by one of
     * the same component type and exact size. With size 3 and an array of length 5, slots 0 to 2
     * are filled, slot 3 becomes null and slot 4 is untouched.
     */
    open fun toArray(column: Int, array: Array<Any?>): Array<Any?> {
        val size = size()
        var a: Array<Any?>
        if (array.size < size)
            a = java.lang.reflect.Array.    newInstance(array.javaClass.componentType, size) as Array<Any?>
        else a = array
        for (i in 0 until size)
            a[i] = getObject(i, column)
        if (a.size > size)
            a[size] = null
        return a
    }

    abstract fun removeAt(index: Int)

    abstract fun setItem(index: Any,  element: Any?)

    abstract fun setAt(index: Int, element: Any?) : Any?


    companion object {
        @JvmStatic
        fun setEquals(set: Set<Any?>, o: Any?): Boolean {
            if (set === o) return true
            if (o is Set<*>) {
                val (a, b) = set to o as Set<Any?>

                // Equal size plus containment means equal. If containsAll throws for null or
                // wrong-typed elements, the sets count as unequal.
                return try {
                    a.size == b.size && a.containsAll(b)
                } catch (ignored: NullPointerException) {
                    false
                } catch (ignored: ClassCastException) {
                    false
                }

            }
            return false
        }

        @JvmStatic
        fun retainKeys(
            map: MutableMap<Any?, Any?>,
            collection: Collection<Any?>
        ): Boolean {
            val initialSize = map.size

            // Removing through the key-set iterator removes the whole entry from the map, and an
            // empty collection clears it.
            val iterator = map.keys.iterator()
            while (iterator.hasNext()) {
                val key = iterator.next()
                if (key !in collection) {
                    iterator.remove()
                }
            }

            // True only when at least one key was removed.
            return initialSize != map.size
        }
    }



}
