/*
 * submit checks that an enabled SMS has a phone, sends the update through UserRepository, and
 * publishes the outcome on state as a SettingsState. On success it also stores the national number
 * in UserSettingsProvider.
 */
package app.user.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import io.parking.core.data.Status
import io.parking.core.data.user.SmsPreferences
import io.parking.core.data.user.UserRepository
import io.parking.core.data.user.UserService
import io.parking.core.data.user.UserSettings
import io.parking.core.data.user.UserType
import io.parking.core.data.usersettings.UserSettingsProvider
import javax.inject.Inject

/**
 * Saves the user's SMS settings, with the phone number they go to.
 */
class UserSettingsViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val userSettings: UserSettingsProvider
) : ViewModel() {

    /**
     * A MediatorLiveData so each update's LiveData can be added as a source and dropped once it
     * finishes.
     */
    private val state = MediatorLiveData<SettingsState>()

    fun getState(): LiveData<SettingsState> = state

    /**
     * An SMS turned on needs a phone number, unless the user signed up by phone; one is sent only
     * when given.
     */
    fun submit(userType: UserType?, newSettings: SmsNewSettings) {
        val anyEnabled = newSettings.smsReceiptsEnabled || newSettings.smsRemindersEnabled
        // Receipts on with an empty number for any user type other than PHONE, null included,
        // gives the error and nothing is sent.
        if (anyEnabled && newSettings.nationalNumber.isEmpty() && userType != UserType.PHONE) {
            state.value = UpdateErrorPhoneNoRequired
            return
        }
        // With an empty national number, phone is null and only the preferences are updated.
        val update = userRepository.update(UserService.UserUpdates(
            phone = newSettings.mobileNumberWithCode.takeIf { newSettings.nationalNumber.isNotEmpty() },
            userSettings = UserSettings(newSettings.smsReceiptsEnabled.toPreference(), newSettings.smsRemindersEnabled.toPreference())
        ))
        state.addSource(update) { resource ->
            when (resource.status) {
                Status.SUCCESS -> {
                    // Removed on a final status so later emissions from this update can't
                    // overwrite the result; LOADING is ignored.
                    state.removeSource(update)
                    // Stored even when empty, as entered.
                    userSettings.userPhone = newSettings.nationalNumber
                    // Both SMS kinds off gives UpdateDoNotDisplay rather than UpdateSuccess.
                    state.value = if (anyEnabled) UpdateSuccess else UpdateDoNotDisplay
                }
                Status.ERROR -> {
                    state.removeSource(update)
                    state.value = UpdateError
                }
                Status.LOADING -> {}
            }
        }
    }

    private fun Boolean.toPreference() = if (this) SmsPreferences.ENABLED else SmsPreferences.DISABLED
}
