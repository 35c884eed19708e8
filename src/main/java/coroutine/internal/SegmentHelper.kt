/*
 * Tells the shared closed marker apart from a segment: isClosed tests identity with the marker,
 * and toSegment throws on the marker and casts anything else.
 */
package coroutine.internal

internal inline fun wrapValue(value: Any?): Any? = value

internal inline fun Any?.toSegment(): SegmentOrClosed {
    if (this === ClosedSegment.Companion.closed) error("Does not contain segment")
    return this as SegmentOrClosed
}

internal inline val Any?.isClosed: Boolean
    get() {
        if(this === ClosedSegment.Companion.closed) return true
        return false
    }
