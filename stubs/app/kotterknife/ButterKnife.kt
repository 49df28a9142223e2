// Stands in for the kotterknife library (view binding by property delegates), which no registry
// serves: only the bindView / bindViews / bindOptionalView forms this app calls.
package kotterknife

import android.app.Activity
import android.app.Dialog
import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = required(id) { findViewById<View>(it) }
fun <V : View> View.bindView(id: Int): ReadOnlyProperty<View, V> = required(id) { findViewById<View>(it) }
fun <V : View> Dialog.bindView(id: Int): ReadOnlyProperty<Dialog, V> = required(id) { findViewById<View>(it) }
fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> =
        required(id) { itemView.findViewById<View>(it) }

fun <V : View> Activity.bindViews(vararg ids: Int): ReadOnlyProperty<Activity, List<V>> = requiredList(ids) { findViewById<View>(it) }
fun <V : View> RecyclerView.ViewHolder.bindViews(vararg ids: Int): ReadOnlyProperty<RecyclerView.ViewHolder, List<V>> =
        requiredList(ids) { itemView.findViewById<View>(it) }

@Suppress("UNCHECKED_CAST")
fun <V : View> Activity.bindOptionalView(id: Int): ReadOnlyProperty<Activity, V?> =
        Cached { t, _ -> t.findViewById<View>(id) as V? }

@Suppress("UNCHECKED_CAST")
private fun <T, V : View> required(id: Int, find: T.(Int) -> View?) =
        Cached<T, V> { t, p -> t.find(id) as V? ?: notFound(id, p) }

@Suppress("UNCHECKED_CAST")
private fun <T, V : View> requiredList(ids: IntArray, find: T.(Int) -> View?) =
        Cached<T, List<V>> { t, p -> ids.map { t.find(it) as V? ?: notFound(it, p) } }

private fun notFound(id: Int, p: KProperty<*>): Nothing =
        throw IllegalStateException("View ID $id for '${p.name}' not found.")

/** Looks the value up on first read, then keeps it (a null too). */
private class Cached<T, V>(private val lookUp: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    private var done = false
    private var value: V? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        if (!done) { value = lookUp(thisRef, property); done = true }
        return value as V
    }
}
