package app.activesessions

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.activesessions.ActiveSessionReducer.Actions.ActionAppSettingsLoaded
import app.activesessions.ActiveSessionReducer.Actions.ActionClearQuote
import app.activesessions.ActiveSessionReducer.Actions.ActionClearZone
import app.activesessions.ActiveSessionReducer.Actions.ActionError
import app.activesessions.ActiveSessionReducer.Actions.ActionQuickParkLoaded
import app.activesessions.ActiveSessionReducer.Actions.ActionQuickParkLoading
import app.activesessions.ActiveSessionReducer.Actions.ActionQuoteLoaded
import app.activesessions.ActiveSessionReducer.Actions.ActionRequestQuote
import app.activesessions.ActiveSessionReducer.Actions.ActionSessionsLoaded
import app.activesessions.ActiveSessionReducer.Actions.ActionSessionsLoading
import app.activesessions.ActiveSessionReducer.Actions.ErrorInfo
import app.activesessions.ActiveSessionReducer.Actions.QuoteInfo
import app.activesessions.ActiveSessionsViewModel.SessionState.ErrorType
import app.preferences.Preferences
import app.remoteconfig.AppSettings
import app.remoteconfig.SettingsRepository
import app.ui.base.Action
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.quote.QuoteRepository
import io.parking.core.data.session.Session
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.zone.Zone
import kotlinx.coroutines.delay
import org.threeten.bp.Duration
import wallet.Clock
import javax.inject.Inject

/**
 * The active sessions page: the running sessions, the quick parks (sessions parked again and
 * again), the settings, and a quick park's quote, reduced by [ActiveSessionReducer] into one
 * [SessionState].
 */
class ActiveSessionsViewModel @Inject constructor(
    private val sessionRepository: SessionRepository,
    private val quoteRepository: QuoteRepository,
    private val settingsRepository: SettingsRepository,
    private val preferences: Preferences
) : ViewModel() {

    data class SessionState(
        val sessions: List<Session>? = null,
        val quickParkSessions: List<Session>? = null,
        val settings: AppSettings? = null,
        val isLoading: Boolean = false,
        val isQuickParkPending: Boolean = false,
        val zone: Zone? = null,
        val quoteId: Long? = null,
        val zoneNumber: String? = null,
        val zoneName: String? = null,
        val spaceOrLpn: String? = null,
        val zoneSmsEnabled: Boolean? = null,
        val isCommercialZoneSelected: Boolean? = null,
        val error: ErrorType? = null,
        val quoteError: String? = null
    ) {
        /** NONE is a cleared error. */
        enum class ErrorType { NONE, ZONE_REQUEST, SINGLE_ZONE_CLOSED, SESSIONS_UNAVAILABLE, QUICK_PARK_UNAVAILABLE, QUOTE_REQUEST }
    }

    private val reducer = ActiveSessionReducer()

    val sessionState = MediatorLiveData<SessionState>()

    val settingsResource: LiveData<Resource<AppSettings>> = settingsRepository.observeAppSettings(true)

    /** Ticks once a second while observed, for the countdowns. */
    val clockTick: LiveData<Long> = liveData {
        while (true) {
            emit(Clock.getCurrentMillis())
            delay(1000)
        }
    }

    val paymentAvailable = MutableLiveData<Boolean?>()
    val quickParkAvailable = MutableLiveData<Boolean?>()

    /** The session being parked again, until its quote has been opened. */
    private var quickParkSession: Session? = null

    private fun dispatch(action: Action<*>) {
        sessionState.value = reducer.reduce(sessionState.value ?: SessionState(), action)
    }

    /** Dispatches the actions made of each value of [source] until it is no longer loading. */
    private fun <T> dispatchFrom(source: LiveData<Resource<T>>, actions: (Resource<T>) -> List<Action<*>>) {
        sessionState.addSource(source) {
            if (it.status != Status.LOADING) sessionState.removeSource(source)
            actions(it).forEach { action -> dispatch(action) }
        }
    }

    /** Reloads the settings, the active sessions and the sessions quick parks are found in. */
    fun refresh() {
        dispatchFrom(settingsRepository.observeAppSettings(true)) { resource ->
            listOfNotNull(resource.data?.let { ActionAppSettingsLoaded(it) })
        }
        dispatchFrom(sessionRepository.getActiveSessionsAsLiveData()) { resource ->
            when (resource.status) {
                Status.LOADING -> listOf(ActionSessionsLoading(resource.data))
                Status.SUCCESS -> listOf(ActionSessionsLoaded(resource.data))
                Status.ERROR -> listOf(ActionSessionsLoaded(resource.data ?: listOf()), ActionError(ErrorInfo(ErrorType.SESSIONS_UNAVAILABLE)))
            }
        }
        dispatchFrom(sessionRepository.getAll()) { resource ->
            if (resource.status == Status.LOADING) listOf(ActionQuickParkLoading(resource.data ?: listOf()))
            else listOf(ActionQuickParkLoaded(resource.data ?: listOf()))
        }
    }

    /** Drops the zone the state holds once it has been acted on. */
    fun refreshZone() = dispatch(ActionClearZone())

    fun clearError() = dispatch(ActionError(ErrorInfo(ErrorType.NONE)))

    /** Drops the quick park's quote once confirm payment has been opened for it. */
    fun clearQuickPark() {
        quickParkSession = null
        dispatch(ActionClearQuote())
    }

    /** The quick parks outside the zones (ids) quick park is turned off in. */
    fun filterQuickParks(disabledZoneIds: List<String>): List<Session> =
        sessionState.value?.quickParkSessions.orEmpty().filter { it.zone.id.toString() !in disabledZoneIds }

    /** The operator's word for a location, e.g. "Zone". */
    fun getLocationType(context: Context): String =
        sessionState.value?.settings?.locationPhrase ?: preferences.locationPhrase()

    /** True from a quick park's start until its quote has been opened. */
    fun isPaymentInProgress() = quickParkSession != null

    /** Asks again for the quote of the quick park in progress. */
    fun confirmPayment() {
        quickParkSession?.let { startQuickPark(it) }
    }

    /** Asks for a quote to park again as in [session]: same zone, space or vehicle and duration, from now. */
    fun startQuickPark(session: Session) {
        quickParkSession = session
        dispatch(ActionRequestQuote())
        val minutes = Duration.between(session.startTime, session.endTime).toMinutes()
        val vehicleId = if (session.space == null) session.vehicle?.id else null
        dispatchFrom(quoteRepository.requestQuote(Clock.now(), minutes, session.zone.id, vehicleId, session.space?.id)) { resource ->
            val quote = resource.data
            when {
                resource.status == Status.ERROR ->
                    listOf(ActionError(ErrorInfo(ErrorType.QUOTE_REQUEST, resource.message)))
                resource.status == Status.SUCCESS && quote != null -> listOf(
                    ActionQuoteLoaded(
                        QuoteInfo(
                            quote.id, session.zone.name, session.zone.number,
                            session.space?.number ?: session.vehicle?.licensePlateNumber.orEmpty(),
                            session.zone.settings.smsEnabled, session.zone.settings.isCommercial
                        )
                    )
                )
                else -> listOf()
            }
        }
    }
}
