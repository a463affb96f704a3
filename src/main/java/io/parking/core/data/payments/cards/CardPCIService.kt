/*
 * Retrofit endpoint that posts a new card's full number and details to the server and returns the
 * stored Card as LiveData. CardRepository.addNew calls it.
 */
package io.parking.core.data.payments.cards

import androidx.lifecycle.LiveData
import com.google.gson.annotations.SerializedName
import io.parking.core.data.api.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface CardPCIService {
    /**
     * Request body sent as number, month, year, cvv_code, postal_code and nickname. cvv, postal
     * code and nickname may be null.
     */
    data class AddCard(@SerializedName("number")
                       val cardNumber: String,
                       @SerializedName("month")
                       val month: Int,
                       @SerializedName("year")
                       val year: Int,
                       @SerializedName("cvv_code")
                       val cvv: Int?,
                       @SerializedName("postal_code")
                       val postalCode: String?,
                       @SerializedName("nickname")
                       val nickname: String?)


    /**
     * The region argument fills the last path segment of the URL.
     */
    @POST("/v1/cards/{region}")
    fun addCard(@Path("region") region: String, @Body addCard: AddCard): LiveData<ApiResponse<Card>>
}
