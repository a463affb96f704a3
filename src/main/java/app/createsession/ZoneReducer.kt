package app.createsession

import android.location.Location
import app.remoteconfig.AppSettings
import app.createsession.SessionViewModel.SessionScreen
import app.createsession.SessionViewModel.SessionState
import app.createsession.SessionViewModel.SessionState.SessionError
import app.ui.base.Action
import io.parking.core.data.quote.Quote
import io.parking.core.data.rate.Rate
import io.parking.core.data.space.Space
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.zone.Zone

class ZoneReducer {

    companion object {

        data class ActionChangeZone(val zone: Zone?) : Action<Zone?>(zone)

        data class ActionChangeSpace(val zone: Zone?) : Action<Zone?>(zone)

        data class ActionChangeVehicle(val zone: Zone?) : Action<Zone?>(zone)

        data class ActionUserPickedZone(val zone: Zone) : Action<Zone>(zone)

        data class ActionZoneUnavailableInMultiZone(val zone: Zone? = null) : Action<Zone?>(zone)

        data class ActionUserSelectedZoneFromFindParking(val zone: Zone) : Action<Zone>(zone)

        data class ActionPaymentCardFetched(val hasCard: Boolean) : Action<Boolean>(hasCard)

        data class ActionAppSettingsLoaded(val appSettings: AppSettings) : Action<AppSettings>(appSettings)

        data class ActionRecentZonesLoaded(val zones: List<Zone>?) : Action<List<Zone>?>(zones)

        data class ActionRecentZonesLoading(val zones: List<Zone>?) : Action<List<Zone>?>(zones)

        data class ActionNearbyZonesUnavailable(val zone: Zone?) : Action<Zone?>(zone)

        data class ActionNearbyZonesLoaded(val zones: List<Zone>?) : Action<List<Zone>?>(zones)

        data class ActionNearbyZonesLoading(val zones: List<Zone>?) : Action<List<Zone>?>(zones)

        /**
         * The payload is always null whatever is passed. Only the action type is used.
         */
        data class ActionShowLoadingSingleZone(val any: Any?) : Action<Any?>(null)

        data class ActionFetchSingleZoneLoading(val zone: Zone?) : Action<Zone?>(zone)

        data class ActionFetchSingleZoneLoaded(val zone: Zone?) : Action<Zone?>(zone)

        data class ActionUserPickedZoneByIdLoading(val zone: Zone?) : Action<Zone?>(zone)

        data class ActionUserPickedZoneByIdLoaded(val zone: Zone?) : Action<Zone?>(zone)

        data class ActionUserNavigatedToPayment(val zone: Zone?) : Action<Zone?>(zone)

        data class ActionFetchUserEnteredZoneLoaded(val zones: List<Zone>?) : Action<List<Zone>?>(zones)

        data class ActionFetchUserEnteredZoneLoading(val zones: List<Zone>?) : Action<List<Zone>?>(zones)

        data class ActionUserPickedSpace(val space: Space) : Action<Space>(space)

        data class ActionNextSpacePageLoaded(val gotPage: Boolean) : Action<Boolean>(gotPage)

        data class ActionNextSpacePageLoading(val space: Space?) : Action<Space?>(space)

        data class ActionFetchUserEnteredSpaceLoading(val space: Space?) : Action<Space?>(space)

        data class ActionFetchUserEnteredSpaceLoaded(val space: Space?) : Action<Space?>(space)

        data class ActionLocationLoaded(val location: Location?) : Action<Location?>(location)

        data class ActionLocationPermissionUpdated(val enabled: Boolean) : Action<Boolean>(enabled)

        data class ActionCheckZoneAvailabilityLoading(val availability: Zone?) : Action<Zone?>(availability)

        data class ActionCheckZoneAvailabilityLoaded(val availability: Zone?) : Action<Zone?>(availability)

        data class ActionCheckSpaceAvailabilityLoading(val availability: Space?) : Action<Space?>(availability)

        data class ActionCheckSpaceAvailabilityLoaded(val availability: Space?) : Action<Space?>(availability)

        data class ActionFetchSpacesLoading(val spaces: List<Space>?) : Action<List<Space>?>(spaces)

        data class ActionFetchSpacesLoaded(val spaces: List<Space>?) : Action<List<Space>?>(spaces)

        data class ActionFetchVehiclesLoaded(val vehicles: List<Vehicle>?) : Action<List<Vehicle>?>(vehicles)

        data class ActionFetchVehiclesLoading(val vehicles: List<Vehicle>?) : Action<List<Vehicle>?>(vehicles)

        data class ActionUserPickedVehicle(val vehicle: Vehicle) : Action<Vehicle>(vehicle)

        data class ActionFetchRatesLoading(val rate: Rate?) : Action<Rate?>(rate)

        data class ActionFetchRatesLoaded(val rate: Rate?) : Action<Rate?>(rate)

        data class ActionFetchQuoteLoaded(val quote: Quote?) : Action<Quote?>(quote)

        data class ActionFetchQuoteLoading(val quote: Quote?) : Action<Quote?>(quote)

        data class ActionUserRequestedQuote(val zone: Zone?) : Action<Zone?>(zone)

        data class ActionError(val errorWrapper: ErrorActionWrapper) : Action<ErrorActionWrapper>(errorWrapper)

        /**
         * httpErrorCode defaults to 0, which lies outside 500 to 599, so an error with no code is
         * treated as not retryable.
         */
        data class ErrorActionWrapper(
            val errorType: SessionError,
            val httpErrorCode: Int = 0,
            val errorMessage: String? = null
        )
    }

    /**
     * A pure mapping from the current state and an action to a new state. Unknown actions return
     * the state unchanged.
     */
    fun reduce(state: SessionState, action: Action<*>): SessionState {
        return when (action) {
            is ActionPaymentCardFetched -> {
                // Falls back to no card when the value is null.
                state.copy(hasCard = action.value ?: false, screen = SessionScreen.CARD_FETCHED)
            }
            is ActionNearbyZonesLoading,
            is ActionRecentZonesLoading -> {
                state.copy(fetchedZoneSuggestions = true)
            }
            is ActionNearbyZonesUnavailable -> {
                state.copy(
                    screen = SessionScreen.ENTER_ZONE,
                    newPageLoaded = false,
                    nearbyZones = emptyList(),
                    fetchedZoneSuggestions = true,
                    zoneUnavailable = false
                )
            }

            is ActionNearbyZonesLoaded -> {
                val zones = action.value as List<Zone>
                val screen = state.screen
                // Zone results that arrive while the user is entering a space must not switch the
                // screen back to zone entry.
                if (screen != SessionScreen.ENTER_SPACE) {
                    state.copy(
                        screen = SessionScreen.ENTER_ZONE,
                        newPageLoaded = false,
                        nearbyZones = zones,
                        zoneUnavailable = true
                    )
                } else {
                    state.copy(newPageLoaded = false)
                }
            }
            is ActionAppSettingsLoaded -> {
                state.copy(appSettings = action.value)
            }

            // Show loading single zone
            is ActionShowLoadingSingleZone -> {
                state.copy(screen = SessionScreen.ENTER_ZONE, newPageLoaded = false)
            }
            is ActionRecentZonesLoaded -> {

                state.copy(
                    screen = SessionScreen.ENTER_ZONE,
                    newPageLoaded = false,
                    recentZones = action.value as List<Zone>
                )
            }

            is ActionFetchUserEnteredZoneLoaded -> {
                val zones = action.value
                if (zones != null) {
                    // An empty list is treated like a failed lookup. A single match is selected
                    // without showing the picker, and several matches go to the multi-zone picker.
                    if (zones.isEmpty()) {
                        // Go back to zone screen with error
                        state.copy(screen = SessionScreen.ENTER_ZONE, error = SessionError.ZONE_NOT_FOUND)
                    } else if (zones.size == 1) {
                        // Only one option zone returned
                        state.copy(selectedZone = zones.first(), screen = SessionScreen.CHECK_ZONE_AVAILABILITY)
                    } else {
                        state.copy(screen = SessionScreen.MULTI_ZONE_OPTION, multiOptionZones = zones)
                    }
                } else {
                    state.copy(screen = SessionScreen.ENTER_ZONE, error = SessionError.ZONE_NOT_FOUND)
                }
            }
            is ActionFetchSingleZoneLoading,
            is ActionFetchSingleZoneLoaded -> {
                // Loading and Loaded share this branch, so a zone carried by either one moves on
                // to the availability check.
                val zone = action.value as Zone?
                zone?.let {
                    // Zone found, check its availability next
                    state.copy(selectedZone = it, screen = SessionScreen.CHECK_ZONE_AVAILABILITY, spacesLoading = true)
                } ?: state.copy(spacesLoading = true)
            }

            is ActionZoneUnavailableInMultiZone -> {
                // Clears the selection and resets the availability flag, so the next zone pick
                // starts a fresh check.
                state.copy(screen = SessionScreen.ENTER_ZONE, selectedZone = null, newPageLoaded = true, spacesLoading = false, checkedZoneAvailability = false)
            }

            is ActionUserPickedZone -> {

                state.copy(selectedZone = action.zone, screen = SessionScreen.CHECK_ZONE_AVAILABILITY)
            }

            // User picked zone by ID
            is ActionUserPickedZoneByIdLoading -> {
                state.copy(ratesLoading = true)
            }
            is ActionUserPickedZoneByIdLoaded -> {
                val zone = action.value
                zone?.let {
                    // ratesLoading is cleared whether or not a zone came back.
                    state.copy(selectedZone = it, screen = SessionScreen.CHECK_ZONE_AVAILABILITY, ratesLoading = false)
                } ?: state.copy(error = SessionError.ZONE_NOT_FOUND, screen = SessionScreen.ENTER_ZONE, ratesLoading = false)
            }

            is ActionUserSelectedZoneFromFindParking -> {
                val selectedZone = action.zone
                // Selecting from find parking skips the availability check and goes straight to
                // spaces or vehicles by zone type.
                state.copy(selectedZone = selectedZone, screen = fetchStateFor(selectedZone))
            }

            is ActionCheckZoneAvailabilityLoading -> {
                state.copy(checkedZoneAvailability = true)
            }
            is ActionCheckZoneAvailabilityLoaded -> {
                val availability = action.value
                availability?.let {
                    // Does the zone have availability
                    val hasAvailability = it.occupancy?.open == true

                    // If it doesn't, then go back to the enter zone screen with a non-pleasant error
                    val error = if (hasAvailability) SessionError.NONE else SessionError.ZONE_IS_CLOSED

                    // If zone is open go fetch spaces or vehicles, otherwise go back to enter zone
                    val screen = if (hasAvailability) fetchStateFor(state.selectedZone!!) else SessionScreen.ENTER_ZONE

                    // update with new availability, set to check availability on
                    state.copy(zoneAvailability = it, screen = screen, error = error, checkedZoneAvailability = hasAvailability)
                } ?: state.copy(checkedZoneAvailability = true)
            }

            is ActionFetchSpacesLoading -> {
                state.copy(spaceCheckLoading = true)
            }
            is ActionFetchSpacesLoaded -> {
                // Spaces that arrive after the screen has left FETCH_SPACES are dropped, so late
                // results cannot pull the user back to space entry.
                if (state.screen == SessionScreen.FETCH_SPACES) {
                    action.value?.let {
                        state.copy(
                            screen = SessionScreen.ENTER_SPACE,
                            spaceCheckLoading = true,
                            spaces = it,
                            newPageLoaded = !state.checkedZoneAvailability
                        )
                    } ?: state.copy(spaceCheckLoading = true)
                } else {
                    state
                }
            }
            is ActionNextSpacePageLoaded -> {
                val gotPage = action.gotPage
                // Returning to FETCH_SPACES lets the next ActionFetchSpacesLoaded pass the screen
                // check in that branch.
                state.copy(screen = SessionScreen.FETCH_SPACES, spaceCheckLoading = false, quoteLoading = true, gotPage = gotPage, newPageLoaded = false)
            }
            is ActionFetchUserEnteredSpaceLoading -> {
                state.copy(newPageLoaded = false)
            }
            is ActionFetchUserEnteredSpaceLoaded -> {
                val space = action.value
                space?.let {
                    state.copy(screen = SessionScreen.CHECK_SPACE_AVAILABILITY, enteredSpace = it)
                } ?: state.copy(screen = SessionScreen.ENTER_SPACE, error = SessionError.SPACE_NOT_FOUND)
            }

            is ActionCheckSpaceAvailabilityLoading -> {
                state.copy(spaceLoading = false, checkedSpaceAvailability = true)
            }

            is ActionCheckSpaceAvailabilityLoaded -> {
                val space = action.value
                space?.let {
                    // Does the space have availability
                    val hasAvailability = it.isOpen

                    // If it doesn't, then go back to the enter space screen with a non-pleasant error
                    val error = if (hasAvailability) SessionError.NONE else SessionError.SPACE_CLOSED

                    // If space is open go fetch rates, otherwise go back to enter space
                    val screen = if (hasAvailability) SessionScreen.FETCH_RATES else SessionScreen.ENTER_SPACE

                    // update with new space
                    state.copy(spaceAvailability = it, screen = screen, error = error, checkedSpaceAvailability = hasAvailability)
                } ?: state.copy(checkedSpaceAvailability = true)
            }

            is ActionUserPickedSpace -> {
                // A newly picked space must be checked again, so the previous result is cleared.
                state.copy(screen = SessionScreen.CHECK_SPACE_AVAILABILITY, enteredSpace = action.space, checkedSpaceAvailability = false)
            }
            is ActionFetchVehiclesLoading -> {

                state.copy(vehiclesLoading = true)
            }
            is ActionFetchVehiclesLoaded -> {

                action.value?.let {
                    // An empty vehicle list is stored as null, so null means either none fetched
                    // or none owned.
                    state.copy(vehiclesLoading = true, screen = SessionScreen.ENTER_VEHICLE, vehicles = if (it.isEmpty()) null else it)
                } ?: state.copy(vehiclesLoading = true)
            }
            is ActionUserPickedVehicle -> {
                // select vehicle to load parking rates
                state.copy(screen = SessionScreen.FETCH_RATES, selectedVehicle = action.vehicle, spaceLoading = false)
            }

            is ActionLocationLoaded -> {

                val loc = action.value
                loc?.let {
                    state.copy(location = loc)
                } ?: state.copy(location = null)
            }
            is ActionFetchRatesLoading,
            is ActionFetchRatesLoaded -> {
                val r = action.value as Rate?

                r?.let {
                    if (it.hasValidRates) {
                        state.copy(rate = r, screen = SessionScreen.ENTER_RATE, spaceLoading = true, cardLoading = false)
                    } else {
                        // Invalid rates, go back to the beginning
                        SessionState().copy(error = SessionError.FETCH_RATES_FAILED)
                    }
                } ?: state.copy(spaceLoading = true)
            }
            is ActionUserRequestedQuote -> {
                state.copy(screen = SessionScreen.FETCH_QUOTE, spaceLocked = false, cardLoading = false)
            }
            is ActionFetchQuoteLoading,
            is ActionFetchQuoteLoaded -> {
                val quote = action.value as Quote?
                quote?.let {
                    state.copy(spaceLocked = true, quote = it, screen = SessionScreen.QUOTE_RECEIVED)
                } ?: state.copy(spaceLocked = true)
            }

            is ActionLocationPermissionUpdated -> {
                val enabled = action.enabled

                if (enabled) {
                    // Granting location restarts suggestion loading from the zone configuration
                    // screen.
                    state.copy(fetchedZoneSuggestions = true, screen = SessionScreen.LOAD_ZONE_CONFIGURATION)
                } else {
                    // Returns an equal copy, so disabling location changes nothing.
                    state.copy()
                }
            }

            is ActionUserNavigatedToPayment -> {
                state.copy(cardLoading = true, screen = SessionScreen.ENTER_RATE)
            }

            // Start over
            is ActionChangeZone -> {
                SessionState()
            }

            // Start over, keeping the selected zone
            is ActionChangeSpace -> {
                // Keeps the zone and marks it checked, so changing space does not run the
                // availability check again.
                SessionState().copy(selectedZone = state.selectedZone, screen = SessionScreen.FETCH_SPACES, checkedZoneAvailability = true)
            }
            is ActionChangeVehicle -> {
                // Same as changing space, but re-enters at the vehicle fetch.
                SessionState().copy(selectedZone = state.selectedZone, screen = SessionScreen.FETCH_VEHICLES, checkedZoneAvailability = true)
            }

            is ActionError -> {

                // The error handling returns straight from reduce and has the same effect as
                // yielding the value.
                return state.reduceError(action)
            }
            else -> state
        }
    }
    /**
     * Maps each error type to a screen and the loading flags to reset. Error types not listed only
     * set the error and leave the screen unchanged.
     */
    private fun SessionState.reduceError(action: ActionError): SessionState {
        val error = action.errorWrapper.errorType

        return when (error) {
            SessionError.SPACE_CLOSED -> {
                copy(screen = SessionScreen.ENTER_SPACE, error = error)
            }
            SessionError.SPACE_NOT_FOUND -> {
                copy(screen = SessionScreen.ENTER_SPACE, error = error)
            }
            SessionError.ZONE_NOT_FOUND -> {
                copy(ratesLoading = false, screen = SessionScreen.ENTER_ZONE, error = error)
            }
            SessionError.ZONE_AVAILABILITY_CHECK_FAILED -> {
                copy(screen = SessionScreen.ENTER_ZONE, error = error, checkedZoneAvailability = false)
            }
            SessionError.SPACE_AVAILABILITY_CHECK_FAILED -> {
                copy(checkedSpaceAvailability = false, screen = SessionScreen.ENTER_SPACE, error = error)
            }
            SessionError.FETCH_VEHICLES_FAILED -> {
                copy(screen = SessionScreen.ENTER_ZONE, vehiclesLoading = false, checkedZoneAvailability = false, error = error)
            }
            SessionError.FETCH_SPACES_FAILED -> {
                copy(screen = SessionScreen.ENTER_ZONE, spaceCheckLoading = false, checkedZoneAvailability = false, error = error)
            }
            SessionError.FETCH_RATES_FAILED -> {
                val code = action.errorWrapper.httpErrorCode
                // Only 500 to 599 count as server errors. For example, 503 is retryable and
                // returns to space or vehicle entry, while 404 or the default 0 goes to
                // ENTER_RATE_QUOTE_EXPIRED with rateRetryable false.
                val isServerError = code in 500 until 600
                val screen = if (isServerError) {
                    // Requires selectedZone to be set, or this throws.
                    enterStateFor(selectedZone!!)
                } else {
                    SessionScreen.ENTER_RATE_QUOTE_EXPIRED
                }
                copy(
                    screen = screen,
                    newPageLoaded = true,
                    spaceCheckLoading = false,
                    vehiclesLoading = false,
                    error = error,
                    checkedSpaceAvailability = false,
                    spaceLoading = false,
                    rateRetryable = isServerError
                )
            }
            SessionError.FETCH_QUOTE_FAILED -> {
                // Only the quote failure carries the server message through to the state.
                copy(spaceLocked = false, spaceLoading = false, errorMessage = action.errorWrapper.errorMessage, error = error, screen = SessionScreen.ENTER_RATE)
            }
            else -> copy(error = error)
        }
    }

    /**
     * Only the types "space" and "single" use spaces. Every other value, including null, uses
     * vehicles.
     */
    private fun fetchStateFor(selectedZone: Zone) = if (selectedZone.type == "space" || selectedZone.type == "single") {
        SessionScreen.FETCH_SPACES
    } else {
        SessionScreen.FETCH_VEHICLES
    }
    /**
     * Must split zone types exactly as fetchStateFor does, so a rate failure returns to the same
     * entry screen that was fetched.
     */
    private fun enterStateFor(selectedZone: Zone) = if (selectedZone.type == "space" || selectedZone.type == "single") {
        SessionScreen.ENTER_SPACE
    } else {
        SessionScreen.ENTER_VEHICLE
    }
}
