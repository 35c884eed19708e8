package coroutine.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * Arrays are sized to the exact element count. Pushing more than size throws
 * ArrayIndexOutOfBoundsException.
 */
internal class ThreadContextSnapshot(val context: CoroutineContext, size: Int) {
    // Мы же сохраняем в массивы значения, по которым потом идёт проход,
    // если сами знаем количество, то можем сразу сделать массив нужной нам длины.
    val values = arrayOfNulls<Any>(size)
    val elements = arrayOfNulls<ThreadContextElement<Any?>>(size)

    var index = 0

    @Suppress("UNCHECKED_CAST")
    fun push(element: ThreadContextElement<*>, value: Any?) {
        values[index] = value
        elements[index++] = element as ThreadContextElement<Any?>
    }

    fun restore(context: CoroutineContext) {
        // Restore in reverse order of push
        for (i in elements.indices.reversed()) {
            // Fails if fewer elements were pushed than the snapshot was sized for.
            val element = elements[i]!!
            // Each element gets back the value its own updateThreadContext returned.
            element.restoreThreadContext(context, values[i])
        }
    }
}
