/*
 * Assembles Google Pay JSON requests, API version 2, for card payments that go through a payment
 * gateway. Callers set networks, price, country and currency with the setters, then call
 * buildRequest. The ready-to-pay request carries only the card method. The payment-data request
 * adds tokenization, transaction, merchant and shipping data. Both requests share baseRequest and
 * cardPaymentMethod, so a change to either affects both. createPaymentsClient stands apart and
 * returns a production-environment client for an Activity.
 */
package wallet

import android.app.Activity
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

class PaymentRequestBuilder {

    companion object {
        /**
         * Both authentication methods are offered in every card method, whichever request type is
         * built.
         */
        private val allowedAuthMethods = JSONArray(listOf("PAN_ONLY", "CRYPTOGRAM_3DS"))

        private val baseRequest = mapOf(
            "apiVersion" to 2,
            "apiVersionMinor" to 0,
        )

        /**
         * Upper-cased with Locale.ROOT so the result doesn't depend on the device locale, e.g.
         * "visa" becomes "VISA"; these serve as the default networks.
         */
        private val normalizedCardNetworks = listOf(
            "amex",
            "discover",
            "mastercard",
            "visa",
        ).map { it.uppercase(Locale.ROOT) }

        fun createPaymentsClient(activity: Activity): PaymentsClient {
            // Environment 1 is production, 3 is test
            val walletOptions =
                Wallet.WalletOptions.Builder()
                    .setEnvironment(1)
                    .build()

            return Wallet.getPaymentsClient(activity, walletOptions)
        }
    }

    private var gatewayName = "passportinc"

    private var gatewayMerchantId = "GATEWAY_MERCHANT_ID"

    private var allowedCardNetworks: List<String> = normalizedCardNetworks

    private var totalPrice: String? = null

    private var countryCode: String? = null

    private var currencyCode: String? = null

    private var merchantName: String = "Example Merchant"

    private fun cardPaymentMethod() = mapOf(
        "type" to "CARD",
        "parameters" to JSONObject(
            mapOf(
                "allowedAuthMethods" to allowedAuthMethods,
                "allowedCardNetworks" to JSONArray(allowedCardNetworks),
                "billingAddressRequired" to true,
                "billingAddressParameters" to JSONObject(
                    mapOf("format" to "FULL")
                )
            )
        )
    )

    /**
     * Only the payment-data request is tokenized; the map sum adds the tokenizationSpecification
     * key next to the card method's type and parameters.
     */
    private fun tokenizedCardPaymentMethod(): JSONObject = JSONObject(
        cardPaymentMethod() + mapOf("tokenizationSpecification" to tokenizationSpecification())
    )

    private fun tokenizationSpecification(): JSONObject = JSONObject(
        mapOf(
            "type" to "PAYMENT_GATEWAY",
            "parameters" to JSONObject(
                mapOf(
                    "gateway" to gatewayName,
                    "gatewayMerchantId" to gatewayMerchantId
                )
            )
        )
    )

    private fun paymentDataRequest(): JSONObject {
        // The map plus adds these keys to apiVersion and apiVersionMinor; if a key clashed, the
        // right-hand value would win.
        val paymentDataRequest = baseRequest + mapOf(
            "allowedPaymentMethods" to JSONArray().put(tokenizedCardPaymentMethod()),
            "transactionInfo" to transactionInfo(),
            "merchantInfo" to JSONObject(
                mapOf("merchantName" to merchantName)
            ),
            "shippingAddressParameters" to JSONObject(
                mapOf(
                    "phoneNumberRequired" to false,
                    "allowedCountryCodes" to JSONArray(listOf("US", "GB")),
                )
            ),
            "shippingAddressRequired" to false,
        )

        return JSONObject(paymentDataRequest)
    }

    /**
     * Values come straight from the setters; buildRequest checks them for null before this is
     * reached.
     */
    private fun transactionInfo(): JSONObject {
        return JSONObject(
            mapOf(
                "totalPrice" to totalPrice,
                "totalPriceStatus" to "FINAL",
                "countryCode" to countryCode,
                "currencyCode" to currencyCode
            )
        )
    }

    private fun readyToPayRequest(): JSONObject = JSONObject(
        baseRequest + mapOf(
            "allowedPaymentMethods" to JSONArray().put(
                JSONObject(cardPaymentMethod())
            )
        )
    )

    fun buildRequest(type: RequestType): JSONObject? {
        // An empty network list yields null for both request types, before the type is even looked
        // at.
        if (allowedCardNetworks.isEmpty()) return null

        return when (type) {
            RequestType.ReadyToPay -> readyToPayRequest()

            RequestType.PaymentData -> {
                // All three transaction fields must be set, e.g. price "10.00" and currency "USD"
                // with no country code gives null.
                if (
                    totalPrice != null &&
                    countryCode != null &&
                    currencyCode != null
                ) {
                    paymentDataRequest()
                } else {
                    null
                }
            }
        }
    }

    /**
     * Replaces the defaults as a whole; an empty list makes buildRequest return null.
     */
    fun setAllowedCardNetworks(value: List<String>) {
        allowedCardNetworks = value
    }

    fun setCountryCode(value: String?) {
        countryCode = value
    }

    fun setCurrencyCode(value: String?) {
        currencyCode = value
    }

    fun setTotalPrice(value: String?) {
        totalPrice = value
    }
}
