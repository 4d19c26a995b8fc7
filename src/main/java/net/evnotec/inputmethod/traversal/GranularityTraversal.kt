package net.evnotec.inputmethod.traversal

class GranularityTraversal {

    fun traverseAtGranularity(charArray: CharSequence?, granularity: Int, offset: Int, forward: Boolean): IntArray? {
        if (charArray == null || charArray.isEmpty()) return null
        val iterator = GranularityIterator.getIteratorForGranularity(charArray, granularity)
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
