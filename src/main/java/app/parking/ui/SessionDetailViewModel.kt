package app.parking.ui

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.preferences.Preferences
import app.remoteconfig.SettingsRepository
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.quote.QuoteRepository
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.user.UserRepository
import io.parking.core.data.user.UserService
import io.parking.core.data.wallet.WalletRepository
import javax.inject.Inject

/**
 * The session detail: the session, the user (for the SMS and receipt tiles), the wallet checked
 * before adding time, and the results of stopping, validating, sending receipts and saving the
 * receipt email, all in one [AppStore.AppState].
 */
class SessionDetailViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val quoteRepository: QuoteRepository,
    private val userRepository: UserRepository,
    private val walletRepository: WalletRepository,
    private val settingsRepository: SettingsRepository,
    private val preferences: Preferences
) : ViewModel() {

    private val store = AppStore(AppReducer())

    val state: LiveData<AppStore.AppState?> = store.state

    private var sessionId = 0L

    private var session: LiveData<Resource<Session>>? = null

    /** Loads the app settings the zone label comes from. */
    fun initialize(activity: Activity) {
        store.dispatchFrom(settingsRepository.observeAppSettings(true)) { resource ->
            resource.data?.let { AppReducer.AppAction.ActionAppSettingsLoaded(it) }
        }
    }

    /** Loads the session and follows its stored copy, which stopping, validating and adding time update. */
    fun loadSession(id: Long) {
        sessionId = id
        session?.let { store.state.removeSource(it) }
        session = sessionRepository.get(id).also { source ->
            store.state.addSource(source) { store.dispatch(AppReducer.AppAction.ActionLoadSession(it)) }
        }
    }

    /** Reloads the user from the server. */
    fun refresh() {
        store.dispatchFrom(userRepository.load(true)) { AppReducer.AppAction.ActionLoadUserRequest(it) }
    }

    /** The operator's word for a location, e.g. "Zone". */
    fun getZoneLabel(context: Context): String =
        state.value?.appSettings?.locationPhrase ?: preferences.locationPhrase()

    fun stopSession() {
        store.dispatchFrom(sessionRepository.stopParking(sessionId)) { AppReducer.AppAction.ActionStopParkingRequest(it) }
    }

    fun exportReceipts() {
        store.dispatchFrom(sessionRepository.sendReceipts(sessionId)) { AppReducer.AppAction.ActionReceiptRequest(it) }
    }

    fun validateCode(code: String) {
        store.dispatchFrom(quoteRepository.addValidationCodeToActiveSession(sessionId, code)) {
            AppReducer.AppAction.ActionAddValidationRequest(it)
        }
    }

    /** Saves the receipt email, then reloads the user so the tiles offer the emailed receipt. */
    fun submitEmail(email: String) {
        store.dispatchFrom(userRepository.update(UserService.UserUpdates(email = email))) {
            if (it.status == Status.SUCCESS) refresh()
            AppReducer.AppAction.ActionUpdateEmailRequest(it)
        }
    }

    /** Loads the wallet a session was paid with, to check it before adding time. */
    fun checkWallet(walletId: Long) {
        store.dispatchFrom(walletRepository.getWallet(walletId)) { AppReducer.AppAction.ActionLoadWallet(it) }
    }
}
