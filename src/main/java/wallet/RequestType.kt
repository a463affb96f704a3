/*
 * Chooses whether buildRequest makes the readiness request or the payment-data request.
 */
package wallet

enum class RequestType {
    ReadyToPay,
    PaymentData
}
