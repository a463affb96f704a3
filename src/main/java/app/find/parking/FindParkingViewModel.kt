/*
 * Holds the state of a find-parking map screen and turns location and zone-number searches into
 * one zone list. loadInitialZoom reads the city center from the app settings on the io dispatcher
 * and sets the first location and search query. It then wires two sources into nearbyZonesResult,
 * so no results arrive before it has run. searchQuery and zoneNumberQuery each pass through
 * switchMap to a repository LiveData, and the result also sets filterMode. Most UI-state setters
 * write only when the value changes, and settings-driven camera zoom is computed from a radius in
 * miles on the main dispatcher.
 */
package app.find.parking

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import app.remoteconfig.SettingsRepository
import app.util.formatDistanceImperial
import app.util.formatDistanceMetric
import app.util.getLocale
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CameraState
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import app.find.parking.NearbyZonesFragment.SearchMode
import io.parking.core.data.Resource
import io.parking.core.data.zone.Zone
import io.parking.core.data.zone.ZoneAvailability
import io.parking.core.data.zone.ZoneRepository
import app.preferences.Preferences
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import legend.MapLegendPin
import java.util.Locale
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.log2
import kotlin.math.pow
import kotlin.math.sqrt
import wallet.DispatcherProvider
import javax.inject.Inject

class FindParkingViewModel @Inject constructor(
    private val zoneRepository: ZoneRepository,
    private val preferences: Preferences,
    val settingsRepo: SettingsRepository,
    private val coroutineContextProvider: DispatcherProvider
) : ViewModel() {

    // region data structures

    val appSettingsLiveData get() = settingsRepo.observeAppSettings(true)

    /**
     * searchLocation is where zones are searched around and userLocation is passed separately.
     * searchRadius is null until searchRadiusLiveData has a value.
     */
    private data class SearchQuery(val searchLocation: Location, val userLocation: Location, val searchRadius: Int?)

    /**
     * Defines components that run Location in the app. We expect them to update their state asynchronously
     * so we have a state the we can subscribe to for when all of them declare they are ready.
     */
    enum class LocationComponent {
        // Each value maps to one LiveData in onLocationComponentChanged, and locationReady needs
        // both to be true.
        PERMISSION,
        SERVICES
    }

    enum class ScreenState {
        NEARBY_ZONES_BOTTOM_SHEET_CONTAINER_VIEW_LOADED,
        SHOW_NEARBY_ZONES_BOTTOM_SHEET,
        SHOW_ZONE_DETAILS_BOTTOM_SHEET,
        SHOW_POI_DETAILS_BOTTOM_SHEET
    }

    // endregion

    // region private vars

    var cameraState: CameraState? = null
    var zoneGeoJsonSource: GeoJsonSource? = null
    var searchEnabled = false
    var sheetOpen = false
    var followingUser = false
    var searchTitle : String? = null
    /**
     * Set only by location-search results, not by zone-number results, so filtering always narrows
     * the last location search.
     */
    private lateinit var nearbyZonesCopy: Resource<List<Zone>>
    /**
     * previousZone and previousFeature keep the value that selectZone or setSelectedFeature
     * replaced.
     */
    var previousZone: Zone? = null
    var previousFeature: Feature? = null
    private val searchQuery: MutableLiveData<SearchQuery>

    // endregion

    // region public vars

    val userLocationData = MutableLiveData<Location>()
    val searchRadiusLiveData = MutableLiveData<Int>()
    val nearbyZonesResult = MediatorLiveData<Resource<List<Zone>>>()
    /**
     * Switched to SEARCH when a zone-number result arrives, and back to FILTER on location results
     * or local filtering.
     */
    val filterMode = MutableLiveData(SearchMode.FILTER)
    val centerPoint = MutableLiveData<Point>()

    val selectedZone = MutableLiveData<Zone>()
    val selectedFeature = MutableLiveData<Feature>()

    // I use a LiveData here so I have one source of zone results
    // zones can be searched by string or location
    private var zoneNumberQuery : MutableLiveData<String>
    val screenState = MutableLiveData<ScreenState>()
    val mapReady = MutableLiveData<Boolean>()
    val cameraMoving = MutableLiveData<Boolean>()
    val peekHeight = MutableLiveData<Int>()
    /**
     * listStateLiveData and sheetState hold BottomSheetBehavior state constants, with null meaning
     * no state yet.
     */
    val listStateLiveData = MutableLiveData<Int?>()
    val detailState = MutableLiveData<Int>()
    val sheetState = MutableLiveData<Int?>()
    val locationPermissionGranted = MutableLiveData<Boolean>()
    val locationServicesEnabled = MutableLiveData<Boolean>()
    val locationReady = MutableLiveData<Boolean>()

    var listPeekHeight = -1
    var detailOffset = -1
    var filterOptions = listOf<MapLegendPin>()

    // endregion

    // region initializer

    // initialize variables to safely access from within functions
    init {
        // Both queries start empty, so the switchMap sources emit nothing until the first query is
        // set.
        searchQuery = MutableLiveData()

        zoneNumberQuery = MutableLiveData()
    }

    // endregion

    // region internal helpers

    private fun fetchFindParkingZoom(latitude: Double, callback: (Double) -> Unit) {
        // Settings are read on io, and the nested main launch makes sure the callback, which moves
        // the map camera, runs on the main thread.
        viewModelScope.launch(coroutineContextProvider.io) {
            val findParkingZoom = settingsRepo.fetchAppSettings(true).findParkingDefaultRadius
            // The callback runs on the main thread.
            viewModelScope.launch(coroutineContextProvider.main) {
                // findParkingDefaultRadius is passed in as the radius in miles.
                val baseZoom = zoomForRadius(latitude, findParkingZoom)
                callback(baseZoom)
            }
        }
    }

    private fun buildCameraOptions(location: Point, zoomValue: Double): CameraOptions {
        // Pitch and bearing carry over from the last recorded camera, or default to 10 and 0 when
        // none is recorded.
        return CameraOptions.Builder()
            .center(location)
            .zoom(zoomValue)
            .pitch(cameraState?.pitch ?: 10.0)
            .bearing(cameraState?.bearing ?: 0.0)
            .build()
    }

    private fun getSelectedZoneId(): Long {
        // Yields -1 with no selection, so callers treat any id of zero or less as nothing
        // selected.
        return selectedZone.value?.id ?: -1
    }

    private fun wireDataSources() {
        // Each new zone number swaps in a fresh repository LiveData, and the user location is read
        // when the query emits.
        nearbyZonesResult.addSource(zoneNumberQuery.switchMap {
            zoneRepository.getZoneByNumber(it, userLocationData.value)
        }) {
            filterMode.value = SearchMode.SEARCH
            nearbyZonesResult.value = it
        }
        nearbyZonesResult.addSource(searchQuery.switchMap {
            zoneRepository.getNearbyZones(
                it.searchLocation,
                it.userLocation,
                it.searchRadius,
                null,
                null)
        }) { result ->
            filterMode.value = SearchMode.FILTER
            nearbyZonesResult.value = result
            // Keeping the unfiltered result lets filterNearbyZones restore the full list when the
            // filter text is cleared.
            nearbyZonesCopy = result // copy of value for filters
        }
    }

    private fun selectZoneById(zones: List<Zone>, zoneId: Long) {
        // The first zone whose id matches is selected. With no match, selectedZone keeps its old
        // value, and an empty list clears it.
        if (!zones.isNullOrEmpty()) {
            for (zone in zones) {
                if (zone.id == zoneId) {
                    selectedZone.value = zone
                    break
                }
            }
        } else {
            selectedZone.value = null
        }
    }

    private fun buildSearchQueryFromLocation(userLocation: Location): SearchQuery {
        return with (userLocation) {
            // The camera center is used when known. For example, with the camera at 40.7,-74.0 and
            // the user elsewhere, zones are searched around the camera and the user location is
            // still passed on.
            val center = cameraState?.center
            val searchRadius = searchRadiusLiveData.value
            val location = Location("").apply {
                latitude = center?.latitude() ?: userLocation.latitude // mapbox Point to android Location
                longitude = center?.longitude() ?: userLocation.longitude
            }
            SearchQuery(
                searchLocation = location,
                userLocation = userLocation,
                searchRadius = searchRadius
            )
        }
    }

    private fun buildSearchQueryFromPoint(pointLocation: Point): SearchQuery {
        return with (pointLocation) {
            val searchRadius = searchRadiusLiveData.value
            // The point serves as both the search center and the user location.
            val location = Location("").apply {
                latitude = pointLocation.latitude()
                longitude = pointLocation.longitude()
            }
            SearchQuery(
                searchLocation = location,
                userLocation = location,
                searchRadius = searchRadius
            )
        }
    }

    // endregion

    // region public helpers

    private fun zoomForRadius(latitude: Double, radiusInMiles: Double): Double {
        // The scale is the diagonal of a 512 by 512 square, about 724.08. The diameter in feet is
        // divided by it to get numberOfPixels.
        val zoom25PixelToMileScale = sqrt(2 * 512.0 * 512.0)
        val distanceToCoverInMiles = radiusInMiles * 2.0
        // For a radius of 1 mile: 2 miles × 5280 / 724.08 ≈ 14.58.
        var numberOfPixels = distanceToCoverInMiles * 5280 / zoom25PixelToMileScale
        // the view must be big enough to encompass the radius AND between 0 and 25
        // I want the bigger view to be as close as possible to the mileScale range for the desired zoom level

        val mileScale20Zoom = 256796.21
        val mileScale40Zoom = 241309.5
        val mileScale60Zoom = 196717.31
        val mileScale80Zoom = 128398.1
        val mileScale0Zoom = 44592.19

        val latitudeAbs = abs(latitude)
        // The starting scale depends on the latitude band: below 20°, 20–40°, 40–60°, 60–80°, and
        // 80° or more.
        var mileScale = if (latitudeAbs >= 0.0 && latitudeAbs < 20.0) {
            mileScale20Zoom
        } else if (latitudeAbs >= 20.0 && latitudeAbs < 40.0) {
            mileScale40Zoom
        } else if (latitudeAbs >= 40.0 && latitudeAbs < 60.0) {
            mileScale60Zoom
        } else if (latitudeAbs >= 60.0 && latitudeAbs < 80.0) {
            mileScale80Zoom
        } else { // > 80
            mileScale0Zoom
        }

        // A diameter larger than the widest scale can only fit at zoom 0.
        if (numberOfPixels > mileScale) { return 0.0 }

        // Each step halves the scale until numberOfPixels lies in [scale/2, scale]. At 45°
        // latitude with 14.58: 196717.31/2^13 ≈ 24.01 and its half ≈ 12.01, so it returns 13.
        for (zoomLevel in 0 until 25) {
            val halfMile = mileScale / 2.0

            if (halfMile <= numberOfPixels && numberOfPixels <= mileScale) {
                return when {
                    zoomLevel <= 0.0 -> {
                        0.0
                    }
                    zoomLevel >= 25.0 -> {
                        25.0
                    }
                    else -> {
                        zoomLevel.toDouble()
                    }
                }
            }
            // the next mileScale is 1/2 the current mileScale
            mileScale = halfMile
        }

        // This is reached when no band matched within 25 halvings, for example a radius of 0 gives
        // 0 pixels and so zoom 12.
        return 12.0
    }

    fun fetchFindParkingEnabled(returnBody: (Boolean) -> Unit): Job {
        // The Job is returned so the caller can cancel the lookup, and returnBody runs on the main
        // dispatcher.
        return viewModelScope.launch(coroutineContextProvider.io) {
            val findParkingEnabled = settingsRepo.fetchAppSettings(true).isFindParkingEnabled
            viewModelScope.launch(coroutineContextProvider.main) { returnBody(findParkingEnabled) }
        }
    }

    fun selectZone(zoneId: Long) {
        when {
            // Ids of zero or less clear the selection and remember the old zone.
            zoneId <= 0 -> {
                previousZone = selectedZone.value
                selectedZone.value = null
            }
            // Selecting the zone that is already selected expands the list sheet instead of
            // reselecting it.
            selectedZone.value?.id == zoneId -> {
                setListStateLiveData(BottomSheetBehavior.STATE_EXPANDED)
            }
            else -> {
                previousZone = selectedZone.value
                // The zone is looked up only in the currently shown results. If there is no data,
                // only previousZone changes.
                nearbyZonesResult.value?.data?.let {
                    selectZoneById(it, zoneId)
                }
            }
        }
    }

    fun setSelectedFeature(feature: Feature?) {
        when {
            // Same pattern as selectZone: null clears, a repeated feature (by equals) expands the
            // sheet, and anything else replaces the selection.
            feature == null -> {
                previousFeature = selectedFeature.value
                selectedFeature.value = feature
            }

            selectedFeature.value == feature -> {
                setSheetState(BottomSheetBehavior.STATE_EXPANDED)
            }

            else -> {
                previousFeature = selectedFeature.value
                selectedFeature.value = feature
            }
        }
    }

    fun setMapReady(ready : Boolean) {
        // The equality check keeps observers from firing again for a value they already have.
        if (mapReady.value != ready) {
            mapReady.value = ready
        }
    }

    fun setListStateLiveData(newState : Int?) {
        if (newState != listStateLiveData.value) {
            listStateLiveData.value = newState
        }
    }

    fun getSearchTitle(context: Context): String {
        return preferences.locationPhrase().let {
            // A non-empty searchTitle overrides the stored location phrase.
            if (searchTitle.isNullOrEmpty()) {
                it
            } else {
                searchTitle!!
            }
        }
    }

    /**
     * Moves the camera to the user location using the configured find parking zoom.
     */
    fun moveCameraToUserLocation(mapboxMap: MapboxMap) {
        // Does nothing until a user location has been set.
        userLocationData.value?.let {
            val latLng = Point.fromLngLat(it.longitude, it.latitude)
            fetchFindParkingZoom(latLng.latitude()) { zoom ->
                mapboxMap.setCamera(buildCameraOptions(latLng, zoom))
            }
        }
    }

    // endregion

    // region view queries

    fun getZoneAvailabilityLiveData(id: Long): LiveData<Resource<ZoneAvailability>> {
        return zoneRepository.getZoneAvailability(id)
    }

    fun getZoneLiveData(id: Long): LiveData<Resource<Zone>> {
        return zoneRepository.getZoneById(id)
    }

    /**
     * Builds camera options that zoom in on the given point, paired with a delta derived from the zoom change.
     */
    fun buildZoomCameraOptions(point: Point, position: CameraState): Pair<CameraOptions, Long> {
        val width = 512.0
        val equatorLength = 40075016.686
        // Uses the 512-pixel tile width, the equator length in meters, and the current zoom.
        val metersPerPixel = cos(point.latitude()) * equatorLength / 2.0.pow(position.zoom) / width
        val meterDistance = 50.0
        val desiredMilesToPixels = metersPerPixel * meterDistance
        val loweredEquatorLength = cos(point.latitude()) * equatorLength
        // The cosine factor cancels in the ratio, leaving (zoom + log2(512/50)) × 0.975. From zoom
        // 14 this gives (14 + 3.356) × 0.975 ≈ 16.92.
        val newZoom = abs(log2(desiredMilesToPixels / loweredEquatorLength)) * 0.975
        // With that example, (16.92 − 14) × 1250 ≈ 3653.
        val delta = (newZoom - position.zoom) * 1250
        var adjustedDelta = delta.toLong()
        // The delta never goes below 2000, even when the new zoom is lower.
        if (adjustedDelta < 2000) adjustedDelta = 2000L
        return Pair(CameraOptions.Builder()
            .center(point)
            .zoom(newZoom)
            .bearing(position.bearing)
            .pitch(position.pitch).build(), adjustedDelta)
    }

    /**
     * Loads the initial location from the app settings and wires the zone data sources.
     */
    fun loadInitialZoom() {
        viewModelScope.launch(coroutineContextProvider.io) {
            val latLng = settingsRepo.fetchAppSettings(true).parkingCityCenter
            // postValue applies later, so the new location is passed straight to
            // updateUserLocation. searchQuery therefore already holds the first query when the
            // sources are wired, and the mediator picks it up once it has active observers.
            viewModelScope.launch(coroutineContextProvider.main) {
                val location = createLocation(latLng.first, latLng.second)
                userLocationData.postValue(location)
                updateUserLocation(location)
                wireDataSources()
            }
        }
    }

    fun createLocation(latitude: Double, longitude: Double) =
        Location("").also {
            it.latitude = latitude
            it.longitude = longitude
        }

    /**
     * Re-emits the current user location to its observers.
     */
    fun refreshUserLocation() {
        // LiveData notifies observers even when the value set is the same, which re-triggers
        // anything observing the location.
        userLocationData.value = userLocationData.value
    }

    fun updateUserLocation(userLocation: Location) {
        // Because this uses the camera center when one is known, the search follows the map rather
        // than the user.
        searchQuery.value = buildSearchQueryFromLocation(userLocation)
    }

    fun updateSearchPoint(point: Point) {
        searchQuery.value = buildSearchQueryFromPoint(point)
    }

    fun setZoneNumberQuery(number: String) {
        // The result of this search sets filterMode to SEARCH.
        zoneNumberQuery.value = number
    }

    fun setCameraMoving(moving: Boolean) {
        if (cameraMoving.value != moving) {
            cameraMoving.value = moving
        }
    }

    fun setPeekHeight(height: Int) {
        // Unlike the other setters, this always notifies observers, even when the height is
        // unchanged.
        peekHeight.value = height
    }

    fun setScreenState(screenState: ScreenState) {
        if (this.screenState.value != screenState) {
            this.screenState.value = screenState
        }
    }

    // endregion

    /**
     * Allows the user to search against list items by entering some nearby zone numbers
     */
    fun filterNearbyZones(filterString: String) {
        // Returns before any location search has delivered a result.
        if (!::nearbyZonesCopy.isInitialized) return
        this.nearbyZonesResult.value =
            if (filterString.isEmpty()) {
                nearbyZonesCopy
            } else {
                // Zones match on a substring of their number, so "12" matches "120" and "412". If
                // the copy has no data, the shown result becomes null.
                nearbyZonesCopy.data?.let {
                    filterMode.value = SearchMode.FILTER
                    Resource(
                        nearbyZonesCopy.status,
                        it.filter { zone -> zone.number.contains(filterString) },
                        nearbyZonesCopy.message,
                        nearbyZonesCopy.error)
                }
            }
    }

    fun onLocationComponentChanged(ready: Boolean, locationComponent: LocationComponent) {
        when (locationComponent) {
            LocationComponent.PERMISSION -> {
                locationPermissionGranted.value = ready
            }
            LocationComponent.SERVICES -> {
                locationServicesEnabled.value = ready
            }
        }
        // The value is recomputed on every change, and a component that has never reported counts
        // as not ready.
        locationReady.value = locationPermissionGranted.value == true && locationServicesEnabled.value == true
    }

    fun resetDetailStateIfNoZone() {
        // Zero or less means no zone is selected.
        if (getSelectedZoneId() <= 0) {
            setDetailState(BottomSheetBehavior.STATE_COLLAPSED)
        }
    }

    fun formatDistance(context: Context, distance: Float): String {
        // Only devices whose locale country matches the US get imperial units.
        return if (getLocale(context).country == Locale.US.country) {
            formatDistanceImperial(distance)
        } else {
            formatDistanceMetric(distance)
        }
    }

    fun setDetailState(state: Int) {
        if (detailState.value == null || state != detailState.value){
            detailState.value = state
        }
    }

    fun setSheetState(state: Int?) {
        if (state != sheetState.value) {
            sheetState.value = state
        }
    }
}
