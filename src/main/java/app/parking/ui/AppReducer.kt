/*
 * Turns app-level actions into new AppStore.AppState values. reduce picks a branch by the action's
 * type and returns a copy with one or two fields replaced. Each payload is wrapped in Event,
 * except the single-zone flag and the app settings. An action with a null value, or of any type
 * not listed, gives back the same state object.
 */
package app.parking.ui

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

class AppReducer {
    data class AppInfo(val isSingleZone: Boolean = false)

    /**
     * These are the action types this reducer handles. Each one passes its payload to Action as
     * value, and reduce reads it back from there.
     */
    companion object AppAction {
        data class ActionDefault(val appInfo: AppInfo) : Action<AppInfo>(appInfo)
        data class ActionLoadSession(val resource: Resource<Session>?) : Action<Resource<Session>?>(resource)
        data class ActionReceiptRequest(val resource: Resource<Any>?) : Action<Resource<Any>?>(resource)
        data class ActionStopParkingRequest(val resource: Resource<SessionService.StopResponse>?) : Action<Resource<SessionService.StopResponse>?>(resource)
        data class ActionAddValidationRequest(val resource: Resource<Session>?) : Action<Resource<Session>?>(resource)
        data class ActionLoadUserRequest(val resource: Resource<User>?) : Action<Resource<User>?>(resource)
        data class ActionUpdateEmailRequest(val resource: Resource<UserService.UserUpdates>?) : Action<Resource<UserService.UserUpdates>?>(resource)
        data class ActionAppSettingsLoaded(val appSettings: AppSettings) : Action<AppSettings>(appSettings)
        data class ActionLoadWallet(val resource: Resource<Wallet>?) : Action<Resource<Wallet>?>(resource)
    }

    fun reduce(state: AppStore.AppState, action: Action<*>): AppStore.AppState {
        return when (action) {
            is AppAction.ActionDefault -> {
                // Every value is read through a null check, so a null payload leaves the state
                // unchanged.
                action.value?.let {
                    state.copy(singleZone = it.isSingleZone)
                } ?: state
            }
            is AppAction.ActionLoadSession -> {
                action.value?.let { state.copy(sessionDetails = Event(it)) } ?: state
            }
            is AppAction.ActionReceiptRequest -> {
                action.value?.let { state.copy(receiptRequest = Event(it)) } ?: state
            }
            is AppAction.ActionStopParkingRequest -> {
                // The session inside the stop response becomes the new sessionDetails, marked as
                // SUCCESS. If the response data is null, sessionDetails is set to null rather than
                // kept. parkingStopResponse still receives the whole resource.
                action.value?.let { resource ->
                    state.copy(
                        sessionDetails = resource.data?.let {
                            Event(Resource(Status.SUCCESS, it.session))
                        },
                        parkingStopResponse = Event(resource)
                    )
                } ?: state
            }
            is AppAction.ActionLoadUserRequest -> {
                action.value?.let { state.copy(userInfo = Event(it)) } ?: state
            }
            is AppAction.ActionAddValidationRequest -> {
                // One validation result feeds two fields. sessionAddValidation and sessionDetails
                // each get their own Event around the same resource.
                action.value?.let { state.copy(sessionAddValidation = Event(it), sessionDetails = Event(it)) } ?: state
            }
            is AppAction.ActionUpdateEmailRequest -> {
                action.value?.let { state.copy(updateEmailRequest = Event(it)) } ?: state
            }
            is AppAction.ActionAppSettingsLoaded -> {
                // There is no null check here. The settings are stored directly, without an Event
                // wrapper.
                state.copy(appSettings = action.value)
            }
            is AppAction.ActionLoadWallet -> {
                action.value?.let { state.copy(wallet = Event(it)) } ?: state
            }
            else -> state
        }
    }
}
