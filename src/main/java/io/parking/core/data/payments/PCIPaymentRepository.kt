/*
 * Exchanges a Google Pay token for a PCI payment token. Any exception becomes an error Resource
 * whose code is the HTTP status, or 500 otherwise.
 */
package io.parking.core.data.payments

import io.parking.core.data.Resource
import retrofit2.HttpException

class PCIPaymentRepository(private val service: PCIPaymentService) {

  suspend fun getPCITokenAsync(gPayToken: String): Resource<PCIPaymentService.PaymentToken> = try {
    Resource.success(service.getPaymentToken(PCIPaymentService.GooglePayBody(gPayToken)))
  } catch (e: Exception) {
    Resource.error(e.message, null, Resource.Error((e as? HttpException)?.code() ?: 500))
  }
}
