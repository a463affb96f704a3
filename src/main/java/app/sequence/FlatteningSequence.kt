package app.sequence

/**
 * Maps each source item with transformer and flattens the iterators that iterator makes of the
 * results, pulling from the source only when the current inner iterator is used up.
 */
class FlatteningSequence<T, R, E>(
    private val sequence: Sequence<T>,
    private val transformer: (T) -> R,
    private val iterator: (R) -> Iterator<E>
) : Sequence<E> {
    override fun iterator(): Iterator<E> = object : Iterator<E> {
        val source = sequence.iterator()
        var itemIterator: Iterator<E>? = null

        private fun ensureItemIterator(): Boolean {
            while (itemIterator?.hasNext() != true) {
                if (!source.hasNext()) return false
                itemIterator = iterator(transformer(source.next()))
            }
            return true
        }

        override fun next(): E {
            if (!ensureItemIterator()) throw NoSuchElementException()
            return itemIterator!!.next()
        }

        override fun hasNext(): Boolean = ensureItemIterator()
    }
}
