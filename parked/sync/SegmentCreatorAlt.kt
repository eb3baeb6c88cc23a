/*
 * Same construction through a function type that allows null, though this body never returns null.
 */
package sync

object SegmentCreatorAlt : Function2<Long, Segment?, Segment?> {
    override fun invoke(id: Long, prev: Segment?): Segment? = Segment(id, prev, 0)
}
