/*
 * Holds a value together with a status, an optional message and an optional error code. The
 * companion's success, error and loading builders set the matching Status. Equality and hashing
 * compare only status, message and data. Two errors that differ only in their Error code therefore
 * compare equal.
 */
package io.parking.core.data

/**
 * A generic class that holds a value with its loading status.
 */
class Resource<T>(
  val status: Status,
  val data: T? = null,
  val message: String? = null,
  val error: Error? = null) {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as Resource<*>

    if (status != other.status) return false
    if (message != other.message) return false
    if (data != other.data) return false

    return true
  }

  override fun hashCode(): Int {
    var result = status.hashCode()
    result = 31 * result + (message?.hashCode() ?: 0)
    result = 31 * result + (data?.hashCode() ?: 0)
    return result
  }

  override fun toString(): String {
    // Prints data under the label body.
    return "Resource{" +
        "status=" + status +
        ", message='" + message + '\'' +
        ", body=" + data +
        '}'
  }

  companion object {

    fun <T> success(data: T?): Resource<T> {
      return Resource(Status.SUCCESS, data)
    }

    fun <T> error(msg: String?, data: T?, error: Error?): Resource<T> {
      return Resource(Status.ERROR, data, msg, error)
    }

    fun <T> loading(data: T?): Resource<T> {
      return Resource(Status.LOADING, data)
    }
  }

  class Error(val code: Int)
}
