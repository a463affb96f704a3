/*
 * Retrofit endpoints for parking sessions: start from a quote, extend, list, fetch, apply a
 * validation through a quote, stop, and send receipts. Each call returns LiveData<ApiResponse<…>>
 * for LiveDataCallAdapter. The request bodies name their JSON keys with SerializedName, so the
 * Kotlin property names can differ from the wire format.
 */
package io.parking.core.data.session

import androidx.lifecycle.LiveData
import com.google.gson.annotations.SerializedName
import io.parking.core.data.api.ApiResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface SessionService {

    /**
     * The two start overloads post to the same path and differ only in body type. This one pays
     * through SessionPayment, the other through a validation code.
     */
    @POST("/v1/parking/sessions")
    fun start(@Body body: StartRequestBody): LiveData<ApiResponse<Session>>

    @POST("/v1/parking/sessions")
    fun start(@Body body: ValidationStartRequestBody): LiveData<ApiResponse<Session>>

    /**
     * The session id is in the path, and the body names the quote priced for the extension, with
     * an optional payment.
     */
    @POST("/v1/parking/sessions/{id}/extensions")
    fun extend(@Path("id") sessionId: Long, @Body body: ExtensionRequestBody): LiveData<ApiResponse<Session>>

    @GET("/v1/parking/sessions")
    fun getAll(): LiveData<ApiResponse<List<Session>>>

    @GET("/v1/parking/sessions/{id}")
    fun getById(@Path("id") id: Long): LiveData<ApiResponse<Session>>

    /**
     * PUT with the id of a quote priced for this session; the answer is the updated session.
     */
    @PUT("/v1/parking/sessions/{id}")
    fun activeSessionValidation(@Path("id") sessionId: Long, @Body body: UpdateSessionBody): LiveData<ApiResponse<Session>>

    /**
     * The answer is a StopResponse, not a Session; its canceled flag tells which case applies.
     */
    @POST("/v1/parking/sessions/{id}/stop")
    fun stop(@Path("id") id: Long): LiveData<ApiResponse<StopResponse>>

    @POST("/v1/parking/sessions/{id}/receipts")
    fun sendReceipts(@Path("id") id: Long): LiveData<ApiResponse<Any>>

    data class SessionLocation(val longitude: Double, val latitude: Double)

    data class StartRequestBody(
        @SerializedName("quote_id") val quoteId: Long,
        val payment: SessionPayment?,
        val location: SessionLocation?
    )

    data class ValidationStartRequestBody(
        @SerializedName("quote_id") val quoteId: Long,
        val payment: ValidationSessionPayment,
        val location: SessionLocation?
    )

    data class ValidationSessionPayment(@SerializedName("validation_code") val validationCode: String)

    data class ExtensionRequestBody(
        @SerializedName("quote_id") val quoteId: Long,
        val payment: ExtensionPayment?
    )

    /**
     * A Google Pay token with its method, or a third-party source that reloads the paying wallet.
     */
    data class ExtensionPayment(
        val token: String? = null,
        val method: String? = null,
        @SerializedName("third_party_funding_source") val thirdPartyFundingSource: ThirdPartyFundingSource? = null
    )

    data class UpdateSessionBody(@SerializedName("quote_id") val quoteId: Long)

    /**
     * canceled: the session was called off and fully refunded; otherwise session holds it as
     * ended early, with its refund.
     */
    data class StopResponse(val canceled: Boolean?, val session: Session?)

    /**
     * offerType is required. The funding sources and nonce default to null, so callers set only
     * the ones their payment method uses.
     */
    data class SessionPayment(
        @SerializedName("offer_id") val offerId: Long?,
        @SerializedName("offer_type") val offerType: String,
        @SerializedName("funding_source") val fundingSource: WalletFundingSource? = null,
        @SerializedName("paypal_funding_source") val paypalFundingSource: PayPalFundingSource? = null,
        @SerializedName("third_party_funding_source") val thirdPartyFundingSource: ThirdPartyFundingSource? = null,
        val nonce: String? = null
    )

    data class WalletFundingSource(@SerializedName("card_id") val cardId: Long, @SerializedName("card_type") val cardType: String)

    /**
     * Has no fields, so it serializes as an empty object.
     */
    class PayPalFundingSource

    data class ThirdPartyFundingSource(val token: String?)
}
