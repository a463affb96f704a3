package io.parking.core.data.payments

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The PCI vault's exchange of a Google Pay token for a payment token the parking API takes.
 */
interface PCIPaymentService {

  @POST("/v1/payments/googlepay")
  suspend fun getPaymentToken(@Body body: GooglePayBody): PaymentToken

  data class GooglePayBody(val token: String)

  data class PaymentToken(val token: String)
}
