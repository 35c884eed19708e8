/*
 * Saves and restores thread-local state for the ThreadContextElement entries of a coroutine
 * context. updateThreadContext counts those elements, or reuses a count passed in as oldState. It
 * returns noThreadElements for none, the single element's own saved state for one, or a
 * ThreadContextSnapshot for several. restoreThreadContext takes exactly that returned value with
 * the same context and undoes it.
 */
package coroutine.internal

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal val noThreadElements = Symbol("NO_THREAD_ELEMENTS")

/*
    Подсчёт количества ThreadContextElement в контексте
 */
internal val countAccumulator: (Any?, CoroutineContext.Element) -> Any? = { v, e -> accumulateCount(v, e) }

/**
 * The fold result is 0 with no elements, the element itself with one, and the count with more.
 * From 0, the first element returns itself; the second sees a non-Int, takes 1 and yields 2; the
 * third yields 3.
 */
internal fun accumulateCount(value: Any?, element: CoroutineContext.Element): Any? {
    var v = value
    if (element is ThreadContextElement<*>) {
        val intValue = v as? Int ?: 1
        if(intValue == 0) return element
        v = intValue + 1
    }
    return v
}

/*
    Поиск первого найденного ThreadContextElement в контексте
 */
internal val findElementReducer: (ThreadContextElement<*>?, CoroutineContext.Element) -> ThreadContextElement<*>? =
    { r, e ->
        findThreadElement(r, e)
    }

internal fun findThreadElement(r: ThreadContextElement<*>?, e: CoroutineContext.Element): ThreadContextElement<*>? {
    return r ?: (e as? ThreadContextElement<*>)
}

/**
 * With one element the value is that element's own state, so the element is found again by folding
 * for the first ThreadContextElement, the same one the counting step returned.
 */
fun restoreThreadContext(context: CoroutineContext, value: Any?) {
    if (value === noThreadElements) return
    if (value is ThreadContextSnapshot) {
        value.restore(context)
        return
    }
    val element = context.fold(null, findElementReducer)
    (element as ThreadContextElement<Any?>).restoreThreadContext(context, value)
}

internal inline fun getThreadContextCount(context: CoroutineContext): Any =
    context.fold(0, countAccumulator)!!

/*
    Обновление контекста
 */
internal val collectStateReducer: (ThreadContextSnapshot, CoroutineContext.Element) -> ThreadContextSnapshot =
    { r, e ->
        collectThreadState(r, e)
    }

internal fun collectThreadState(r: ThreadContextSnapshot, e: CoroutineContext.Element): ThreadContextSnapshot {
    if (e is ThreadContextElement<*>) {
        r.push(e, e.updateThreadContext(r.context))
    }
    return r
}

fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
    val count = oldState ?: getThreadContextCount(context)
    // Identity check against the boxed zero count
    if (count === 0) return noThreadElements
    if (count is Int) {
        // Several elements: each updates in fold order and its old state is pushed into a snapshot
        // sized to count, which restore walks in reverse.
        return context.fold(ThreadContextSnapshot(context, count), collectStateReducer)
    }
    return (count as ThreadContextElement<Any?>).updateThreadContext(context)
}
