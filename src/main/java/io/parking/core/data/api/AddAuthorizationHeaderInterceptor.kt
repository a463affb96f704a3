package io.parking.core.data.api

import bk.c0_2
import bk.e0_2
import bk.x_2

import io.parking.core.data.auth.BlockingTokenRefresher
import io.parking.core.data.auth.Token
import io.parking.core.data.auth.TokenRepository

import mf.j_2

import xk.a_2

class AddAuthorizationHeaderInterceptor(private val tokenRepository: TokenRepository, private val tokenRefresher: BlockingTokenRefresher) : x_2 {

  override fun intercept(chain: x_2.a_2): e0_2? {
    var request: c0_2 = chain.h()

    // This interceptor sends the id token, not the access token.
    var idToken = tokenRepository.load("id_token")
        .f(j_2.d())
        .b() as Token?

    if (idToken != null && idToken.isExpired) {
      // An expired token is refreshed and then read again so the header carries the new value.
      tokenRefresher.refresh(null, null)
      idToken = tokenRepository.load("id_token")
          .f(j_2.d())
          .b() as Token?
    }

    // If no token is present, even after a refresh, the request is sent without the header.
    if (idToken != null) {
      a_2.a(AddAuthorizationHeaderInterceptor::class.java.simpleName + ": adding bearer token")
      request = attachAuthorizationHeader(request, idToken.value).b()
    }

    return chain.b(request)
  }
}
