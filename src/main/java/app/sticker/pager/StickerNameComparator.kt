package app.sticker.pager

// Orders sticker files by the number in front of the first dot of their names
internal class StickerNameComparator private constructor() : Comparator<String> {

    companion object {
        val instance = StickerNameComparator()
    }

    /**
     * Numeric order puts "2.webp" before "10.webp", unlike plain string order.
     */
    override fun compare(ls: String, rs: String): Int {
        return Integer.parseInt(ls.substring(0, ls.indexOf("."))) -
                Integer.parseInt(rs.substring(0, rs.indexOf(".")))
    }
}
