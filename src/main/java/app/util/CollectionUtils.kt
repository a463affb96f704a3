package app.util

import java.util.Collections

/**
 * A copy of this list that can't be changed.
 */
fun <T> List<T>.toImmutableList(): List<T> = Collections.unmodifiableList(toList())
