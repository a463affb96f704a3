/*
 * Drives a create-session flow on a single ViewState. Public methods wrap their arguments in Event
 * objects and set them on private MutableLiveData inputs, and the init block attaches each input
 * as a source of the MediatorLiveData stateLiveData. Most inputs go through switchMap to a
 * repository LiveData of Resource, whose LOADING, SUCCESS or ERROR status is mapped to a
 * ZoneReducer action; a few methods reduce an action directly without any input. Every state
 * change goes through updateState, which stores reducer.reduce(currentState, action) as
 * currentState and publishes it. Several fetches read the selected zone, space, vehicle or rate
 * from currentState with !!, so those selections must be in the state before the matching request
 * is made.
 */
package app.createsession

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.Transformations
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.createsession.ZoneReducer.Companion.ActionAppSettingsLoaded
import app.createsession.ZoneReducer.Companion.ActionChangeSpace
import app.createsession.ZoneReducer.Companion.ActionChangeVehicle
import app.createsession.ZoneReducer.Companion.ActionChangeZone
import app.createsession.ZoneReducer.Companion.ActionCheckSpaceAvailabilityLoaded
import app.createsession.ZoneReducer.Companion.ActionCheckSpaceAvailabilityLoading
import app.createsession.ZoneReducer.Companion.ActionCheckZoneAvailabilityLoaded
import app.createsession.ZoneReducer.Companion.ActionCheckZoneAvailabilityLoading
import app.createsession.ZoneReducer.Companion.ActionError
import app.createsession.ZoneReducer.Companion.ActionFetchQuoteLoaded
import app.createsession.ZoneReducer.Companion.ActionFetchQuoteLoading
import app.createsession.ZoneReducer.Companion.ActionFetchRatesLoaded
import app.createsession.ZoneReducer.Companion.ActionFetchRatesLoading
import app.createsession.ZoneReducer.Companion.ActionFetchSingleZoneLoaded
import app.createsession.ZoneReducer.Companion.ActionFetchSingleZoneLoading
import app.createsession.ZoneReducer.Companion.ActionFetchSpacesLoaded
import app.createsession.ZoneReducer.Companion.ActionFetchSpacesLoading
import app.createsession.ZoneReducer.Companion.ActionFetchUserEnteredSpaceLoaded
import app.createsession.ZoneReducer.Companion.ActionFetchUserEnteredSpaceLoading
import app.createsession.ZoneReducer.Companion.ActionFetchUserEnteredZoneLoaded
import app.createsession.ZoneReducer.Companion.ActionFetchUserEnteredZoneLoading
import app.createsession.ZoneReducer.Companion.ActionFetchVehiclesLoaded
import app.createsession.ZoneReducer.Companion.ActionFetchVehiclesLoading
import app.createsession.ZoneReducer.Companion.ActionLocationLoaded
import app.createsession.ZoneReducer.Companion.ActionLocationPermissionUpdated
import app.createsession.ZoneReducer.Companion.ActionNearbyZonesLoaded
import app.createsession.ZoneReducer.Companion.ActionNearbyZonesLoading
import app.createsession.ZoneReducer.Companion.ActionNearbyZonesUnavailable
import app.createsession.ZoneReducer.Companion.ActionNextSpacePageLoaded
import app.createsession.ZoneReducer.Companion.ActionNextSpacePageLoading
import app.createsession.ZoneReducer.Companion.ActionPaymentCardFetched
import app.createsession.ZoneReducer.Companion.ActionRecentZonesLoaded
import app.createsession.ZoneReducer.Companion.ActionRecentZonesLoading
import app.createsession.ZoneReducer.Companion.ActionResetQuote
import app.createsession.ZoneReducer.Companion.ActionShowLoadingSingleZone
import app.createsession.ZoneReducer.Companion.ActionUserNavigatedToPayment
import app.createsession.ZoneReducer.Companion.ActionUserPickedSpace
import app.createsession.ZoneReducer.Companion.ActionUserPickedVehicle
import app.createsession.ZoneReducer.Companion.ActionUserPickedZone
import app.createsession.ZoneReducer.Companion.ActionUserPickedZoneByIdLoaded
import app.createsession.ZoneReducer.Companion.ActionUserPickedZoneByIdLoading
import app.createsession.ZoneReducer.Companion.ActionUserRequestedQuote
import app.createsession.ZoneReducer.Companion.ActionUserSelectedZoneFromFindParking
import app.createsession.ZoneReducer.Companion.ErrorActionWrapper
import app.createsession.CreateSessionViewModel.ViewState.ErrorType
import app.preferences.Preferences
import app.remoteconfig.AppSettings
import app.remoteconfig.SettingsRepository
import app.ui.base.Action
import app.util.Event
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.payments.cards.CardRepository
import io.parking.core.data.quote.Quote
import io.parking.core.data.quote.QuoteRepository
import io.parking.core.data.rate.Rate
import io.parking.core.data.rate.RateRepository
import io.parking.core.data.session.SessionRepository
import io.parking.core.data.space.Space
import io.parking.core.data.space.SpaceRepository
import io.parking.core.data.user.UserRepository
import io.parking.core.data.usersettings.UserSettingsProvider
import io.parking.core.data.vehicle.Vehicle
import io.parking.core.data.vehicle.VehicleRepository
import io.parking.core.data.zone.Zone
import io.parking.core.data.zone.ZoneRepository
import javax.inject.Inject
import kotlinx.coroutines.launch
import wallet.DispatcherProvider

class CreateSessionViewModel @Inject constructor(
    private val zoneRepository: ZoneRepository,
    private val vehicleRepository: VehicleRepository,
    private val spaceRepository: SpaceRepository,
    private val rateRepository: RateRepository,
    private val quoteRepository: QuoteRepository,
    private val preferences: Preferences,
    private val sessionRepository: SessionRepository,
    private val userSettingsProvider: UserSettingsProvider,
    private val userRepository: UserRepository,
    private val cardRepository: CardRepository,
    private val appSettingsRepository: SettingsRepository,
    private val coroutineContextProvider: DispatcherProvider
) : ViewModel() {

    /**
     * The id of the logged-in user.
     */
    val userIdLiveData: LiveData<Long> get() = userRepository.userIdLiveData

    /**
     * Falls back to 0 when no operator login id is stored; submitNearbyZone only reads it after
     * hasOperatorLogin returns true, so that path never sends the fallback.
     */
    private val operatorId: Long
        get() = (preferences.getOperatorLoginId() ?: 0L)

    /**
     * Single output the view observes. MediatorLiveData observes its added sources only while it
     * has active observers, and LiveData keeps its last value, so inputs set while nothing
     * observes are picked up once an observer attaches.
     */
    val stateLiveData: MediatorLiveData<ViewState> = MediatorLiveData()

    /**
     * Turns the current ViewState plus one action into the next ViewState; this class never edits
     * a state itself, it only stores what the reducer returns.
     */
    private val reducer = ZoneReducer()

    /**
     * Reducer input for the next action; updateState keeps it equal to stateLiveData.value, and
     * most handlers read this copy rather than the LiveData value.
     */
    private var currentState = ViewState()

    /**
     * Sets currentState before publishing, so an observer that reacts to the new value and calls
     * back in reduces against that value. Assigning LiveData.value must happen on the main thread,
     * which is why addAppSettingsSource switches to the main dispatcher before reaching this.
     */
    private fun updateState(state: ViewState) {
        currentState = state
        stateLiveData.value = state
    }

    /**
     * Read by observeZoneIdLookup, which fetches the zone through getZoneById.
     */
    private val zoneIdInput = MutableLiveData<Event<Long>>()
    // Zone id of the operator login, looked up as a single zone.
    private val singleZoneIdInput = MutableLiveData<Event<Long>>()
    /**
     * Zone number typed by the user; observeZoneLookupBySearch sends it with the current state
     * location to getZoneByNumber.
     */
    private val zoneNumberInput = MutableLiveData<Event<String>>()
    /**
     * Space number typed by the user; observeSpaceLookupBySearch looks it up within the selected
     * zone.
     */
    private val spaceNumberInput = MutableLiveData<Event<String>>()
    /**
     * Observed only when app settings enable nearby zones; otherwise values set here reach no
     * source and change nothing.
     */
    private val locationInput: MutableLiveData<Event<Location?>> = MutableLiveData()

    // Triggers loading the sessions and the recent zones derived from them.
    private val recentZonesInput = MutableLiveData<Event<Any>>()

    // "Request vehicles" event.
    private val vehiclesInput = MutableLiveData<Event<Any>>()
    // "Request spaces for this zone id" event.
    private val spacesInput = MutableLiveData<Event<Long>>()
    // "Request legacy rates for the selected zone" event.
    private val zoneRatesInput = MutableLiveData<Event<Any>>()
    // "Request rates for the selected zone, space and vehicle" event.
    private val spaceRatesInput = MutableLiveData<Event<Any>>()
    // "Request quote" event.
    private val quoteInput = MutableLiveData<Event<Any>>()
    // "Request quote for this duration" event.
    private val quoteDurationInput = MutableLiveData<Event<Long>>()
    // "Check availability of zone" event.
    private val zoneCheckInput = MutableLiveData<Event<Zone>>()
    // "Check availability of space" event.
    private val spaceCheckInput = MutableLiveData<Event<Space>>()
    // "User picked a zone from search results" event.
    private val resultZoneInput = MutableLiveData<Event<Zone>>()
    // "User picked a nearby zone" event.
    private val nearbyZoneInput = MutableLiveData<Event<Zone>>()
    // "User selected a vehicle" event.
    private val vehicleInput = MutableLiveData<Event<Vehicle>>()
    // "User selected a space" event.
    private val spaceInput = MutableLiveData<Event<Space>>()
    // "Clear the selected space" event.
    private val clearSpaceInput = MutableLiveData<Event<Any>>()
    // "User wants to go back to space selection" event.
    private val changeSpaceInput = MutableLiveData<Event<Any>>()
    // "User wants to go back to vehicle selection" event.
    private val changeVehicleInput = MutableLiveData<Event<Any>>()
    // "User wants to go back to zone selector" event.
    private val changeZoneInput = MutableLiveData<Event<Any>>()
    // "Reset the quote" event.
    private val resetQuoteInput = MutableLiveData<Event<Any>>()
    // "Fetch the next page of spaces" event.
    private val nextPageInput = MutableLiveData<Event<Any>>()

    /**
     * Submit the current location; used for the nearby zones lookup.
     */
    fun submitLocation(location: Location?) {
        // A null location is allowed. Once nearby zones are wired, it is reduced as
        // ActionNearbyZonesUnavailable instead of starting a lookup.
        locationInput.value = Event(location)
    }

    /**
     * Each call sets a new Event, which the switchMap in observeRecentZones turns into a fresh
     * sessions fetch, dropping any earlier one still running.
     */
    fun requestRecentZones() {
        recentZonesInput.value = Event(Unit)
    }

    /**
     * Loads the next page of spaces for the selected zone; a zone must already be selected or
     * observeNextPage throws on its !!.
     */
    fun requestNextPage() {
        nextPageInput.value = Event(Unit)
    }

    /**
     * Submit the user's entered zone ID to the server, and report the result back to the VM as an action
     */
    fun submitZoneId(zoneId: Long) {
        // The switchMap in observeZoneIdLookup replaces any lookup still in progress, so only the
        // latest id reaches the state.
        zoneIdInput.value = Event(zoneId)
    }

    /**
     * Submit the user's entered zone number to the server, and report the result back to the VM as an action
     */
    fun submitZoneNumber(number: String) {
        // Matches are filtered by isValidZoneType before they reach the reducer.
        zoneNumberInput.value = Event(number)
    }

    /**
     * Submit the user's entered space number to the server, and report the result back to the VM as an action
     */
    fun submitSpaceNumber(space: String) {
        // Needs a selected zone, since the lookup reads currentState.selectedZone with !!.
        spaceNumberInput.value = Event(space)
    }

    /**
     * Clears the selected space.
     */
    fun clearSelectedSpace() {
        clearSpaceInput.value = Event(Unit)
    }

    fun submitSpace(space: Space) {
        // Reduced directly as ActionUserPickedSpace with no server call; submitSpaceCheck is the
        // path that asks the server about a space.
        spaceInput.value = Event(space)
    }

    fun submitVehicle(vehicle: Vehicle) {
        // Reduced as ActionUserPickedVehicle without any fetch.
        vehicleInput.value = Event(vehicle)
    }

    /**
     * User selected a zone from search results.
     */
    fun submitResultZone(zone: Zone) {
        // Reduced as ActionUserPickedZone, while submitNearbyZone reduces
        // ActionUserSelectedZoneFromFindParking for the same kind of value.
        resultZoneInput.value = Event(zone)
    }

    /**
     * This and the other change methods carry no data; their observers reduce a fixed action
     * whatever the Event holds.
     */
    fun changeSpace() {
        changeSpaceInput.value = Event(Unit)
    }

    fun changeVehicle() {
        changeVehicleInput.value = Event(Unit)
    }

    fun changeZone() {
        changeZoneInput.value = Event(Unit)
    }

    /**
     * Reduced as ActionResetQuote with no server call.
     */
    fun resetQuote() {
        resetQuoteInput.value = Event(Unit)
    }

    /**
     * Only reduces ActionUserRequestedQuote; no quote is fetched until requestQuote is called with
     * a duration.
     */
    fun requestQuote() {
        quoteInput.value = Event(Unit)
    }

    /**
     * Fetches a quote for the duration; currentState must hold a rate and a selected zone, both
     * read with !! in observeQuote, while vehicle and space may be absent.
     */
    fun requestQuote(duration: Long) {
        quoteDurationInput.value = Event(duration)
    }

    /**
     * Load legacy rates for the selected zone.
     */
    fun requestRatesForZone() {
        // Requires a selected zone and, depending on its type, a selected vehicle or space; see
        // observeRatesForZone.
        zoneRatesInput.value = Event(Unit)
    }

    /**
     * Load rates for the selected zone, space and vehicle.
     */
    fun requestRatesForSpace() {
        // Requires only a selected zone; space and vehicle details are sent when present.
        spaceRatesInput.value = Event(Unit)
    }

    /**
     * Submit a request to the server asking for a list of spaces for the specified zone.
     */
    fun requestSpaces(zone: Zone) {
        // Zones with alphanumeric spaces get an empty space list instead of a server request
        if (zone.settings.alphaNumericSpacesEnabled) {
            // For example, a zone with alphaNumericSpacesEnabled never reaches the space
            // repository: the state gets a loaded empty list synchronously within this call, and
            // spacesInput stays untouched.
            val actionEmptySpaces: Action<*> = ActionFetchSpacesLoaded(emptyList())
            updateState(reducer.reduce(currentState, actionEmptySpaces))
            return
        }
        // Only the id is sent; observeSpacesInput reads it back with consume.
        spacesInput.value = Event(zone.id)
    }

    /**
     * Submit a request to the server asking for a list of vehicles for this user.
     */
    fun requestVehicles(zone: Zone) {
        // The zone is only the Event payload; observeVehiclesInput does not read it and fetches
        // all vehicles.
        vehiclesInput.value = Event(zone)
    }

    /**
     * Select a nearby zone; without one, look up the operator login zone if there is one.
     */
    fun submitNearbyZone(zone: Zone?) {
        // A non-null zone wins; with a null zone the operator login zone is looked up instead, and
        // with neither nothing is sent and the state stays as it is.
        when {
            zone != null -> {
                nearbyZoneInput.value = Event(zone)
            }
            hasOperatorLogin() -> {
                // operatorId here is a stored id and never the 0 fallback, because
                // hasOperatorLogin has just checked that it is non-null.
                singleZoneIdInput.value = Event(operatorId)
            }
        }
    }

    /**
     * Check with the server whether [space] is available.
     */
    fun submitSpaceCheck(space: Space) {
        // The space is looked up by its number within the selected zone, which must be set.
        spaceCheckInput.value = Event(space)
    }

    /**
     * Check with the server whether [zone] is available.
     */
    fun submitZoneCheck(zone: Zone) {
        // Refetches the zone by its id instead of reducing the passed object.
        zoneCheckInput.value = Event(zone)
    }

    /**
     * Sets the initial state and wires up all input sources.
     */
    init {
        // The initial state is published before any source is attached. Apart from
        // addAppSettingsSource, which launches the settings fetch at once, these calls only
        // register sources, so no request starts until an input is set.
        updateState(ViewState())
        addAppSettingsSource()
        observeRecentZones()
        observeZoneLookupBySearch()
        observeSelectedResultZone()
        observeZoneIdLookup()
        observeSelectedNearbyZone()
        observeZoneCheckInput()
        observeQuoteRequest()
        observeSingleZoneLookup()
        observeSpacesInput()
        observeSpaceLookupBySearch()
        observeSpaceCheckInput()
        observeSelectedSpace()
        observeNextPage()
        observeVehiclesInput()
        observeSelectedVehicle()
        observeResetQuote()
        observeQuote()
        observeChangeSpace()
        observeChangeZone()
        observeChangeVehicle()
        observeRatesForZone()
        observeRatesForSpace()
        observeClearSpace()
    }

    /**
     * Set the current VM screen back to [Screen.ENTER_ZONE].
     */
    fun resetScreen() {
        // Reduces ActionShowLoadingSingleZone with null and starts no fetch.
        val action: Action<*> = ActionShowLoadingSingleZone(null)
        updateState(reducer.reduce(currentState, action))
    }

    /**
     * Get the start session button text, checking for override settings
     */
    fun getStartSessionText(context: Context): String {
        // The default comes from preferences and is read even when an override wins.
        val defaultStartText = preferences.getDefaultStartSessionText(context)
        // if there are settings to override the button text, override it
        val startTextOverride = stateLiveData.value?.appSettings?.startSessionText
        // A null or empty override, including the case where app settings have not loaded into the
        // state yet, falls back to the default.
        return if (!startTextOverride.isNullOrEmpty()) {
            startTextOverride
        } else {
            defaultStartText
        }
    }

    /**
     * True only when preferences hold an operator login id; it decides whether
     * submitNearbyZone(null) looks up a single zone.
     */
    fun hasOperatorLogin(): Boolean = preferences.getOperatorLoginId() != null

    /**
     * Returns true if the rate picker hint has not been shown yet, and marks it as shown.
     */
    fun checkLorlaVoHint(id: Long, isV3LorlaVo: Boolean?): Boolean {
        // Returns true on the first check for a given id and isV3LorlaVo pair and records it, so
        // later checks return false while the provider reports it as shown.
        val shown = userSettingsProvider.getLorlaVoHintShown(id, isV3LorlaVo)
        if (!shown) {
            userSettingsProvider.setLorlaVoHintShown(id, isV3LorlaVo)
            return true
        }
        return false
    }

    /**
     * Stores the location in the state through the reducer; unlike submitLocation it starts no
     * nearby lookup. The zone number search reads currentState.location, so a location reduced
     * here is sent with later searches.
     */
    fun onLocationReceived(location: Location?) {
        val action: Action<*> = ActionLocationLoaded(location)
        updateState(reducer.reduce(currentState, action))
    }

    /**
     * Reduces the location permission flag as ActionLocationPermissionUpdated; no fetch follows.
     */
    fun setMultiZoneEnabled(enabled: Boolean) {
        val action = ActionLocationPermissionUpdated(enabled)
        updateState(reducer.reduce(currentState, action))
    }

    /**
     * Clears any displayed error messages in the VM.
     */
    fun dismissError() {
        // Reduces an error of type NONE, the same value a new ViewState starts with.
        val action: Action<*> = ActionError(ErrorActionWrapper(ErrorType.NONE))
        updateState(reducer.reduce(currentState, action))
    }

    /**
     * Loads the user's cards and records whether there is at least one.
     */
    fun loadCards() {
        // Attaches the repository source; handleCardUpdates detaches it after the first settled
        // result, so each call reads the cards once.
        val cardSource = cardRepository.getAll()
        stateLiveData.addSource(cardSource) {
            handleCardUpdates(cardSource, it)
        }
    }

    /**
     * Listens for updates from the payment method source and then updates our view
     * state with the latest payment info
     */
    private fun handleCardUpdates(cards: LiveData<*>, resource: Resource<*>?) {
        // Null emissions are skipped and the source stays attached for a later value.
        if (resource == null) {
            return
        }
        // ignore loading state
        if (resource.status == Status.LOADING) {
            return
        }
        // The data must be a list or null, or the cast throws. SUCCESS and ERROR both reach this
        // line, so an error carrying no data gives hasCard false.
        val cardList = resource.data as List<*>?
        val hasCard = (cardList?.isNotEmpty() == true)
        val cardAction = ActionPaymentCardFetched(hasCard)
        updateState(reducer.reduce(currentState, cardAction))
        // Removing the source after the first settled result stops later card changes from
        // updating hasCard until loadCards is called again.
        stateLiveData.removeSource(cards)
    }

    /**
     * Loads the app settings, then starts the nearby zones lookup.
     */
    private fun addAppSettingsSource() = viewModelScope.launch(coroutineContextProvider.io) {
        // The settings are fetched on the io dispatcher. Reducing them and wiring nearby zones
        // happen in a second launch on the main thread.
        val appSettings = appSettingsRepository.fetchAppSettings(false)

        // updateState assigns LiveData.value, which must happen on the main thread, so the reduce
        // and the nearby wiring move off the io dispatcher.
        viewModelScope.launch(coroutineContextProvider.main) {
            val action = ActionAppSettingsLoaded(appSettings)
            updateState(reducer.reduce(currentState, action))

            // Must come after the reduce: fetchNearbyZones reads the settings from currentState
            // rather than from an argument to decide whether to wire the location source.
            fetchNearbyZones(appSettings.nearbyZonesDefaultRadius)
        }
    }

    /**
     * Observe the location input and fetch the nearby zones, if the app settings enable them.
     */
    private fun fetchNearbyZones(radius: Int) {
        // If the settings are absent or nearby zones are off, nothing is attached, and since this
        // runs once, locationInput updates are ignored for the life of this ViewModel.
        val settings = currentState.appSettings
        if (settings != null && settings.isNearbyZonesEnabled) {
            // switchMap drops the previous nearby request whenever a new location arrives, so only
            // results for the latest location are reduced. The radius is captured from the
            // settings at wiring time.
            stateLiveData.addSource(Transformations.switchMap(locationInput) {
                // A null location reduces ActionNearbyZonesUnavailable and returns no LiveData, so
                // no request runs until the next location.
                if (it.peekContent() == null) {
                    val action: Action<*> = ActionNearbyZonesUnavailable(null)
                    updateState(reducer.reduce(currentState, action))
                    null
                } else {
                    // If consume yields null, let returns null and no request starts.
                    val loc = it.consume()
                    loc?.let {
                        zoneRepository.getNearbyZones(
                            loc,
                            distance = radius
                        )
                    }
                }
            }) {
                // Each Resource emission from the repository becomes one reduced action.
                val action = when (it.status) {
                    Status.LOADING -> ActionNearbyZonesLoading(it.data)
                    // Loaded zones are filtered by isValidZoneType before reaching the reducer,
                    // while loading data goes through unfiltered.
                    Status.SUCCESS -> ActionNearbyZonesLoaded(it.data?.filter {
                        it.isValidZoneType()
                    })
                    // A failed lookup becomes an error with no code or message.
                    Status.ERROR -> ActionError(ErrorActionWrapper(ErrorType.NEARBY_ZONES_UNAVAILABLE))
                }
                updateState(reducer.reduce(currentState, action))
            }
        }
    }

    /**
     * Reduces ActionChangeVehicle for every event, without consuming or reading it.
     */
    private fun observeChangeVehicle() {
        stateLiveData.addSource(changeVehicleInput) {
            val action: Action<*> = ActionChangeVehicle(null)
            updateState(reducer.reduce(currentState, action))
        }
    }

    private fun observeNextPage() {
        val source = nextPageInput.switchMap {
            // Reads the zone from stateLiveData.value rather than currentState; updateState keeps
            // them equal. A missing state or zone throws here.
            spaceRepository.nextPage(stateLiveData.value!!.selectedZone!!.id)
        }

        stateLiveData.addSource(source) {
            // status is read through ?., so a null emission falls into else and is reported as a
            // failed next-page fetch, just as ERROR is.
            val action = when (it?.status) {
                Status.LOADING -> ActionNextSpacePageLoading(null)
                // A SUCCESS with null data throws on !!.
                Status.SUCCESS -> ActionNextSpacePageLoaded(it.data!!)
                else -> ActionError(ErrorActionWrapper(ErrorType.FETCH_SPACE_NEXT_PAGE_FAILED))
            }
            updateState(reducer.reduce(currentState, action))
        }
    }

    private fun observeQuote() {
        stateLiveData.addSource(Transformations.switchMap(quoteDurationInput) {
            // An already consumed Event yields null, so switchMap attaches no source and no quote
            // is requested. The rate's createdAt is sent along with the duration.
            it?.consume()?.let { duration ->
                quoteRepository.requestQuote(
                    currentState.rate!!.createdAt,
                    duration,
                    currentState.selectedZone!!.id,
                    currentState.selectedVehicle?.id,
                    currentState.selectedSpace?.id
                )
            }
        }) {
            val action = when (it.status) {
                Status.LOADING -> ActionFetchQuoteLoading(it.data)
                Status.SUCCESS -> ActionFetchQuoteLoaded(it.data)
                // The error code is fixed at 0 and the Resource message is passed on for display.
                Status.ERROR -> ActionError(
                    ErrorActionWrapper(ErrorType.FETCH_QUOTE_FAILED, 0, it.message)
                )
            }
            updateState(reducer.reduce(currentState, action))
        }
    }

    private fun observeSpacesInput() {
        stateLiveData.addSource(Transformations.switchMap(spacesInput) {
            // Spaces are fetched by the zone id that requestSpaces put in the Event.
            it?.consume()?.let { zoneId ->
                spaceRepository.getSpaces(zoneId)
            }
        }) {
            val action = when (it.status) {
                Status.LOADING -> ActionFetchSpacesLoading(it.data)
                Status.SUCCESS -> ActionFetchSpacesLoaded(it.data)
                Status.ERROR -> ActionError(ErrorActionWrapper(ErrorType.FETCH_SPACES_FAILED))
            }
            updateState(reducer.reduce(currentState, action))
        }
    }

    private fun observeVehiclesInput() {
        // The Event value is ignored; each event refetches all vehicles and replaces any fetch in
        // progress.
        stateLiveData.addSource(vehiclesInput.switchMap { vehicleRepository.getAll() }) {
            val action = when (it.status) {
                Status.LOADING -> ActionFetchVehiclesLoading(it.data)
                Status.SUCCESS -> ActionFetchVehiclesLoaded(it.data)
                Status.ERROR -> ActionError(ErrorActionWrapper(ErrorType.FETCH_VEHICLES_FAILED))
            }
            updateState(reducer.reduce(currentState, action))
        }
    }

    private fun observeRatesForZone() {
        stateLiveData.addSource(
            zoneRatesInput.switchMap {
                // "lpn" zones are rated by vehicle, all others by space
                val type = if (currentState.selectedZone!!.type == "lpn") Rate.Type.VEHICLE else Rate.Type.SPACE
                // For example, a selected zone of type "lpn" with vehicle id 7 asks for a VEHICLE
                // rate keyed by 7; any other type asks for a SPACE rate keyed by the selected
                // space id. The matching selection must be set or !! throws.
                val id = if (currentState.selectedZone!!.type == "lpn") {
                    currentState.selectedVehicle!!.id
                } else {
                    currentState.selectedSpace!!.id
                }
                rateRepository.getLegacyRateForZone(
                    currentState.selectedZone!!.id,
                    type,
                    id
                )
            }) {
                val action: Action<*> = when (it.status) {
                    Status.LOADING -> ActionFetchRatesLoading(it.data)
                    Status.SUCCESS -> ActionFetchRatesLoaded(it.data)
                    // The Resource error code, or 0 when absent, travels with FETCH_RATES_FAILED.
                    Status.ERROR -> ActionError(
                        ErrorActionWrapper(ErrorType.FETCH_RATES_FAILED, it.error?.code ?: 0)
                    )
                }
                updateState(reducer.reduce(currentState, action))
            }
    }

    private fun observeRatesForSpace() {
        stateLiveData.addSource(
            spaceRatesInput.switchMap {
                // Uses the zone uuid rather than its numeric id. Jurisdiction is split into state
                // initials and country code; space, plate and jurisdiction may each be null when
                // not selected.
                rateRepository.getRateForZone(
                    currentState.selectedZone!!.uuid,
                    currentState.selectedSpace?.number,
                    currentState.selectedVehicle?.licensePlateNumber,
                    currentState.selectedVehicle?.jurisdiction?.toStateInitials(),
                    currentState.selectedVehicle?.jurisdiction?.countryCode
                )
            }
        ) {
            // Results reuse the same rate actions as the legacy path, so the reducer gets no sign
            // of which path produced them.
            val action: Action<*> = when (it.status) {
                Status.LOADING -> ActionFetchRatesLoading(it.data)
                Status.SUCCESS -> ActionFetchRatesLoaded(it.data)
                Status.ERROR -> ActionError(
                    ErrorActionWrapper(ErrorType.FETCH_RATES_FAILED, it.error?.code ?: 0)
                )
            }
            updateState(reducer.reduce(currentState, action))
        }
    }

    private fun observeClearSpace() {
        stateLiveData.addSource(clearSpaceInput) {
            // Clearing the space is expressed to the reducer as ActionUserNavigatedToPayment.
            val action: Action<*> = ActionUserNavigatedToPayment(null)
            updateState(reducer.reduce(currentState, action))
        }
    }

    private fun observeSelectedSpace() {
        stateLiveData.addSource(spaceInput) {
            // Reads the Event with peekContent instead of consume, unlike the zone inputs; a null
            // Event is ignored.
            it?.peekContent()?.let { space ->
                val action: Action<*> = ActionUserPickedSpace(space)
                updateState(reducer.reduce(currentState, action))
            }
        }
    }

    private fun observeSelectedVehicle() {
        stateLiveData.addSource(vehicleInput) {
            // Same peekContent pattern as observeSelectedSpace.
            it?.peekContent()?.let { vehicle ->
                val action: Action<*> = ActionUserPickedVehicle(vehicle)
                updateState(reducer.reduce(currentState, action))
            }
        }
    }

    private fun observeSelectedResultZone() {
        stateLiveData.addSource(resultZoneInput) {
            // When consume returns null, the reduce is skipped.
            it?.consume()?.let { zone ->
                val action: Action<*> = ActionUserPickedZone(zone)
                updateState(reducer.reduce(currentState, action))
            }
        }
    }

    private fun observeSelectedNearbyZone() {
        stateLiveData.addSource(nearbyZoneInput) {
            it?.consume()?.let { zone ->
                val action: Action<*> = ActionUserSelectedZoneFromFindParking(zone)
                updateState(reducer.reduce(currentState, action))
            }
        }
    }

    private fun observeQuoteRequest() {
        stateLiveData.addSource(quoteInput) {
            // The reduce runs only when consume returns a value.
            if (it?.consume() != null) {
                val action: Action<*> = ActionUserRequestedQuote(null)
                updateState(reducer.reduce(currentState, action))
            }
        }
    }

    /**
     * Like the other change handlers, it ignores the Event content.
     */
    private fun observeChangeSpace() {
        stateLiveData.addSource(changeSpaceInput) {
            val action: Action<*> = ActionChangeSpace(null)
            updateState(reducer.reduce(currentState, action))
        }
    }

    private fun observeChangeZone() {
        stateLiveData.addSource(changeZoneInput) {
            val action: Action<*> = ActionChangeZone(null)
            updateState(reducer.reduce(currentState, action))
        }
    }

    /**
     * Shares getSpace with observeSpaceLookupBySearch; the two differ only in which actions they
     * reduce and which error they report.
     */
    private fun observeSpaceCheckInput() {
        stateLiveData.addSource(Transformations.switchMap(spaceCheckInput) {
            it?.consume()?.let { space ->
                spaceRepository.getSpace(currentState.selectedZone!!.id, space.number)
            }
        }) {
            // Reports SPACE_AVAILABILITY_CHECK_FAILED on error, where the search path reports
            // SPACE_NOT_FOUND.
            val action = when (it.status) {
                Status.LOADING -> ActionCheckSpaceAvailabilityLoading(it.data)
                Status.SUCCESS -> {
                    ActionCheckSpaceAvailabilityLoaded(it.data)
                }
                Status.ERROR -> {
                    ActionError(ErrorActionWrapper(ErrorType.SPACE_AVAILABILITY_CHECK_FAILED))
                }
            }

            updateState(reducer.reduce(currentState, action))
        }
    }

    private fun observeResetQuote() {
        stateLiveData.addSource(resetQuoteInput) {
            val action: Action<*> = ActionResetQuote(null)
            updateState(reducer.reduce(currentState, action))
        }
    }

    private fun observeZoneIdLookup() {
        stateLiveData.addSource(Transformations.switchMap(zoneIdInput) {
            // The Event is consumed without a null check, since submitZoneId is the only setter
            // and always passes a non-null Event.
            it.consume()?.let { zoneId ->
                zoneRepository.getZoneById(zoneId)
            }
        }) {
            val action = when (it.status) {
                Status.LOADING -> ActionUserPickedZoneByIdLoading(it.data)
                Status.SUCCESS -> ActionUserPickedZoneByIdLoaded(it.data)
                Status.ERROR -> ActionError(ErrorActionWrapper(ErrorType.ZONE_NOT_FOUND))
            }
            updateState(reducer.reduce(currentState, action))
        }
    }

    private fun observeSpaceLookupBySearch() {
        stateLiveData.addSource(Transformations.switchMap(spaceNumberInput) {
            it?.consume()?.let { spaceNumber ->
                spaceRepository.getSpace(currentState.selectedZone!!.id, spaceNumber)
            }
        }) {
            val action = when (it.status) {
                Status.LOADING -> ActionFetchUserEnteredSpaceLoading(it.data)
                Status.SUCCESS -> ActionFetchUserEnteredSpaceLoaded(it.data)
                Status.ERROR -> ActionError(ErrorActionWrapper(ErrorType.SPACE_NOT_FOUND))
            }

            updateState(reducer.reduce(currentState, action))
        }
    }

    private fun observeZoneLookupBySearch() {
        stateLiveData.addSource(Transformations.switchMap(zoneNumberInput) {
            // currentState.location is null until a location is reduced, and it is passed on as
            // is.
            it.consume()?.let { zoneNumber ->
                zoneRepository.getZoneByNumber(zoneNumber, currentState.location)
            }
        }) {
            val action = when (it.status) {
                Status.LOADING -> ActionFetchUserEnteredZoneLoading(it.data)
                Status.SUCCESS -> {
                    // Only zones passing isValidZoneType reach the reducer; a SUCCESS with null
                    // data reduces null.
                    val zones = it.data?.filter { z -> z.isValidZoneType() }

                    ActionFetchUserEnteredZoneLoaded(zones)
                }
                Status.ERROR -> ActionError(ErrorActionWrapper(ErrorType.ZONE_NOT_FOUND))
            }

            updateState(reducer.reduce(currentState, action))
        }
    }

    /**
     * Loads the sessions, then the recent zones derived from them.
     */
    private fun observeRecentZones() {
        // Two chained switchMaps: every emission of the sessions LiveData, loading ones included,
        // restarts getRecentZones with that emission, and a new request restarts both.
        stateLiveData.addSource(recentZonesInput.switchMap {
            sessionRepository.getAll()
        }.switchMap {
            sessionRepository.getRecentZones(it)
        }) {
            // Only the status of the recent zones Resource is mapped; the sessions status is not
            // checked here.
            val action = when (it.status) {
                Status.LOADING -> ActionRecentZonesLoading(it.data)
                Status.SUCCESS -> ActionRecentZonesLoaded(it.data)
                Status.ERROR -> ActionError(ErrorActionWrapper(ErrorType.RECENT_ZONES_UNAVAILABLE))
            }
            updateState(reducer.reduce(currentState, action))
        }
    }

    /**
     * Shares getZoneById with the id and single-zone lookups but reports
     * ZONE_AVAILABILITY_CHECK_FAILED on error.
     */
    private fun observeZoneCheckInput() {
        stateLiveData.addSource(Transformations.switchMap(zoneCheckInput) {
            it?.consume()?.let { zone ->
                zoneRepository.getZoneById(zone.id)
            }
        }) {
            val action = when (it.status) {
                Status.LOADING -> ActionCheckZoneAvailabilityLoading(it.data)
                Status.SUCCESS -> {
                    ActionCheckZoneAvailabilityLoaded(it.data)
                }
                Status.ERROR -> {
                    ActionError(ErrorActionWrapper(ErrorType.ZONE_AVAILABILITY_CHECK_FAILED))
                }
            }
            updateState(reducer.reduce(currentState, action))
        }
    }

    /**
     * Looks up the operator login zone by id.
     */
    private fun observeSingleZoneLookup() {
        // Fed only by submitNearbyZone when no zone is given and an operator login exists.
        stateLiveData.addSource(Transformations.switchMap(singleZoneIdInput) {
            it?.consume()?.let { zoneId ->
                zoneRepository.getZoneById(zoneId)
            }
        }) {
            val action = when (it.status) {
                Status.LOADING -> ActionFetchSingleZoneLoading(it.data)
                Status.SUCCESS -> ActionFetchSingleZoneLoaded(it.data)
                Status.ERROR -> ActionError(ErrorActionWrapper(ErrorType.SINGLE_ZONE_NOT_FOUND))
            }
            updateState(reducer.reduce(currentState, action))
        }
    }

    /**
     * Steps of the flow held in ViewState.screen; a new ViewState starts at
     * LOAD_ZONE_CONFIGURATION, and the reducer moves it on.
     */
    enum class Screen {
        LOAD_ZONE_CONFIGURATION,
        ENTER_ZONE,
        MULTI_ZONE_OPTION,
        CHECK_ZONE_AVAILABILITY,
        FETCH_SPACES,
        FETCH_VEHICLES,
        ENTER_SPACE,
        CHECK_SPACE_AVAILABILITY,
        ENTER_VEHICLE,
        FETCH_RATES,
        ENTER_RATE,
        ENTER_RATE_QUOTE_EXPIRED,
        FETCH_QUOTE,
        QUOTE_RECEIVED,
        CARD_FETCHED
    }

    /**
     * State of the create session flow.
     */
    data class ViewState(
        val nearbyZones: List<Zone>? = null,
        val recentZones: List<Zone>? = null,
        val multiOptionZones: List<Zone>? = null,
        val selectedZone: Zone? = null,
        val spaces: List<Space>? = null,
        val vehicles: List<Vehicle>? = null,
        val selectedSpace: Space? = null,
        val selectedVehicle: Vehicle? = null,
        val rate: Rate? = null,
        val spaceAvailability: Space? = null,
        val zoneAvailability: Zone? = null,
        val quote: Quote? = null,
        val hasCard: Boolean = false,
        val hasWallet: Boolean = false,
        val location: Location? = null,
        val screen: Screen = Screen.LOAD_ZONE_CONFIGURATION,
        val changeScene: Boolean = true,
        val error: ErrorType? = ErrorType.NONE,
        val errorMessage: String? = null,
        val checkedForSingleZone: Boolean = false,
        val checkedZoneAvailability: Boolean = false,
        val fetchedUserPickedZone: Boolean = false,
        val fetchedSpaces: Boolean = false,
        val fetchedVehicles: Boolean = false,
        val checkedSpaceAvailability: Boolean = false,
        val fetchedRates: Boolean = false,
        val fetchedQuote: Boolean = false,
        val fetchedZoneSuggestions: Boolean = false,
        val showedQuote: Boolean = false,
        val serverErrorFetchingRates: Boolean = false,
        val nearbyZonesAvailable: Boolean = true,
        val newPageLoaded: Boolean = false,
        val newPageFound: Boolean = false,
        val appSettings: AppSettings? = null
    ) {

        /**
         * The kind of error the view should present.
         */
        enum class ErrorType {
            NEARBY_ZONES_UNAVAILABLE,
            RECENT_ZONES_UNAVAILABLE,
            SINGLE_ZONE_NOT_FOUND,
            ZONE_IS_CLOSED,
            ZONE_NOT_FOUND,
            SPACE_CLOSED,
            SPACE_NOT_FOUND,
            ZONE_AVAILABILITY_CHECK_FAILED,
            SPACE_AVAILABILITY_CHECK_FAILED,
            FETCH_VEHICLES_FAILED,
            FETCH_SPACES_FAILED,
            FETCH_RATES_FAILED,
            FETCH_QUOTE_FAILED,
            FETCH_SPACE_NEXT_PAGE_FAILED,
            /**
             * Means no error; dismissError reduces it and a new ViewState starts with it.
             */
            NONE
        }
    }
}
