/*
 * OkHttp interceptor that blocks while it reads the stored "access_token". When a token is found,
 * it sends the request on with a Bearer Authorization header; otherwise the request goes out
 * unchanged.
 */
package io.parking.core.data.api

import okhttp3.Request
import okhttp3.Response
import okhttp3.Interceptor

import io.parking.core.data.auth.Token
import io.parking.core.data.auth.TokenRepository

import io.reactivex.Maybe

import timber.log.Timber

class AddAuthCodesHeaderInterceptor(private val tokenRepository: TokenRepository) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    var request: Request = chain.request()

    // A load error becomes an empty Maybe, so blockingGet returns null and the request proceeds
    // without a header instead of failing.
    val authToken: Token? =
      tokenRepository.load("access_token")
          .onErrorResumeNext(Maybe.empty())
          .blockingGet()

    if (authToken != null) {
      Timber.d(AddAuthCodesHeaderInterceptor::class.java.simpleName + ": adding bearer token")
      request = attachAuthorizationHeader(request, authToken.value).build()
    }

    return chain.proceed(request)
  }
}
