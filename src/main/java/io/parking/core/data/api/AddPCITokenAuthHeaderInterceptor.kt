package io.parking.core.data.api

import bk.c0_2
import bk.e0_2
import bk.x_2

import io.parking.core.data.auth.PCITokenRepository

import kotlinx.coroutines.runBlocking

import xk.a_2

class AddPCITokenAuthHeaderInterceptor(private val tokenRepository: PCITokenRepository) : x_2 {

  override fun intercept(chain: x_2.a_2): e0_2? {
    var request: c0_2 = chain.h()

    // Blocks the calling thread on the load; any failure becomes null, and the request is then
    // sent with no header.
    val pciToken = runCatching { runBlocking { tokenRepository.load("pci_access_token") } }.getOrNull()

    if (pciToken != null) {
      a_2.a(AddPCITokenAuthHeaderInterceptor::class.java.simpleName + ": adding bearer token")
      request = attachAuthorizationHeader(request, pciToken.token).b()
    }

    return chain.b(request)
  }
}
