package io.parking.core.data.api

import okhttp3.Request
import okhttp3.Response
import okhttp3.Interceptor

import io.parking.core.data.auth.BlockingTokenRefresher
import io.parking.core.data.auth.Token
import io.parking.core.data.auth.TokenRepository

import io.reactivex.Maybe

import timber.log.Timber

class AddAuthorizationHeaderInterceptor(private val tokenRepository: TokenRepository, private val tokenRefresher: BlockingTokenRefresher) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    var request: Request = chain.request()

    // This interceptor sends the id token, not the access token.
    var idToken: Token? = tokenRepository.load("id_token")
        .onErrorResumeNext(Maybe.empty())
        .blockingGet()

    if (idToken != null && idToken.isExpired()) {
      // An expired token is refreshed and then read again so the header carries the new value. A
      // failed refresh keeps the old token: the server's 401 then takes the sign-out path.
      runCatching { tokenRefresher.refresh(null, null) }
      idToken = tokenRepository.load("id_token")
          .onErrorResumeNext(Maybe.empty())
          .blockingGet()
    }

    // If no token is present, even after a refresh, the request is sent without the header.
    if (idToken != null) {
      Timber.d(AddAuthorizationHeaderInterceptor::class.java.simpleName + ": adding bearer token")
      request = attachAuthorizationHeader(request, idToken.value).build()
    }

    return chain.proceed(request)
  }
}
