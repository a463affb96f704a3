/*
 * Wraps a value that consume hands out only once, returning null afterwards, while peekContent
 * always reads it; equality and hash follow the content.
 */
package app.util

open class Event<out T>(
    private val content: T? = null
) {
  private var consumed = false

  fun consume(): T? =
    if (consumed) null else content.also {
      consumed = true
    }

  fun peekContent(): T? = content

  override fun equals(other: Any?): Boolean {
    return if (other is Event<*>) {
      other.peekContent()?.equals(peekContent()) ?: false
    } else super.equals(other)
  }

  override fun hashCode(): Int {
    return content.hashCode()
  }
}
