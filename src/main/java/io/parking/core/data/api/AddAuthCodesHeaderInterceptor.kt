package io.parking.core.data.api

import bk.c0_2
import bk.e0_2
import bk.x_2

import io.parking.core.data.auth.Token
import io.parking.core.data.auth.TokenRepository

import mf.j_2

import xk.a_2

class AddAuthCodesHeaderInterceptor(private val tokenRepository: TokenRepository) : x_2 {

  override fun intercept(chain: x_2.a_2): e0_2? {
    var request: c0_2 = chain.h()

    // The stored access token, not the id token, is read and must be available before the request
    // continues.
    val authToken: Token? =
      tokenRepository.load("access_token")
          .f(j_2.d())
          .b() as Token?

    if (authToken != null) {
      a_2.a(AddAuthCodesHeaderInterceptor::class.java.simpleName + ": adding bearer token")
      request = attachAuthorizationHeader(request, authToken.value).b()
    }

    // Without a stored token, the request is sent unchanged.
    return chain.b(request)
  }
}
