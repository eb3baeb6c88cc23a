/*
 * Creates a Segment with the given id, linked to prev, with 0 as its third value.
 */
package sync

object SegmentCreator : Function2<Long, Segment?, Segment> {
    override fun invoke(id: Long, prev: Segment?): Segment {
        return Segment(id, prev, 0)
    }
}
