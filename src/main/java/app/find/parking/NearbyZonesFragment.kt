/*
 * Shows a bottom-sheet list of parking zones from a FindParkingViewModel shared with the activity
 * and, when search is enabled, Mapbox address suggestions and recent search history. Zone results
 * arrive through LiveData observers registered in onCreate. Typed text either filters zones by
 * number (digits only) or starts an address search, whose callback fills the suggestion and
 * history adapters. One RecyclerView shows either the zones adapter alone or a ConcatAdapter of
 * zones, suggestions and history, and showState switches among list, no-results, error and loading
 * views. onCreate must build the adapters before onViewCreated attaches them, and views are bound
 * before listeners use them.
 */
package app.find.parking

import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.passportparking.mobile.asburypark.R
import com.mapbox.search.CompletionCallback
import com.mapbox.search.MapboxSearchSdk
import com.mapbox.search.ResponseInfo
import com.mapbox.search.SearchEngine
import com.mapbox.search.SearchOptions
import com.mapbox.search.SearchRequestTask
import com.mapbox.search.SearchSelectionCallback
import com.mapbox.search.record.HistoryDataProvider
import com.mapbox.search.record.HistoryRecord
import search.result.SearchResult
import com.mapbox.search.result.SearchSuggestion
import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.reObserve
import io.parking.core.data.zone.Zone
import io.parking.core.ui.widgets.StatusViews
import app.ui.base.BaseFragment
import app.extensions.addDisposable
import app.extensions.hide
import app.extensions.hideKeyboard
import app.extensions.show
import permissions.LocationPermissionChecker
import app.navigation.RouterNavigator
import javax.inject.Inject

/**
 * The bottom sheet list of nearby (or searched) parking zones.
 *
 * Shows a list of tappable parking zones and a search box for finding places by name/address.
 */
class NearbyZonesFragment : BaseFragment(), StatusViews.RefreshHandler {

    /**
     * Obtained from the activity's ViewModelProvider in onCreate, so other fragments of the same
     * activity read and write this same instance.
     */
    lateinit var findParkingViewModel: FindParkingViewModel
    /**
     * Must be injected before onCreate, which uses it to build the view model.
     */
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory

    lateinit var navigator: RouterNavigator

    /**
     * Stays null unless searchEnabled, so every address search and selection through it is
     * skipped.
     */
    private var searchEngine: SearchEngine? = null
    /**
     * Holds the latest address request. It is cancelled before a new one starts and in onDestroy.
     */
    private var searchTask: SearchRequestTask? = null
    private var historyDataProvider: HistoryDataProvider? = null

    /**
     * Created only by setupAdapters. It holds Mapbox suggestions, which onZonesResource clears.
     */
    private var suggestionsAdapter: NearbySuggestionsAdapter? = null
    private var recentHistoryAdapter: NearbyMixedAdapter? = null
    /**
     * Orders items as zones, then suggestions, then history. When it is null, the RecyclerView
     * uses zonesAdapter directly.
     */
    private var concatAdapter: ConcatAdapter? = null

    /**
     * Parent container of errorLayout and noResultsLayout. showState shows it for both the failure
     * and the error states.
     */
    private lateinit var failureEmptyState: ConstraintLayout

    private lateinit var fusedLocationProviderClient: FusedLocationProviderClient
    private lateinit var zonesAdapter: ZonesAdapter
    private lateinit var viewManager: RecyclerView.LayoutManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchEditText: EditText
    private lateinit var searchSuggestion: ConstraintLayout

    /**
     * Nullable, so showState can hide it before bindViews has run.
     */
    private var progressBar: View? = null
    private var errorLayout: View? = null
    private var noResultsLayout: View? = null
    private var retryButton: Button? = null
    /**
     * Lives in another fragment's view and stays null when that view is not found.
     */
    private var searchHereButton: Button? = null

    /**
     * The observers are kept as fields so the same instances are passed to LiveData on each
     * registration.
     */
    private val zonesObserver = Observer<Resource<List<Zone>>> {
        onZonesResource(it)
    }
    private val detailStateObserver = Observer<Int?> {
        onDetailStateChanged(it)
    }
    private val searchModeObserver = Observer<SearchMode?> {
        onModeChanged(it)
    }

    /**
     * Shared by searchByAddress (answers come in onSuggestions) and by onSuggestionSelected
     * (answers come in onResult).
     */
    private val suggestionCallback = object : SearchSelectionCallback {
        override fun onCategoryResult(suggestion: SearchSuggestion, results: List<SearchResult>, responseInfo: ResponseInfo) {}

        // Replaces the zone rows with suggestions, loads history asynchronously, logs the query,
        // then picks the list or no-results state.
        override fun onSuggestions(suggestions: List<SearchSuggestion>, responseInfo: ResponseInfo) {
            zonesAdapter.submitList(emptyList())
            suggestionsAdapter?.submitList(suggestions)
            historyDataProvider?.getAll(object : CompletionCallback<List<HistoryRecord>> {
                override fun onComplete(result: List<HistoryRecord>) {
                    // An empty history leaves the history adapter as it was.
                    if (result.isEmpty()) return
                    val concat = concatAdapter
                    val history = recentHistoryAdapter
                    // recentHistoryAdapter is part of the ConcatAdapter from construction, and
                    // onZonesResource removes it. This puts it back; ConcatAdapter.addAdapter
                    // leaves the list unchanged if it is already present.
                    if (concat != null && history != null) {
                        concat.addAdapter(history)
                    }
                    recentHistoryAdapter?.submitList(result)
                }

                override fun onError(e: Exception) {
                }
            })
            // Also called after new zone data in onZonesResource, so each list refresh sets the
            // map-ready flag back to false.
            findParkingViewModel.setMapReady(false)
            analytics.logEvent("find_parking_search_request",
                bundleOf(
                    "searched_value" to responseInfo.requestOptions.query,
                    "is_value_found" to suggestions.isNotEmpty().toString())
            )

            // searchByAddress set the mode to SEARCH_BY_ADDRESS, so an empty result shows the
            // no_suggestions_found text with the typed query.
            when {
                suggestions.isEmpty() -> showState(false, true, false, false)
                else -> showState(true, false, false, false)
            }
        }

        // Moves the search point to the chosen place. A result without a coordinate only hides the
        // keyboard.
        override fun onResult(suggestion: SearchSuggestion, result: SearchResult, responseInfo: ResponseInfo) {
            result.coordinate?.let { findParkingViewModel.updateSearchPoint(it) }
            view?.hideKeyboard(requireActivity())
        }

        // Shows the error view. Its message and retry action come from getFailureMessage for the
        // current mode.
        override fun onError(e: Exception) {
            showState(false, false, true, false)
        }
    }

    /**
     * Sets up state that must exist before the view: the view model, the location client,
     * observers, and the adapters that setupRecyclerView later attaches.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findParkingViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(FindParkingViewModel::class.java)

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(requireActivity())

        // Resets the mode on every creation, so an address search from a previous instance does
        // not set the header or messages.
        findParkingViewModel.filterMode.value = SearchMode.FILTER

        findParkingViewModel.nearbyZonesResult.reObserve(this, zonesObserver)
        findParkingViewModel.detailState.observe(this, detailStateObserver)
        findParkingViewModel.filterMode.observe(this, searchModeObserver)

        // Built here rather than in onViewCreated, because setupAdapters needs it as the first
        // part of the ConcatAdapter.
        zonesAdapter = ZonesAdapter(findParkingViewModel.getSearchTitle(requireContext()))

        // Each zone tap goes to onZoneSelected. The subscription is added to the base fragment's
        // compositeDisposable.
        compositeDisposable.addDisposable(zonesAdapter.stream
                .subscribe {
                    onZoneSelected(it)
                })

        // Without search enabled, searchEngine, historyDataProvider and the extra adapters stay
        // null, and every ?. call on them is skipped.
        if (findParkingViewModel.searchEnabled) {
            setupAdapters()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_nearby_zones_bottom_sheet_content, container, false)
    }

    /**
     * Cancels a pending address search so its callback does not arrive for a destroyed fragment.
     */
    override fun onDestroy() {
        searchTask?.cancel()
        super.onDestroy()
    }

    /**
     * Called through StatusViews.RefreshHandler. It asks the view model for a fresh user location,
     * which leads to a new nearby-zones result.
     */
    override fun onRetry() {
        findParkingViewModel.refreshUserLocation()
    }

    /**
     * Order matters: bindViews sets searchEditText and failureEmptyState, and setupRecyclerView
     * reads the text and calls showState, which returns early until recyclerView and
     * failureEmptyState both exist.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews(view)
        setupRecyclerView(view)
        setupListeners(view)
        observeBottomSheetHeight(view)
    }

    /**
     * Each adapter's stream feeds its own handler. Zones, suggestions and history are combined in
     * that order into one ConcatAdapter.
     */
    private fun setupAdapters() {
        searchEngine = MapboxSearchSdk.getSearchEngine()
        historyDataProvider = MapboxSearchSdk.serviceProvider.historyDataProvider()
        suggestionsAdapter = NearbySuggestionsAdapter()
        compositeDisposable.addDisposable(suggestionsAdapter?.stream?.subscribe {
            onSuggestionSelected(it)
        })

        recentHistoryAdapter = NearbyMixedAdapter(getString(R.string.search_recent_history))
        compositeDisposable.addDisposable(recentHistoryAdapter?.stream?.subscribe {
            onRecentSelected(it)
        })

        concatAdapter = ConcatAdapter(zonesAdapter, suggestionsAdapter, recentHistoryAdapter)
    }

    /**
     * Resolves a tapped suggestion through the engine. The answer returns to
     * suggestionCallback.onResult.
     */
    private fun onSuggestionSelected(suggestion: SearchSuggestion) {
        searchEngine?.select(suggestion, suggestionCallback)
    }

    /**
     * History records already carry a coordinate, so no search request is made. A record without
     * one is ignored.
     */
    private fun onRecentSelected(record: HistoryRecord) {
        record.coordinate?.let { findParkingViewModel.updateSearchPoint(it) }
    }

    /**
     * Looks up views, sets the header and hint from the view model's search title, and connects
     * the "search here" button when the parent view is found.
     */
    private fun bindViews(view: View) {
        searchEditText = view.findViewById(R.id.searchZonesEditText)

        // Only with search enabled is plain text input set. Otherwise the field keeps the input
        // type from the layout.
        if (findParkingViewModel.searchEnabled) {
            searchEditText.inputType = InputType.TYPE_CLASS_TEXT
        }

        progressBar = view.findViewById<ProgressBar>(R.id.progressBar)
        searchSuggestion = view.findViewById(R.id.searchZoneSuggestions)
        failureEmptyState = view.findViewById(R.id.failureEmptyState)
        errorLayout = failureEmptyState.findViewById<LinearLayout>(R.id.errorLayout)
        noResultsLayout = failureEmptyState.findViewById<LinearLayout>(R.id.noResultsLayout)
        retryButton = failureEmptyState.findViewById(R.id.retryButton)

        val locationType = findParkingViewModel.getSearchTitle(requireContext())
        val header = view.findViewById<TextView>(R.id.headerTitle)
        // headerTitle and the hint both include the search title, e.g. a title "Zone" fills both
        // format strings with "Zone".
        header?.text = getString(R.string.nearby_location_type, locationType)
        view.findViewById<EditText>(R.id.searchZonesEditText)
                .hint = getString(R.string.search_location_type, locationType)

        // The "search here" button lives in the view of the fragment tagged "f0"
        getParentView()?.let {
            // bindSearchHereButton is only called when the parent view exists, so the button's
            // click listener depends on that fragment.
            searchHereButton = it.findViewById(R.id.searchHereButton)
            bindSearchHereButton()
        }
    }

    /**
     * Connects the cancel button, touches on the field, the suggestion row and text changes. It
     * must run after bindViews because it uses searchEditText and searchSuggestion.
     */
    private fun setupListeners(view: View) {
        view.findViewById<Button>(R.id.cancelSearchButton)
            .setOnClickListener { onCancelClick(it) }

        // Returning false lets the EditText still handle the touch itself, placing the cursor and
        // opening the keyboard.
        searchEditText.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Any detail state other than half-expanded makes onDetailStateChanged clear the
                // field's focus, so requestFocus comes after this call.
                findParkingViewModel.setDetailState(BottomSheetBehavior.STATE_EXPANDED)
                v.requestFocus()
                // A touch on the trailing area of the field clears the search
                if (event.x < (v.width - (v.paddingRight * 5.0))) {
                    analytics.logEvent("find_parking_search_field_tapped")
                } else {
                    resetSearch()
                }

                return false
            }
        })

        // Tapping the "Search for …" row sends the raw text as a zone-number query to the view
        // model.
        searchSuggestion.setOnClickListener {
            findParkingViewModel.setZoneNumberQuery(searchEditText.text.toString())
            analytics.logEvent("find_parking_search_field_value_searched",
                bundleOf("SearchedValue" to searchEditText.text))
        }

        searchEditText.addTextChangedListener(object : TextWatcher {
            // Runs on every edit, including setText from resetSearch. Non-empty text shows the
            // suggestion row. Text such as "12" filters zones in the view model, while "12 Main"
            // starts an address search.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    if (it.count() > 0) updateSearchSuggestion(true, it.toString()) else updateSearchSuggestion(false, "")

                    if (TextUtils.isDigitsOnly(it)) findParkingViewModel.filterNearbyZones(it.toString()) else searchByAddress(it.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
    }

    /**
     * Clears the search and logs the cancel event.
     */
    private fun onCancelClick(view: View) {
        resetSearch()
        analytics.logEvent("find_parking_search_field_cancel")
    }

    /**
     * Attaches the list, then restores what it should show: a rerun of the search if the field
     * holds text, or else the last zone result.
     */
    private fun setupRecyclerView(view: View) {
        viewManager = LinearLayoutManager(requireContext())
        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerNearbyZones).apply {
            layoutManager = viewManager

            // concatAdapter exists only when search is enabled.
            adapter = concatAdapter ?: zonesAdapter

            // With the animator removed, list replacements show at once without change animations.
            itemAnimator = null
        }

        // Repeats the same choice as onTextChanged, by digits or by address, for text already in
        // the field, and shows the cancel button and suggestion row.
        if (searchEditText.text.isNotEmpty()) {
            if (TextUtils.isDigitsOnly(searchEditText.text))
                findParkingViewModel.filterNearbyZones(searchEditText.text.toString())
            else searchByAddress(searchEditText.text.toString())

            val button = view.findViewById<Button>(R.id.cancelSearchButton)
            button.show()
            updateSearchSuggestion(true, searchEditText.text.toString())
        } else {
            // If no zone result has arrived yet, nothing is shown here and the observer fills the
            // list later.
            findParkingViewModel.nearbyZonesResult.value?.data?.apply {
                zonesAdapter.setZones(this)
                when {
                    isEmpty() -> showState(false, true, false, false)
                    else -> showState(true, false, false, false)
                }
            }
        }
    }

    /**
     * Example: title "Zone" and input "12" give: Search for Zone "12".
     */
    private fun buildSearchString(searchString: String): String =
        "Search for ${findParkingViewModel.getSearchTitle(requireContext())} \"" + searchString + "\""

    /**
     * Cancels the previous request and asks for at most 10 suggestions with a 500 ms debounce. It
     * sets the mode to SEARCH_BY_ADDRESS and shows loading until suggestionCallback replaces that
     * state.
     */
    private fun searchByAddress(textInput: String) {
        searchTask?.cancel()
        searchTask = searchEngine?.search(
            textInput,
            SearchOptions(limit = 10, requestDebounce = 500),
            suggestionCallback
        )
        searchSuggestion.hide()
        findParkingViewModel.filterMode.value = SearchMode.SEARCH_BY_ADDRESS
        showState(false, false, false, true)
    }

    /**
     * With show true, it shows the cancel button, header and suggestion row with the built text.
     * With false, it hides the row and the header, but not the cancel button.
     */
    private fun updateSearchSuggestion(show: Boolean, input: String?) {
        when (show) {
            true -> {
                view?.findViewById<Button>(R.id.cancelSearchButton)?.show()
                view?.findViewById<TextView>(R.id.headerTitle)?.show()
                searchSuggestion.show()
                searchSuggestion.findViewById<TextView>(R.id.textZoneSearchString)?.text =
                    buildSearchString(input ?: "")
            }

            else -> {
                searchSuggestion.hide()
                view?.findViewById<TextView>(R.id.headerTitle)?.hide()
            }
        }
    }

    /**
     * Hides every state view, then shows exactly one. The flags are checked in the order content,
     * failure, error, loading, and the first true one wins. All false shows the list.
     */
    private fun showState(contentState: Boolean, failureState: Boolean, errorState: Boolean, loadingState: Boolean) {
        progressBar?.hide()
        noResultsLayout?.hide()
        errorLayout?.hide()
        // LiveData can call this before onViewCreated. Until both lateinit views are bound, only
        // the nullable views are hidden.
        if (!::recyclerView.isInitialized || !::failureEmptyState.isInitialized) return
        recyclerView.hide()
        failureEmptyState.hide()
        when {
            contentState -> {
                recyclerView.show()
                // The header is re-shown with content only in SEARCH mode. In the other modes its
                // visibility is left to updateSearchSuggestion.
                if (findParkingViewModel.filterMode.value == SearchMode.SEARCH)
                    view?.findViewById<TextView>(R.id.headerTitle)?.show()
            }

            failureState -> {
                failureEmptyState.show()
                // The no-results text depends on the mode. A null mode is treated like FILTER.
                val message = when (findParkingViewModel.filterMode.value) {
                    SearchMode.FILTER -> getString(
                        R.string.no_results_found_map,
                        findParkingViewModel.getSearchTitle(requireContext())
                    )
                    SearchMode.SEARCH -> getString(
                        R.string.no_results_found_number,
                        findParkingViewModel.getSearchTitle(requireContext()), searchEditText.text
                    )
                    SearchMode.SEARCH_BY_ADDRESS -> getString(R.string.no_suggestions_found, searchEditText.text)
                    null -> getString(R.string.no_results_found_map, findParkingViewModel.getSearchTitle(requireContext()))
                }
                val noResultsText = noResultsLayout?.findViewById<TextView>(R.id.noResultsText)
                noResultsText?.text = message
                noResultsLayout?.show()
                view?.findViewById<TextView>(R.id.headerTitle)?.hide()
            }

            errorState -> {
                failureEmptyState.show()
                // With a null mode the message is null, so the error text is cleared and the retry
                // button keeps its previous listener.
                val message = findParkingViewModel.filterMode.value?.let { getFailureMessage(it) }
                val errorText = errorLayout?.findViewById<TextView>(R.id.errorText)
                errorText?.text = message
                errorLayout?.show()
            }

            loadingState -> {
                progressBar?.show()
            }

            else -> recyclerView.show()
        }
    }

    /**
     * Also rebinds the retry button for the mode: FILTER refreshes the user location, SEARCH
     * resends the zone-number query, and SEARCH_BY_ADDRESS repeats the address search.
     */
    private fun getFailureMessage(type: SearchMode): String = when (type) {
        SearchMode.FILTER -> {
            retryButton?.setOnClickListener { onSearchRetryClick(it) }
            getString(R.string.nearby_zones_failure)
        }
        SearchMode.SEARCH -> {
            retryButton?.setOnClickListener { onFilterRetryClick(it) }
            val locationType = findParkingViewModel.getSearchTitle(requireContext())
            "Your request for $locationType \"${searchEditText.text}\" has failed."
        }
        SearchMode.SEARCH_BY_ADDRESS -> {
            retryButton?.setOnClickListener { onAddressRetryClick(it) }
            val locationType = findParkingViewModel.getSearchTitle(requireContext())
            "Your request for $locationType \"${searchEditText.text}\" has failed."
        }
    }

    /**
     * Same query and log event as a tap on the suggestion row.
     */
    private fun onFilterRetryClick(view: View) {
        findParkingViewModel.setZoneNumberQuery(searchEditText.text.toString())
        analytics.logEvent("find_parking_search_field_value_searched",
            bundleOf("SearchedValue" to searchEditText.text))
    }

    private fun onSearchRetryClick(view: View) {
        findParkingViewModel.refreshUserLocation()
    }

    /**
     * Reruns the address search with the current text, which again shows the loading state.
     */
    private fun onAddressRetryClick(view: View) {
        searchByAddress(searchEditText.text.toString())
    }

    /**
     * Returns the view of the fragment tagged "f0" in the activity's fragment manager. It is null
     * if there is no activity, no such fragment, or no view yet.
     */
    private fun getParentView(): View? {
        activity?.apply {
            val mainFragment = supportFragmentManager.findFragmentByTag("f0")
            return mainFragment?.view
        }
        return null
    }

    /**
     * Hides the cancel button, returns to FILTER mode, half-expands the sheet and empties the
     * field. Emptying the field triggers the TextWatcher again.
     */
    private fun resetSearch() {
        view?.findViewById<Button>(R.id.cancelSearchButton)?.hide()
        findParkingViewModel.filterMode.value = SearchMode.FILTER
        // onDetailStateChanged ignores the half-expanded state, so focus is cleared explicitly below.
        findParkingViewModel.setDetailState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        updateSearchSuggestion(false, "")
        searchEditText.setText("")
        // Needed because the half-expanded state makes onDetailStateChanged leave focus as it is.
        searchEditText.clearFocus()
    }

    @SuppressLint("MissingPermission")
    private fun bindSearchHereButton() {
        // Each tap goes to onSearchHereClick.
        searchHereButton?.setOnClickListener { onSearchHereClick(it) }
    }

    /**
     * Measures the layout once and gives the view model the space above the inner bottomSheet
     * frame as the list's peek height. For example, a root 800 px tall with a 600 px frame gives
     * 200.
     */
    private fun observeBottomSheetHeight(view: View) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removed first so the measurement runs only after the first layout pass.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val bottomSheetHeight = view.findViewById<FrameLayout>(R.id.bottomSheet).height
                val peekHeight = view.height - bottomSheetHeight

                findParkingViewModel.listPeekHeight = peekHeight
                findParkingViewModel.setPeekHeight(peekHeight)
            }
        })
    }

    @SuppressLint("MissingPermission")
    private fun onSearchHereClick(view: View) {
        findParkingViewModel.setDetailState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        findParkingViewModel.userLocationData.value?.let {
            findParkingViewModel.updateUserLocation(it)
        } ?: run {
            if (LocationPermissionChecker.hasLocationPermission(requireContext())) {
                fusedLocationProviderClient.lastLocation.addOnSuccessListener { onUserLocation(it) }
            }
        }
    }

    private fun onUserLocation(location: Location) {
        findParkingViewModel.updateUserLocation(location)
    }

    /**
     * Sets the header to the nearby-zones text in FILTER and SEARCH modes, and to the suggestions
     * title in SEARCH_BY_ADDRESS mode.
     */
    private fun onModeChanged(mode: SearchMode?) {
        when (mode) {
            SearchMode.FILTER, SearchMode.SEARCH -> {
                view?.findViewById<TextView>(R.id.headerTitle)?.text =
                    getString(R.string.nearby_location_type, findParkingViewModel.getSearchTitle(requireContext()))
            }
            SearchMode.SEARCH_BY_ADDRESS -> {
                view?.findViewById<TextView>(R.id.headerTitle)?.text = getString(R.string.search_suggestions)
            }
            null -> {}
        }
    }

    /**
     * Receives the view model's detailState. setDetailState calls from the field's touch listener
     * and from resetSearch come back through here.
     */
    private fun onDetailStateChanged(state: Int?) {
        when (state) {
            // Half-expanded keeps the current focus; any other non-null state clears it once the
            // field exists.
            BottomSheetBehavior.STATE_HALF_EXPANDED -> {
            }
            else -> if (state != null && ::searchEditText.isInitialized) {
                searchEditText.clearFocus()
            }
        }
    }

    /**
     * SUCCESS replaces any suggestions and history with the new zones. ERROR and LOADING only
     * switch the state view. Other statuses and a SUCCESS without data change nothing.
     */
    private fun onZonesResource(resource: Resource<List<Zone>>) {
        when (resource.status) {
            Status.SUCCESS -> resource.data?.let {
                val suggestions = suggestionsAdapter
                val history = recentHistoryAdapter
                // Only when search is enabled: the suggestions are emptied and the history adapter
                // is removed until onSuggestions adds it back.
                if (suggestions != null && history != null) {
                    suggestions.submitList(emptyList())
                    concatAdapter?.removeAdapter(history)
                }

                // An unknown location-services value counts as disabled.
                zonesAdapter.setLocationEnabled(findParkingViewModel.locationServicesEnabled.value ?: false)
                zonesAdapter.setZones(it)
                findParkingViewModel.setMapReady(false)

                when {
                    it.isEmpty() -> showState(false, true, false, false)
                    else -> showState(true, false, false, false)
                }
            }
            Status.ERROR -> {
                showState(false, false, true, false)
            }
            Status.LOADING -> {
                showState(false, false, false, true)
            }
            else -> {}
        }
    }

    /**
     * Selects the zone, reopens the list sheet at half height if it was hidden, marks the camera
     * as moving and switches the screen to the zone-details sheet.
     */
    private fun onZoneSelected(zone: Zone) {
        findParkingViewModel.selectZone(zone.id)

        findParkingViewModel.listStateLiveData.value?.let { listState ->
            if (listState == BottomSheetBehavior.STATE_HIDDEN) {
                findParkingViewModel.setListStateLiveData(BottomSheetBehavior.STATE_HALF_EXPANDED)
            }
        }
        findParkingViewModel.setCameraMoving(true)
        findParkingViewModel.setScreenState(FindParkingViewModel.ScreenState.SHOW_ZONE_DETAILS_BOTTOM_SHEET)
    }

    /**
     * The mode sets the header text, the no-results and error messages, and the retry action.
     * FILTER is set on creation and on reset, and SEARCH_BY_ADDRESS is set by searchByAddress.
     */
    enum class SearchMode {
        FILTER,
        SEARCH,
        SEARCH_BY_ADDRESS
    }
}
