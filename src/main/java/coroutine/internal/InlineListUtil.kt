/*
 * Grows a value that holds nothing, one element or an ArrayList. Null becomes x alone, a single
 * element becomes a new ArrayList holding it and x, and an existing list gets x appended in place.
 */
package coroutine.internal

@Suppress("NOTHING_TO_INLINE")
internal inline fun <E: Any> wrapInlineValue(value: E? = null): Any? = value

internal fun <E: Any> addToInlineList(list: Any?, x: E): Any? {
    if (list == null) return wrapInlineValue(x)
    if (list is ArrayList<*>) {
        list as ArrayList<E>
        list.add(x)
        return wrapInlineValue(list)
    }
    list as E
    val newList = ArrayList<E>(4)
    newList.add(list)
    newList.add(x)
    return wrapInlineValue(newList)
}
