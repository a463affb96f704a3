/*
 * Turns create-session actions into new immutable ViewState values, covering zone lookup, zone
 * availability, space or vehicle choice, rates and the quote. Each action is a small data class
 * carrying one value, and reduce matches on its type and returns a copy of the state with a new
 * screen plus flags that mark which fetches have started or finished. Error actions go through
 * reduceError, which picks a fallback screen for each ErrorType. The selected zone's type decides
 * whether the flow passes through spaces or vehicles, via fetchStateFor and enterStateFor. The
 * reducer keeps no fields, so the caller must feed each returned state into the next reduce call.
 */
package app.createsession

import android.location.Location
import app.remoteconfig.AppSettings
import app.createsession.CreateSessionViewModel.Screen
import app.createsession.CreateSessionViewModel.ViewState
import app.createsession.CreateSessionViewModel.ViewState.ErrorType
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
         * Always passes null to Action whatever its argument is, so action.value is null for this
         * action and reduce only looks at its type.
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

        data class ActionResetQuote(val quote: Quote?) : Action<Quote?>(quote)

        data class ActionError(val errorWrapper: ErrorActionWrapper) : Action<ErrorActionWrapper>(errorWrapper)

        /**
         * httpErrorCode defaults to 0, which reduceError treats as a non-server code when rates
         * fail.
         */
        data class ErrorActionWrapper(
            val errorType: ErrorType,
            val httpErrorCode: Int = 0,
            val errorMessage: String? = null
        )
    }

    /**
     * Every branch builds its result from the given state with copy or from a fresh ViewState, and
     * any action type not matched here returns the state unchanged.
     */
    fun reduce(state: ViewState, action: Action<*>): ViewState {
        return when (action) {
            is ActionPaymentCardFetched -> {
                // action.value is nullable through Action, so a missing value counts as no card.
                state.copy(hasCard = action.value ?: false, screen = Screen.CARD_FETCHED)
            }
            is ActionNearbyZonesLoading,
            is ActionRecentZonesLoading -> {
                // Nearby and recent loading share one flag, which is set as soon as either
                // suggestion fetch begins and is cleared only when location permission is granted
                // again.
                state.copy(fetchedZoneSuggestions = true)
            }
            is ActionNearbyZonesUnavailable -> {
                state.copy(
                    screen = Screen.ENTER_ZONE,
                    newPageLoaded = false,
                    nearbyZones = emptyList(),
                    fetchedZoneSuggestions = true,
                    nearbyZonesAvailable = false
                )
            }

            is ActionNearbyZonesLoaded -> {
                // While the user is already on ENTER_SPACE, nearby results do not pull the screen
                // back to zone entry and only newPageLoaded is cleared.
                val zones = action.value as List<Zone>
                val screen = state.screen
                if (screen != Screen.ENTER_SPACE) {
                    state.copy(
                        screen = Screen.ENTER_ZONE,
                        newPageLoaded = false,
                        nearbyZones = zones,
                        nearbyZonesAvailable = true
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
                state.copy(screen = Screen.ENTER_ZONE, newPageLoaded = false)
            }
            is ActionRecentZonesLoaded -> {

                state.copy(
                    screen = Screen.ENTER_ZONE,
                    newPageLoaded = false,
                    recentZones = action.value as List<Zone>
                )
            }

            is ActionFetchUserEnteredZoneLoaded -> {
                // A null or empty list both give ZONE_NOT_FOUND on ENTER_ZONE. A list [A] selects
                // A and goes straight to CHECK_ZONE_AVAILABILITY, while [A, B] shows
                // MULTI_ZONE_OPTION with both zones.
                val zones = action.value
                if (zones != null) {
                    if (zones.isEmpty()) {
                        // Go back to zone screen with error
                        state.copy(screen = Screen.ENTER_ZONE, error = ErrorType.ZONE_NOT_FOUND)
                    } else if (zones.size == 1) {
                        // Only one option zone returned
                        state.copy(selectedZone = zones.first(), screen = Screen.CHECK_ZONE_AVAILABILITY)
                    } else {
                        state.copy(screen = Screen.MULTI_ZONE_OPTION, multiOptionZones = zones)
                    }
                } else {
                    state.copy(screen = Screen.ENTER_ZONE, error = ErrorType.ZONE_NOT_FOUND)
                }
            }
            is ActionFetchSingleZoneLoading,
            is ActionFetchSingleZoneLoaded -> {
                // Loading and loaded are handled alike, and checkedForSingleZone is set in both
                // outcomes, so the single-zone lookup counts as done even when no zone came back.
                val zone = action.value as Zone?
                zone?.let {
                    // Zone found, check its availability next
                    state.copy(selectedZone = it, screen = Screen.CHECK_ZONE_AVAILABILITY, checkedForSingleZone = true)
                } ?: state.copy(checkedForSingleZone = true)
            }

            is ActionZoneUnavailableInMultiZone -> {
                // Clearing the selected zone and both check flags lets the single-zone lookup and
                // the availability check run again for the next pick.
                state.copy(screen = Screen.ENTER_ZONE, selectedZone = null, newPageLoaded = true, checkedForSingleZone = false, checkedZoneAvailability = false)
            }

            is ActionUserPickedZone -> {

                state.copy(selectedZone = action.zone, screen = Screen.CHECK_ZONE_AVAILABILITY)
            }

            // User picked zone by ID
            is ActionUserPickedZoneByIdLoading -> {
                // Marks the lookup by ID as in flight, and the loaded action clears the flag
                // again.
                state.copy(fetchedUserPickedZone = true)
            }
            is ActionUserPickedZoneByIdLoaded -> {
                val zone = action.value
                zone?.let {
                    // fetchedUserPickedZone is cleared whether or not a zone came back.
                    state.copy(selectedZone = it, screen = Screen.CHECK_ZONE_AVAILABILITY, fetchedUserPickedZone = false)
                } ?: state.copy(error = ErrorType.ZONE_NOT_FOUND, screen = Screen.ENTER_ZONE, fetchedUserPickedZone = false)
            }

            is ActionUserSelectedZoneFromFindParking -> {
                val selectedZone = action.zone
                // Skips the availability check and goes straight to the spaces or vehicles fetch
                // chosen by the zone type.
                state.copy(selectedZone = selectedZone, screen = fetchStateFor(selectedZone))
            }

            is ActionCheckZoneAvailabilityLoading -> {
                // Set before the result arrives so the availability check is started once per
                // selected zone.
                state.copy(checkedZoneAvailability = true)
            }
            is ActionCheckZoneAvailabilityLoaded -> {
                val availability = action.value
                availability?.let {
                    // Does the zone have availability
                    val hasAvailability = it.occupancy?.open == true

                    // If it doesn't, then go back to the enter zone screen with a non-pleasant error
                    val error = if (hasAvailability) ErrorType.NONE else ErrorType.ZONE_IS_CLOSED

                    // If zone is open go fetch spaces or vehicles, otherwise go back to enter zone
                    val screen = if (hasAvailability) fetchStateFor(state.selectedZone!!) else Screen.ENTER_ZONE

                    // update with new availability, set to check availability on
                    state.copy(zoneAvailability = it, screen = screen, error = error, checkedZoneAvailability = hasAvailability)
                } ?: state.copy(checkedZoneAvailability = true)
            }

            is ActionFetchSpacesLoading -> {
                state.copy(fetchedSpaces = true)
            }
            is ActionFetchSpacesLoaded -> {
                // Space results are applied only while the screen is FETCH_SPACES, so results that
                // arrive after the user has moved on leave the state as it is.
                if (state.screen == Screen.FETCH_SPACES) {
                    action.value?.let {
                        // newPageLoaded is the inverse of checkedZoneAvailability at this point.
                        state.copy(
                            screen = Screen.ENTER_SPACE,
                            fetchedSpaces = true,
                            spaces = it,
                            newPageLoaded = !state.checkedZoneAvailability
                        )
                    } ?: state.copy(fetchedSpaces = true)
                } else {
                    state
                }
            }
            is ActionNextSpacePageLoaded -> {
                val gotPage = action.gotPage
                // Returns to FETCH_SPACES with fetchedSpaces cleared so the next page can be
                // fetched, and newPageFound records whether a page came back.
                state.copy(screen = Screen.FETCH_SPACES, fetchedSpaces = false, changeScene = true, newPageFound = gotPage, newPageLoaded = false)
            }
            is ActionFetchUserEnteredSpaceLoading -> {
                state.copy(newPageLoaded = false)
            }
            is ActionFetchUserEnteredSpaceLoaded -> {
                val space = action.value
                // A space found by the user's entry moves on to its availability check. No match
                // returns to ENTER_SPACE with SPACE_NOT_FOUND.
                space?.let {
                    state.copy(screen = Screen.CHECK_SPACE_AVAILABILITY, selectedSpace = it)
                } ?: state.copy(screen = Screen.ENTER_SPACE, error = ErrorType.SPACE_NOT_FOUND)
            }

            is ActionCheckSpaceAvailabilityLoading -> {
                // Clears fetchedRates so rates can be fetched once this space is found open.
                state.copy(fetchedRates = false, checkedSpaceAvailability = true)
            }

            is ActionCheckSpaceAvailabilityLoaded -> {
                val space = action.value
                // As with zones, a closed space leaves checkedSpaceAvailability false so a later
                // pick is checked again, while a null result only marks the check as done.
                space?.let {
                    // Does the space have availability
                    val hasAvailability = it.isOpen

                    // If it doesn't, then go back to the enter space screen with a non-pleasant error
                    val error = if (hasAvailability) ErrorType.NONE else ErrorType.SPACE_CLOSED

                    // If space is open go fetch rates, otherwise go back to enter space
                    val screen = if (hasAvailability) Screen.FETCH_RATES else Screen.ENTER_SPACE

                    // update with new space
                    state.copy(spaceAvailability = it, screen = screen, error = error, checkedSpaceAvailability = hasAvailability)
                } ?: state.copy(checkedSpaceAvailability = true)
            }

            is ActionUserPickedSpace -> {
                // Resets the space check flag so availability is checked for the newly picked
                // space.
                state.copy(screen = Screen.CHECK_SPACE_AVAILABILITY, selectedSpace = action.space, checkedSpaceAvailability = false)
            }
            is ActionFetchVehiclesLoading -> {

                state.copy(fetchedVehicles = true)
            }
            is ActionFetchVehiclesLoaded -> {

                action.value?.let {
                    // An empty vehicle list is stored as null, but the screen still moves to
                    // ENTER_VEHICLE. A null list only marks the fetch as done.
                    state.copy(fetchedVehicles = true, screen = Screen.ENTER_VEHICLE, vehicles = if (it.isEmpty()) null else it)
                } ?: state.copy(fetchedVehicles = true)
            }
            is ActionUserPickedVehicle -> {
                // select vehicle to load parking rates
                state.copy(screen = Screen.FETCH_RATES, selectedVehicle = action.vehicle, fetchedRates = false)
            }

            is ActionLocationLoaded -> {

                val location = action.value
                // Both branches end with location equal to action.value, so a null location clears
                // any earlier one.
                location?.let {
                    state.copy(location = location)
                } ?: state.copy(location = null)
            }
            is ActionFetchRatesLoading,
            is ActionFetchRatesLoaded -> {
                // Loading and loaded share this handling, so a rate carried by either one moves
                // the flow on.
                val rate = action.value as Rate?

                rate?.let {
                    // Valid rates reset showedQuote so the rate screen starts without a shown
                    // quote.
                    if (it.hasValidRates) {
                        state.copy(rate = rate, screen = Screen.ENTER_RATE, fetchedRates = true, showedQuote = false)
                    } else {
                        // Invalid rates, go back to the beginning
                        ViewState().copy(error = ErrorType.FETCH_RATES_FAILED)
                    }
                } ?: state.copy(fetchedRates = true)
            }
            is ActionUserRequestedQuote -> {
                // Clears both quote flags so a new quote fetch can start.
                state.copy(screen = Screen.FETCH_QUOTE, fetchedQuote = false, showedQuote = false)
            }
            is ActionResetQuote -> {
                // Drops the quote and its flag but leaves the screen as it is.
                state.copy(quote = null, fetchedQuote = false)
            }
            is ActionFetchQuoteLoading,
            is ActionFetchQuoteLoaded -> {
                val quote = action.value as Quote?
                quote?.let {
                    // A null quote only marks the fetch as done and keeps the current screen.
                    state.copy(fetchedQuote = true, quote = it, screen = Screen.QUOTE_RECEIVED)
                } ?: state.copy(fetchedQuote = true)
            }

            is ActionLocationPermissionUpdated -> {
                val enabled = action.enabled

                // Granting permission clears fetchedZoneSuggestions so nearby and recent zones are
                // fetched again under LOAD_ZONE_CONFIGURATION.
                if (enabled) {
                    state.copy(fetchedZoneSuggestions = false, screen = Screen.LOAD_ZONE_CONFIGURATION)
                } else {
                    // Without permission the result is an equal copy of the state.
                    state.copy()
                }
            }

            is ActionUserNavigatedToPayment -> {
                // Marks the quote as shown so returning to ENTER_RATE does not present it again.
                state.copy(showedQuote = true, screen = Screen.ENTER_RATE)
            }

            // Start over, keeping the app settings, which are loaded once
            is ActionChangeZone -> {
                ViewState(appSettings = state.appSettings)
            }

            // Start over, keeping the selected zone
            is ActionChangeSpace -> {
                // Keeps the selected zone and marks its availability as checked, so the flow goes
                // back to fetching spaces without checking the zone again.
                ViewState(appSettings = state.appSettings).copy(selectedZone = state.selectedZone, screen = Screen.FETCH_SPACES, checkedZoneAvailability = true)
            }
            is ActionChangeVehicle -> {
                // Same as changing the space, but goes back to fetching vehicles.
                ViewState(appSettings = state.appSettings).copy(selectedZone = state.selectedZone, screen = Screen.FETCH_VEHICLES, checkedZoneAvailability = true)
            }

            is ActionError -> {

                // All errors are handled in reduceError against the current state.
                return state.reduceError(action)
            }
            else -> state
        }
    }
    /**
     * Declared as an extension on ViewState so each copy call applies to the state being reduced.
     */
    private fun ViewState.reduceError(action: ActionError): ViewState {
        val error = action.errorWrapper.errorType

        return when (error) {
            ErrorType.SPACE_CLOSED -> {
                // A closed space returns to space entry and keeps all selections.
                copy(screen = Screen.ENTER_SPACE, error = error)
            }
            ErrorType.SPACE_NOT_FOUND -> {
                copy(screen = Screen.ENTER_SPACE, error = error)
            }
            ErrorType.ZONE_NOT_FOUND -> {
                // Also clears the by-ID lookup flag so another lookup can start.
                copy(fetchedUserPickedZone = false, screen = Screen.ENTER_ZONE, error = error)
            }
            ErrorType.ZONE_AVAILABILITY_CHECK_FAILED -> {
                // Clearing the check flag lets the zone availability check run again.
                copy(screen = Screen.ENTER_ZONE, error = error, checkedZoneAvailability = false)
            }
            ErrorType.SPACE_AVAILABILITY_CHECK_FAILED -> {
                // Clearing the check flag lets the space availability check run again.
                copy(checkedSpaceAvailability = false, screen = Screen.ENTER_SPACE, error = error)
            }
            ErrorType.FETCH_VEHICLES_FAILED -> {
                // A failed vehicle fetch goes back to zone entry and clears the zone check flag,
                // so the zone is checked again before vehicles are fetched a second time.
                copy(screen = Screen.ENTER_ZONE, fetchedVehicles = false, checkedZoneAvailability = false, error = error)
            }
            ErrorType.FETCH_SPACES_FAILED -> {
                // Handled like the vehicle failure, but clears the spaces flag instead.
                copy(screen = Screen.ENTER_ZONE, fetchedSpaces = false, checkedZoneAvailability = false, error = error)
            }
            ErrorType.FETCH_RATES_FAILED -> {
                val code = action.errorWrapper.httpErrorCode
                // Only 500 to 599 count as server errors. For example, 503 is retryable and
                // returns to space or vehicle entry, while 404 or the default 0 goes to
                // ENTER_RATE_QUOTE_EXPIRED with serverErrorFetchingRates false.
                val isServerError = code in 500 until 600
                val screen = if (isServerError) {
                    // Relies on a selected zone. For example, a zone of type "single" with a 503
                    // returns to ENTER_SPACE.
                    enterStateFor(selectedZone!!)
                } else {
                    Screen.ENTER_RATE_QUOTE_EXPIRED
                }
                // Clears the spaces, vehicles, space check and rates flags so those steps can run
                // again from whichever screen was chosen.
                copy(
                    screen = screen,
                    newPageLoaded = true,
                    fetchedSpaces = false,
                    fetchedVehicles = false,
                    error = error,
                    checkedSpaceAvailability = false,
                    fetchedRates = false,
                    serverErrorFetchingRates = isServerError
                )
            }
            ErrorType.FETCH_QUOTE_FAILED -> {
                // Keeps the error text from the wrapper and returns to ENTER_RATE with the quote
                // and rates flags cleared.
                copy(fetchedQuote = false, fetchedRates = false, errorMessage = action.errorWrapper.errorMessage, error = error, screen = Screen.ENTER_RATE)
            }
            else -> copy(error = error)
        }
    }

    /**
     * Type "space" or "single" leads to FETCH_SPACES, and any other value, including null, leads
     * to FETCH_VEHICLES.
     */
    private fun fetchStateFor(selectedZone: Zone) = if (selectedZone.type == "space" || selectedZone.type == "single") {
        Screen.FETCH_SPACES
    } else {
        Screen.FETCH_VEHICLES
    }
    /**
     * Uses the same type test as fetchStateFor, returning the entry screen instead of the fetch
     * screen.
     */
    private fun enterStateFor(selectedZone: Zone) = if (selectedZone.type == "space" || selectedZone.type == "single") {
        Screen.ENTER_SPACE
    } else {
        Screen.ENTER_VEHICLE
    }
}
