package io.parking.core.data.auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import io.parking.core.data.AppExecutors
import io.parking.core.data.Resource
import io.parking.core.data.Status

/**
 * Starts a sign-in by code: gets the client token the auth-code calls carry, then has the server
 * send a code to a phone (by SMS, or by a call for VOICE) or to an email.
 */
class AuthClient(
  private val appExecutors: AppExecutors,
  private val tokenClient: TokenClient,
  private val authService: AuthService
) {

  fun requestInitialToken(method: AuthService.Method, phoneOrEmail: String): LiveData<Resource<AuthService.TokenResult>> {
    val result = MediatorLiveData<Resource<AuthService.TokenResult>>()
    result.value = Resource.loading(null)
    val body = if (method == AuthService.Method.EMAIL) AuthService.RequestBody(email = phoneOrEmail)
    else AuthService.RequestBody(phone = phoneOrEmail, useVoice = method == AuthService.Method.VOICE)
    appExecutors.networkIO().execute {
      val token = tokenClient.requestInitial().blockingFirst()
      appExecutors.mainThread().execute {
        if (token.status != Status.SUCCESS) {
          // The token call's failure has no status code; like a failed call it counts as 500.
          result.value = Resource.error(token.message, null, Resource.Error(500))
          return@execute
        }
        val call = authService.request(body)
        result.addSource(call) { response ->
          result.removeSource(call)
          result.value = if (response.isSuccessful) Resource.success(AuthService.TokenResult)
          else Resource.error(response.errorMessage, null, Resource.Error(response.code))
        }
      }
    }
    return result
  }
}
