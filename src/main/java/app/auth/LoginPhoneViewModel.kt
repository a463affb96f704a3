/*
 * Drives the phone-login screen. It reads and writes the stored phone number and ISO code, exposes
 * operator login settings, and turns an initial-token request into a nullable "code sent" stream.
 * requestCode passes each Resource from AuthClient through toCodeSent. As a side effect,
 * toCodeSent pushes loading and error state into the two public LiveData fields, which the screen
 * observes separately. Reading userPhone first migrates any number left in the legacy settings,
 * then returns the current one.
 */
package app.auth

import android.annotation.SuppressLint
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import app.crash.CrashReporter
import app.preferences.GetStartedType
import app.preferences.Preferences
import app.settings.LegacyUserSettings
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.auth.AuthClient
import io.parking.core.data.auth.AuthService
import io.parking.core.data.usersettings.UserSettingsProvider
import javax.inject.Inject

@SuppressLint("NullSafeMutableLiveData")
class LoginPhoneViewModel @Inject constructor(
    private val authClient: AuthClient,
    private val legacyUserSettings: LegacyUserSettings,
    private val userSettings: UserSettingsProvider,
    private val operatorPreferences: Preferences,
    private val crashReporter: CrashReporter
) : ViewModel() {

    /**
     * Because the false is posted rather than set, the field has no value until the main thread
     * delivers it; after that, only toCodeSent changes it.
     */
    val loadingLiveData = MutableLiveData<Boolean>().apply { postValue(false) }
    val errorLiveData = MutableLiveData<ErrorType?>()

    /**
     * The getter has a side effect: a read that finds a legacy number copies it into userSettings
     * and blanks the legacy entry, so later reads find it empty and skip the copy.
     */
    var userPhone: String
        get() {
            val savedPhone = legacyPhone
            // Moves a phone number still kept in the legacy settings over to the user settings
            if (savedPhone.isNotEmpty()) {
                userSettings.userPhone = savedPhone
                legacyUserSettings.putString("PHONE_NUMBER", "")
            }
            return userSettings.userPhone
        }
        set(phone) {
            userSettings.userPhone = phone
        }

    var userIso: String
        get() = userSettings.userIso
        set(iso) {
            userSettings.userIso = iso
        }

    val operatorLoginValue: String
        get() = operatorPreferences.operatorLogin

    val isOperatorBoth: Boolean
        get() = operatorPreferences.startedType == GetStartedType.BOTH

    private val legacyPhone: String
        get() = legacyUserSettings.getString("PHONE_NUMBER", "")

    private fun logError(message: String) {
        crashReporter.log(message)
    }

    fun clearError() {
        errorLiveData.postValue(null)
    }

    /**
     * Posts a null error before the request starts. A "+" is prefixed, so "15551234567" is sent as
     * "+15551234567". The mapped LiveData only subscribes to its source while it has an active
     * observer.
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
     * Returns true only on SUCCESS. LOADING, a null resource, and an ERROR with an error object
     * all yield false, while an ERROR whose error is null leaves the result null and posts no
     * error type. Each branch also posts the loading flag, which is true only for LOADING.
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
                    // Codes 400 and 404 become INPUT, and any other code, such as 500, becomes
                    // SERVER.
                    if (it.code == 400 || it.code == 404){
                        errorLiveData.postValue(ErrorType.INPUT)
                    } else {
                        errorLiveData.postValue(ErrorType.SERVER)
                    }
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
        INPUT, SERVER
    }
}
