/*
 * OkHttp interceptor that blocks on the suspend load of "pci_access_token". When a token comes
 * back, it adds that token as a Bearer Authorization header.
 */
package io.parking.core.data.api

import okhttp3.Request
import okhttp3.Response
import okhttp3.Interceptor

import io.parking.core.data.auth.PCITokenRepository

import kotlinx.coroutines.runBlocking

import timber.log.Timber

class AddPCITokenAuthHeaderInterceptor(private val tokenRepository: PCITokenRepository) : Interceptor {

  override fun intercept(chain: Interceptor.Chain): Response {
    var request: Request = chain.request()

    // runBlocking holds the OkHttp thread until the suspend load finishes. runCatching turns any
    // exception into null, so the request then proceeds without a header.
    val pciToken = runCatching { runBlocking { tokenRepository.load("pci_access_token") } }.getOrNull()

    if (pciToken != null) {
      Timber.d(AddPCITokenAuthHeaderInterceptor::class.java.simpleName + ": adding bearer token")
      request = attachAuthorizationHeader(request, pciToken.token).build()
    }

    return chain.proceed(request)
  }
}
