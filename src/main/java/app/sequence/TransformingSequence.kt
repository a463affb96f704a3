package app.sequence

public class TransformingSequence<T, R> : Sequence<R> {
    private val source: Sequence<T>
    private val transformer: (T) -> R

    constructor(sequence: Sequence<T>, transformer: Function1<T, R>) : super() {
        this.source = sequence
        this.transformer = transformer
    }

    override fun iterator(): Iterator<R> {
        return object : Iterator<R> {
            /**
             * Each iterator() call opens a fresh source iterator, so iterations do not share
             * state.
             */
            val iterator = source.iterator()

            override fun next(): R {
                return transformer(iterator.next())
            }

            override fun hasNext(): Boolean {
                return iterator.hasNext()
            }
        }
    }

    /**
     * Hands over the untransformed source plus transformer, not this sequence itself.
     */
    fun <E> flatMap(iterator: Function1<R, Iterator<E>>): Sequence<E> {
        return FlatteningSequence(source, transformer, iterator)
    }
}
