package io.parking.core.data.user

import androidx.lifecycle.LiveData
import com.google.gson.annotations.SerializedName
import io.parking.core.data.api.ApiResponse
import io.parking.core.data.auth.PCIToken
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * The parking API's users.
 */
interface UserService {

  @GET("/v1/parking/users/me")
  fun getUser(): LiveData<ApiResponse<User>>

  @PUT("/v1/parking/users/me")
  fun update(@Body updates: UserUpdates): LiveData<ApiResponse<UserUpdates>>

  @DELETE("/v1/parking/users/me/paypal")
  fun deletePayPal(): LiveData<ApiResponse<Unit>>

  /**
   * The token the PCI vault takes from this user.
   */
  @POST("/v1/parking/users/me/pci_token")
  suspend fun getPCIToken(): PCIToken

  /**
   * A new user, from the phone or email whose code was confirmed, and the PIN they chose.
   */
  data class CreateUserBody(
    val phone: String? = null,
    val email: String? = null,
    @SerializedName("token") val tempPassword: String? = null,
    val pin: String
  )

  data class CreateUserResponse(@SerializedName("user_id") val userId: Long, val password: String)

  /**
   * Only the given values change; Gson leaves the null ones out.
   */
  data class UserUpdates(
    val email: String? = null,
    val phone: String? = null,
    @SerializedName("settings") val userSettings: UserSettings? = null
  )
}
