@file:JvmName("AddAuthorizationHeaderInterceptorKt")

package io.parking.core.data.api

import bk.c0_2

/**
 * Returns the builder, so callers must call b() to get the request; the value has the form "Bearer
 * <token>".
 */
fun attachAuthorizationHeader(request: c0_2, accessToken: String): c0_2.a_2 {
  return request
      .i()
      .a("Authorization", "Bearer $accessToken")
}
