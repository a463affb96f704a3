/*
 * Merges the loader and updater streams into one state stream that the screen observes. Each
 * loader result is cached, then shown either as the loaded model or, if a restored state was set,
 * as the restored country and phone with the loaded user type. Each updater result maps to a
 * close, hide-progress, error or do-not-display state. Saving needs settings that have already
 * loaded.
 */
package app.user.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import app.preferences.Preferences

internal class SmsViewModel(private val smsPreferencesLoader: SmsPreferencesLoader,
                            private val smsPreferencesUpdater: UserSettingsViewModel,
                            private val preferences: Preferences
) : ViewModel() {

    /**
     * This is the single stream for the screen. Both sources are added in init, and they feed it
     * only while it has an active observer.
     */
    private val state = MediatorLiveData<SmsUiState>()

    /**
     * Set through setRestoredState and read each time settings load, so it only takes effect if it
     * is set before the loader emits.
     */
    private var restoredState: SmsRestoredState? = null

    /**
     * Null until the loader first emits. While it is null, saveSettings does nothing.
     */
    private var currentSettings: SmsSettings? = null
    private var timestamp: Long = 0

    init {
        observeSources()
    }

    private fun observeSources() {
        observeLoaderState()
        observeUpdaterState()
    }

    private fun observeLoaderState() {
        state.addSource(smsPreferencesLoader.getState()) { state ->
            handleLoaderState(state)
        }
    }

    private fun handleLoaderState(model: SmsLoaderState) {
        when (model) {
            is SmsLoaderNetworkError -> {
                emitNetworkError()
            }
            is SmsSettings -> {
                currentSettings = model
                emitSettingsState(model)
            }
        }
    }

    private fun observeUpdaterState() {
        state.addSource(smsPreferencesUpdater.getState()) { state ->
            handleUpdaterState(state)
        }
    }

    private fun handleUpdaterState(update: SettingsState) {
        when (update) {
            is UpdateDoNotDisplay -> {
                emitDoNotDisplay()
            }
            is UpdateSuccess -> {
                // The progress is hidden before closing, and each assignment reaches observers in
                // turn, so the screen sees both states in this order.
                emitHideProgress()
                emitClose()
            }
            is UpdateError -> {
                // A failed save also hides the progress first, so the error does not appear under
                // a still-running indicator.
                emitHideProgress()
                emitNetworkError()
            }
            is UpdateErrorPhoneNoRequired -> {
                // The progress is not hidden here, unlike the other two outcomes.
                emitPhoneNumRequired()
            }
        }
    }

    private fun emitClose() {
        state.value = Close
    }

    private fun emitHideProgress() {
        state.value = HideProgress
    }

    private fun emitPhoneNumRequired() {
        state.value = PhoneNumRequiredError
    }

    private fun emitNetworkError() {
        state.value = NetworkError
    }

    private fun emitUiModel(model: SmsUiModel) {
        state.value = model
    }

    private fun emitDoNotDisplay() {
        state.value = DoNotDisplaySms
    }

    private fun emitRestoredState(model: RestoredState) {
        state.value = model
    }

    // A restored state takes precedence over the loaded settings
    private fun emitSettingsState(settings: SmsSettings) {
        // For example, restored ("GB", "7700") with loaded userIso "FR" emits
        // RestoredState(userType, "GB", "7700"), and the loaded receipt and reminder switches are
        // not sent.
        restoredState?.run {
            emitRestoredState(RestoredState(
                settings.userType,
                countryIso,
                phone
            ))
        } ?: run {
            emitUiModel(
                SmsUiModel(
                    settings.userSmsReceiptsEnabled,
                    settings.userSmsReminderEnabled,
                    settings.userType,
                    settings.userIso,
                    settings.phoneNationalNo

                )
            )
        }
    }

    fun saveSettings(newSettings: SmsNewSettings) {
        // Without loaded settings, the new values are dropped silently. Otherwise they are
        // submitted with the loaded user type.
        currentSettings?.run {
            smsPreferencesUpdater.submit(userType, newSettings)
        }
    }

    fun getUserIso() = preferences.countryCode

    fun getState(): LiveData<SmsUiState> {
        return state
    }

    /**
     * The value is kept here and also passed on to the loader.
     */
    fun setTimestamp(value: Long) {
        timestamp = value
        smsPreferencesLoader.setTimestamp(timestamp)
    }

    fun setRestoredState(restoredState: SmsRestoredState?) {
        this.restoredState = restoredState
    }
}
