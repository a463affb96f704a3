/*
 * Lazily yields only the elements of the wrapped sequence that pass the predicate, reading ahead
 * at most one element. nextState is -1 when nothing has been computed yet, 1 when nextItem holds a
 * match, and 0 when the source is exhausted. calcNext runs only from state -1, so repeated hasNext
 * calls skip nothing.
 */
package app.sequence

import java.util.NoSuchElementException

class FilteringSequence<T>(private val sequence: Sequence<T>, private val predicate: (T) -> Boolean) : Sequence<T> {

    override fun iterator(): Iterator<T> = object : Iterator<T> {
        val iterator = sequence.iterator()
        var nextItem: T? = null
        var nextState: Int = -1

        private fun calcNext() {
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (predicate(item)) {
                    nextItem = item
                    nextState = 1
                    return
                }
            }
            nextState = 0
        }

        override fun next(): T {
            if (nextState == -1)
                calcNext()

            if (nextState == 0)
                throw NoSuchElementException()
            // The unchecked cast lets T be nullable. A null element that matches is still
            // returned, because nextState rather than nextItem marks presence.
            val result = nextItem as T

            // Clean next to avoid keeping reference on yielded instance
            nextItem = null
            nextState = -1
            return result
        }

        override fun hasNext(): Boolean {
            if (nextState == -1)
                calcNext()
            return nextState == 1
        }
    }
}
