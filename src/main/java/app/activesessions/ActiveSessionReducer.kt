/*
 * Computes the next SessionState from the current state and an action, returning a copy that
 * changes only the fields that action covers. Unhandled actions, and session or settings actions
 * with a null payload, return the state unchanged. Regular session lists are stored as immutable
 * lists. Quick-park lists are narrowed to one representative for each repeated zone, vehicle and
 * duration combination. The action classes in the companion pass their payload to Action, and
 * reduce reads it back through value, casting it to the type each branch expects.
 */
package app.activesessions

import app.activesessions.ActiveSessionsViewModel.SessionState
import app.activesessions.ActiveSessionsViewModel.SessionState.ErrorType
import app.ui.base.Action
import app.remoteconfig.AppSettings
import app.util.toImmutableList
import io.parking.core.data.session.Session
import io.parking.core.data.zone.Zone

/**
 * Holds no state, so every result depends only on the state and action passed to reduce.
 */
class ActiveSessionReducer {

    // Sessions match when zone, vehicle and duration are the same
    private fun sessionKey(session: Session) =
            "${session.zone.id},${session.vehicle?.id},${session.endTime.toEpochSecond() - session.startTime.toEpochSecond()}"


    // One session of each group that occurs more than once, skipping sessions without a vehicle
    private fun duplicateSessions(sessions: List<Session>): List<Session> {
        // For example, zone 4, vehicle 7 and a session from 10:00 to 11:30 give the key
        // "4,7,5400". Three such sessions yield one entry, the first in input order, while a
        // session with a unique key yields none.
        return sessions
                .filter { it.vehicle != null }
                .groupBy(keySelector = { sessionKey(it) })
                .filter { it.value.size > 1 }
                .map { it.value[0] }
    }

    /**
     * Each branch builds its result with copy, so fields the action does not touch carry over from
     * the previous state.
     */
    fun reduce(state: SessionState, action: Action<*>): SessionState {
        return when (action) {
            is ActionSessionsLoaded,
            is ActionSessionsLoading -> when {
                // A null list leaves the state untouched, including the current isLoading flag.
                action.value != null -> {
                    // The Loading action sets isLoading to true and the Loaded action sets it
                    // to false, with the same list handling.
                    state.copy(sessions = (action.value as List<Session>).toImmutableList(),
                            isLoading = action is ActionSessionsLoading)
                }
                else -> state
            }

            is ActionQuickParkLoaded,
            is ActionQuickParkLoading -> when {
                action.value != null -> {
                    // Only repeated sessions survive, so a non-null list with no repeats still
                    // empties quickParkSessions.
                    state.copy(quickParkSessions = duplicateSessions(action.value as List<Session>),
                            isQuickParkPending = action is ActionQuickParkLoading)
                }
                else -> state
            }
            is ActionQuoteLoaded -> {
                // All six quote fields are replaced from the payload, including the two that the
                // clearing branch below leaves alone.
                state.copy(
                        quoteId = action.value?.quoteId,
                        zoneName = action.value?.zoneName,
                        zoneNumber = action.value?.zoneNumber,
                        spaceOrLpn = action.value?.spaceOrLPN,
                        zoneSmsEnabled = action.value?.smsEnabled,
                        isCommercialZoneSelected = action.value?.isCommercialZone
                )
            }
            is ActionRequestQuote,
            is ActionClearQuote -> {
                // Only the four quote fields are cleared; zoneSmsEnabled and isCommercialZoneSelected keep
                // their last values.
                state.copy(quoteId = null, zoneName = null, zoneNumber = null, spaceOrLpn = null)
            }
            is ActionSingleZoneLoaded -> {
                // A zone whose occupancy says it is closed sets the error and keeps the previous
                // zone. A zone that is open or has no occupancy data is stored. A null zone clears
                // the stored zone.
                action.zone?.occupancy?.let {
                    if (action.zone != null && !it.open) {
                        state.copy(error = ErrorType.SINGLE_ZONE_CLOSED)
                    } else {
                        state.copy(zone = action.zone)
                    }
                } ?: state.copy(zone = action.zone)
            }
            is ActionClearZone -> {
                state.copy(zone = null)
            }
            is ActionError -> state.copy(error = (action.value as ErrorInfo).errorType,
                    quoteError = (action.value as ErrorInfo).errorMessage)
            is ActionAppSettingsLoaded -> {
                // Null settings keep whatever settings the state already held.
                action.value?.let { state.copy(settings = it) } ?: state
            }
            else -> state
        }
    }

    companion object Actions {

        data class QuoteInfo(val quoteId: Long, val zoneName: String, val zoneNumber: String, val spaceOrLPN: String,
                             val smsEnabled: Boolean, val isCommercialZone: Boolean)

        data class ErrorInfo(val errorType: ErrorType, val errorMessage: String? = null)

        /**
         * The list is private, so reduce can only reach it through the Action value, which it
         * casts back to List<Session>.
         */
        data class ActionSessionsLoading(private val sessions: List<Session>?) : Action<List<Session>>(sessions)
        data class ActionSessionsLoaded(private val sessions: List<Session>?) : Action<List<Session>>(sessions)

        data class ActionQuickParkLoading(private val sessions: List<Session>?) : Action<List<Session>>(sessions)
        data class ActionQuickParkLoaded(private val sessions: List<Session>?) : Action<List<Session>>(sessions)

        data class ActionSingleZoneLoaded(val zone: Zone?) : Action<Zone>(zone)
        data class ActionQuoteLoaded(val quoteInfo: QuoteInfo) : Action<QuoteInfo>(quoteInfo)
        /**
         * The constructor argument is never handed to Action, so these actions carry a null value
         * and only their type matters to reduce.
         */
        data class ActionRequestQuote(private val data: Any? = null) : Action<Any?>(null)
        data class ActionClearQuote(private val data: Any? = null) : Action<Any?>(null)
        data class ActionClearZone(private val data: Any? = null) : Action<Any?>(null)
        data class ActionError(val errorInfo: ErrorInfo?) : Action<ErrorInfo>(errorInfo)

        data class ActionAppSettingsLoaded(val appSettings: AppSettings) : Action<AppSettings>(appSettings)
    }
}
