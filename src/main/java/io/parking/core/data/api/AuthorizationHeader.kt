package io.parking.core.data.api

import okhttp3.Request

/**
 * Returns the builder, so callers must call build() to get the request; the value has the form "Bearer
 * <token>".
 */
fun attachAuthorizationHeader(request: Request, accessToken: String): Request.Builder {
  return request
      .newBuilder()
      .addHeader("Authorization", "Bearer $accessToken")
}
