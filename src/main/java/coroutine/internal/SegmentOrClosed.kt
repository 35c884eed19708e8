package coroutine.internal

/** Either a segment or the closed marker [ClosedSegment.closed]. */
internal interface SegmentOrClosed

/**
 * Private constructor: closed is the only instance, so compare by identity.
 */
internal class ClosedSegment private constructor() : SegmentOrClosed {
    companion object {
        val closed = ClosedSegment()
    }
}
