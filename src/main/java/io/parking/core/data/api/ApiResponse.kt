/*
 * Turns either a Retrofit response or a thrown error into code, body, total count and error
 * message. A throwable maps to code 500 with its message. A non-2xx response parses its error body
 * through ErrorParser; if that is blank or fails, it falls back to the HTTP status message or a
 * fixed text.
 */
package io.parking.core.data.api

import retrofit2.Response

import timber.log.Timber

class ApiResponse<T> {
  val code: Int
  val body: T?
  val totalCount: Int?
  val errorMessage: String?

  constructor(error: Throwable) {
    code = 500
    body = null
    totalCount = null
    errorMessage = error.message
  }

  constructor(response: Response<T>, errorParser: ErrorParser) {
    code = response.code()
    // toInt throws on a non-numeric header value, so such a header fails the constructor.
    totalCount = response.headers().get("X-Total-Count")?.toInt()

    if (response.isSuccessful) {
      body = response.body()
      errorMessage = null
    } else {
      var error: String? = null
      response.errorBody()?.let {
        try {
          error = response.errorBody()?.string()?.let { value -> errorParser.getError(value) }
        } catch (ignored: Exception) {
          Timber.e(ignored, "Could not parse error")
        }
      }

      // A blank parsed error, for example "  ", counts as absent, so the status message is used
      // instead.
      error = error?.takeIf { it.trim { c -> c <= ' ' }.isNotEmpty() } ?: response.message() ?: "An error occurred"
      errorMessage = error
      body = null
    }
  }

  val isSuccessful: Boolean
    get() = code in 200..299

  /**
   * Both ranges are inclusive. The throwable constructor's code 500 counts as a server error.
   */
  val isServerError: Boolean
    get() = code in 500..600

  override fun toString(): String {
    return "ApiResponse(" + "code=" + code + ", totalCount=" + totalCount + ", body=" + body + ", errorMessage=" + errorMessage + ')'
  }
}
