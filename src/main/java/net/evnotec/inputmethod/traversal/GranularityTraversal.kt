/*
 * Returns the boundary after or before an offset from the iterator for the given granularity, or
 * null for null or empty text or when no iterator exists.
 */
package net.evnotec.inputmethod.traversal

class GranularityTraversal {

    fun traverseAtGranularity(text: CharSequence?, granularity: Int, offset: Int, forward: Boolean): IntArray? {
        if (text == null || text.isEmpty()) return null
        val iterator = GranularityIterator.getIteratorForGranularity(text, granularity)
        if (iterator == null) {
            return null
        }
        return if (forward) {
            iterator.following(offset)
        } else {
            iterator.preceding(offset)
        }
    }

}
