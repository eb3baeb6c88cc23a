package tabs

/** A tab view that knows the size of its content (text and icon), not of the whole tab. */
interface TabContentView {
    val contentWidth: Int
    val contentHeight: Int
}
