package app.user.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import io.parking.core.data.Status
import io.parking.core.data.user.UserRepository
import io.parking.core.data.user.isEnabled
import io.parking.core.data.usersettings.UserSettingsProvider
import javax.inject.Inject

/**
 * Loads the user's SMS settings from the server, with the phone and country kept on the device.
 */
class SmsPreferencesLoader @Inject constructor(
    private val userRepository: UserRepository,
    private val userSettings: UserSettingsProvider
) {

    private val state = MediatorLiveData<SmsLoaderState>()

    fun getState(): LiveData<SmsLoaderState> = state

    /** Loads the settings as they are at [timestamp]; each new one loads them again. */
    fun setTimestamp(timestamp: Long) {
        val user = userRepository.load(forceRemote = true)
        state.addSource(user) { resource ->
            if (resource.status == Status.LOADING) return@addSource
            state.removeSource(user)
            val data = resource.data
            state.value = if (resource.status == Status.SUCCESS && data != null) {
                SmsSettings(
                    data.userType,
                    data.userSettings?.smsReceiptPrefs?.isEnabled() ?: false,
                    data.userSettings?.smsReminderPrefs?.isEnabled() ?: false,
                    userSettings.userIso,
                    userSettings.userPhone
                )
            } else {
                SmsLoaderNetworkError
            }
        }
    }
}
