/*
 * Declares the wallet REST endpoints as a Retrofit interface, with each call returning LiveData of
 * ApiResponse, plus the JSON bodies used for creating and updating a wallet. WalletRepository
 * calls these and wraps them in resources.
 */
package io.parking.core.data.wallet

import androidx.lifecycle.LiveData
import com.google.gson.annotations.SerializedName
import io.parking.core.data.api.ApiResponse
import io.parking.core.data.session.SessionService
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface WalletService {
    /**
     * The leading slash makes each path replace any path on the base URL, so only its host and
     * scheme are kept.
     */
    @GET("/v1/parking/wallets")
    fun getAll(): LiveData<ApiResponse<List<Wallet>>>

    @GET("/v1/parking/wallets/offers")
    fun getOffers(): LiveData<ApiResponse<List<Offer>>>

    /**
     * The id is substituted into {id}, so getTransactions(5) requests
     * /v1/parking/wallets/5/transactions.
     */
    @GET("/v1/parking/wallets/{id}/transactions")
    fun getTransactions(@Path("id") id : Long): LiveData<ApiResponse<List<Wallet.Transaction>>>

    @GET("/v1/parking/wallets/{id}")
    fun get(@Path("id") id : Long): LiveData<ApiResponse<Wallet>>

    @POST("/v1/parking/wallets")
    fun createWallet(@Body create : CreateWalletBody): LiveData<ApiResponse<Wallet>>

    @PUT("/v1/parking/wallets/{id}")
    fun updateWallet(@Path("id") id : Long, @Body update : UpdateWalletBody): LiveData<ApiResponse<Wallet>>

    /**
     * SerializedName sets the snake_case JSON keys, so offerId is sent as offer_id.
     */
    data class CreateWalletBody(@SerializedName("offer_id") val offerId : Long,
                                @SerializedName("payment")  val payment: SessionService.SessionPayment?,
                                @SerializedName("initial_amount") val initialAmount: Float,
                                @SerializedName("recharge_amount") val rechargeAmount: Float)

    /**
     * payment and rechargeAmount may be null, while autoRecharge is always sent.
     */
    data class UpdateWalletBody(
            @SerializedName("payment")  val payment: SessionService.SessionPayment?,
            @SerializedName("auto_recharge") var autoRecharge: Boolean,
            @SerializedName("recharge_amount") var rechargeAmount: Float?)

}
