/*
 * Declares the Retrofit HTTP endpoints for code-based sign-in and PIN handling, together with the
 * Gson request and response bodies they carry. Code requests and confirmations come back as
 * LiveData of ApiResponse, while user creation, PIN verification, document listing and PIN reset
 * use RxJava Single or Completable.
 */
package io.parking.core.data.auth

import androidx.lifecycle.LiveData
import com.google.gson.annotations.SerializedName
import io.parking.core.data.api.ApiResponse
import io.parking.core.data.termsconditions.TermsAndConditions
import io.parking.core.data.user.UserService
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface AuthService {

  /**
   * Only success or failure matters for this call, so the wrapped body type is Void.
   */
  @POST("/v1/parking/authcodes/request")
  fun request(@Body twoFaCodeRequestBody: RequestBody): LiveData<ApiResponse<Void>>

  @POST("/v1/parking/authcodes/confirm")
  fun confirm(@Body twoFaCodeConfirmBody: ConfirmationBody): LiveData<ApiResponse<ConfirmationResponse>>

  @POST("/v1/parking/users")
  fun createUser(
    @Body createUserBody: UserService.CreateUserBody
  ): Single<UserService.CreateUserResponse>

  @POST("/v1/parking/authcodes/verify")
  fun verify(@Body pinVerifyBody: VerifyPinBody): Single<VerificationResponse>

  @GET("/v1/parking/documents")
  fun getDocumentsAsync(): Single<List<TermsAndConditions>>

  @POST("/v1/parking/users/reset")
  fun resetPin(@Body resetBody: ResetPinBody): Completable

  /**
   * A code was sent.
   */
  object TokenResult

  enum class Method {
    EMAIL,
    PHONE,
    VOICE
  }

  /**
   * Phone and email both default to null, so callers set whichever contact the code goes to;
   * useVoice is sent as use_voice.
   */
  data class RequestBody(
    val phone: String? = null,
    val email: String? = null,
    @SerializedName("use_voice") val useVoice: Boolean = false
  )

  data class ConfirmationBody(
    val phone: String? = null,
    val email: String? = null,
    val code: String
  )

  /**
   * The tempPassword field travels under the JSON name token, the same name ResetPinBody uses.
   */
  data class VerifyPinBody(
    val phone: String? = null,
    val email: String? = null,
    @SerializedName("token") val tempPassword: String? = null,
    val pin: String
  )

  data class ResetPinBody(
    val pin: String,
    @SerializedName("token") val tempPassword: String
  )

  data class ConfirmationResponse(
    @SerializedName("user_exists") val userExists: Boolean,
    val token: String? = null
  )

  data class VerificationResponse(@SerializedName("user_id") val userId: Long, val password: String)
}
