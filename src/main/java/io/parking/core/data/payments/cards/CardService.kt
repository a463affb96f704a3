/*
 * Retrofit interface for the card endpoints under /v1/parking/cards: list, fetch by id, delete and
 * update. Each call returns LiveData of ApiResponse, which CardRepository wraps in its resources.
 */
package io.parking.core.data.payments.cards

import androidx.lifecycle.LiveData
import com.google.gson.annotations.SerializedName
import io.parking.core.data.api.ApiResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface CardService {
    /**
     * Update body. The card id is sent both in the path and as id in the body, and every other
     * field may be null.
     */
    data class UpdateCard(@SerializedName("id") val cardId: Long,
                          @SerializedName("month") val month: Int?,
                          @SerializedName("year") val year: Int?,
                          @SerializedName("cvv_code") val cvv: Int?,
                          @SerializedName("postal_code") val postalCode: String?,
                          @SerializedName("nickname") val nickname: String?
    )

    @GET("/v1/parking/cards/")
    fun getCards(): LiveData<ApiResponse<List<Card>>>

    @GET("/v1/parking/cards/{id}")
    fun getCardById(@Path("id") cardId: Long): LiveData<ApiResponse<Card>>

    /**
     * Delete also returns a Card, but the repository only uses a success to drop the local row.
     */
    @DELETE("/v1/parking/cards/{id}")
    fun delete(@Path("id") cardId: Long): LiveData<ApiResponse<Card>>

    @PUT("/v1/parking/cards/{id}")
    fun updateCard(@Path("id") cardId: Long, @Body updateCard: UpdateCard): LiveData<ApiResponse<Card>>
}
