/*
 * Logs every 4xx or 5xx response to Timber with method, path, code and status message, then
 * returns the response unchanged.
 */
package io.parking.core.data.api

import okhttp3.Response
import okhttp3.Interceptor

import timber.log.Timber

class AddErrorLoggingInterceptor : Interceptor {
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val response = chain.proceed(request)
    if (response.code in 400..599) {
      val errorMessage = "MESSAGE: " + request.method + "  " + request
          .url
          .encodedPath + "\n " + "Response code: " + response.code + "\n " + response.message
      // Digits are stripped so /users/42/cars becomes /users//cars, grouping errors by route. The
      // stack trace is replaced by one synthetic frame of path and method plus code.
      val exception = Exception(Regex("[0-9]").replace(request.url.encodedPath, ""))
      exception.stackTrace = arrayOf(StackTraceElement(exception.message, request.method + " " + response.code, "", 0))
      Timber.e(exception, errorMessage)
    }
    return response
  }
}
