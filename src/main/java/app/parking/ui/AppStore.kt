package app.parking.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import app.remoteconfig.AppSettings
import app.ui.base.Action
import app.util.Event
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionService
import io.parking.core.data.user.User
import io.parking.core.data.user.UserService
import io.parking.core.data.wallet.Wallet

/**
 * Holds the session detail's [AppState] and runs [AppReducer] over each action dispatched to it.
 */
class AppStore(private val reducer: AppReducer) {

    /** Each request's result is an [Event], so a screen acts on it once. */
    data class AppState(
        val singleZone: Boolean = false,
        val sessionDetails: Event<Resource<Session>>? = null,
        val receiptRequest: Event<Resource<Any>>? = null,
        val parkingStopResponse: Event<Resource<SessionService.StopResponse>>? = null,
        val sessionAddValidation: Event<Resource<Session>>? = null,
        val userInfo: Event<Resource<User>>? = null,
        val updateEmailRequest: Event<Resource<UserService.UserUpdates>>? = null,
        val appSettings: AppSettings? = null,
        val wallet: Event<Resource<Wallet>>? = null
    )

    val state = MediatorLiveData<AppState?>().apply { value = AppState() }

    fun dispatch(action: Action<*>) {
        state.value = reducer.reduce(state.value ?: AppState(), action)
    }

    /** Dispatches the action made of each value of [source] (none when null) until it is no longer loading. */
    fun <T> dispatchFrom(source: LiveData<Resource<T>>, action: (Resource<T>) -> Action<*>?) {
        state.addSource(source) {
            if (it.status != Status.LOADING) state.removeSource(source)
            action(it)?.let { dispatch(it) }
        }
    }
}
