package io.parking.core.data.user

import com.google.gson.annotations.SerializedName

/**
 * The parking API's users.
 */
interface UserService {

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
}
