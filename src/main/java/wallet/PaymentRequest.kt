/*
 * Configures a new PaymentRequestBuilder through init, then returns its request JSON, or null.
 */
package wallet

import org.json.JSONObject

fun buildPaymentRequest(
    requestType: RequestType,
    init: PaymentRequestBuilder.() -> Unit,
): JSONObject? {
    val builder = PaymentRequestBuilder()
    init(builder)
    return builder.buildRequest(requestType)
}
