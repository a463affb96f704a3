/*
 * Requests an initial phone token for the code screen and reduces each response Resource to a
 * nullable "code sent" flag. Along the way it posts loading state and, on failure, a SERVER error
 * into the LiveData fields the fragment observes. It matches the login view model's flow, but
 * every error code maps to the single SERVER type.
 */
package app.auth

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.crash.CrashReporter
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.auth.AuthClient
import io.parking.core.data.auth.AuthService
import javax.inject.Inject

@SuppressLint("NullSafeMutableLiveData")
class ReceiveCodeViewModel @Inject constructor(
    private val authClient: AuthClient,
    private val crashReporter: CrashReporter
) : ViewModel() {

    val loadingLiveData = MutableLiveData<Boolean>().apply { postValue(false) }
    val errorLiveData = MutableLiveData<ErrorType?>()

    private fun logError(message: String) {
        crashReporter.log(message)
    }

    fun clearError() {
        errorLiveData.postValue(null)
    }

    /**
     * clearError posts null first, so an error from an earlier request is cleared. The number is
     * then sent with a "+" prefix.
     */
    fun requestCode(phone: String): LiveData<Boolean?> {
        clearError()
        logError(phone)
        return Transformations.map(
            authClient.requestInitialToken(AuthService.Method.PHONE, "+$phone")
        ) {
            toCodeSent(it)
        }
    }

    /**
     * Returns true only on SUCCESS. LOADING, null, and an ERROR carrying an error give false,
     * while an ERROR with a null error gives null and posts no error.
     */
    private fun toCodeSent(
        resource: Resource<AuthService.TokenResult>?
    ): Boolean? {
        var codeSent: Boolean? = null
        when (resource?.status) {
            Status.LOADING -> {
                loadingLiveData.postValue(true)
                codeSent = false
            }
            Status.SUCCESS -> {
                loadingLiveData.postValue(false)
                codeSent = true
            }
            Status.ERROR -> {
                loadingLiveData.postValue(false)
                resource.error?.let {
                    errorLiveData.postValue(ErrorType.SERVER)
                    codeSent = false
                }
            }
            null -> {
                loadingLiveData.postValue(false)
                codeSent = false
            }
        }
        return codeSent
    }

    enum class ErrorType {
        SERVER
    }
}
