package app.find.parking

import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.ViewModelProvider
import app.navigation.RouterNavigator
import app.ui.base.BaseFragment
import com.mapbox.maps.MapboxMap
import com.passportparking.mobile.asburypark.R
import app.find.parking.FindParkingViewModel.LocationComponent
import app.find.parking.FindParkingViewModel.ScreenState
import javax.inject.Inject
import permissions.LocationPermissionChecker

/**
 * The find-parking page, the pager's first (tagged "f0"), in its plainest form: no map is drawn,
 * but the map's camera is kept (a zone's detail centres it) and its state handed to the view
 * model, so "search here" searches where the map is. It holds the "search here" button, the
 * nearby zones sheet and the container the zone detail sheet opens in; it starts the first nearby
 * query from the operator's city centre and hands the remote settings to the view model.
 */
class FindParkingFragment : BaseFragment() {

    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory
    @Inject lateinit var navigator: RouterNavigator
    lateinit var findParkingViewModel: FindParkingViewModel
    val mapboxMap = MapboxMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findParkingViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(FindParkingViewModel::class.java)
        // The view model outlives a recreated page, and its zone sources are wired once.
        if (savedInstanceState == null) findParkingViewModel.loadInitialZoom()
        mapboxMap.addOnCameraChangeListener { findParkingViewModel.cameraState = mapboxMap.cameraState }
        // The remote settings reach the view model before the sheets read them: address search,
        // the zone title, the map legend, the zone status rows and the nearby radius (in feet).
        findParkingViewModel.appSettingsLiveData.observe(this) { settings ->
            settings.data?.let {
                findParkingViewModel.searchEnabled = it.isSearchByAddressEnabled
                findParkingViewModel.searchTitle = it.locationPhrase
                findParkingViewModel.filterOptions = it.mapLegendPois
                findParkingViewModel.followingUser = it.isZoneDetailStatusEnabled
                findParkingViewModel.searchRadiusLiveData.value = it.nearbyZonesDefaultRadius
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.view_find_parking, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context = requireContext()
        findParkingViewModel.onLocationComponentChanged(
            LocationPermissionChecker.hasLocationPermission(context), LocationComponent.PERMISSION)
        findParkingViewModel.onLocationComponentChanged(
            LocationManagerCompat.isLocationEnabled(context.getSystemService(LocationManager::class.java)),
            LocationComponent.SERVICES)
        findParkingViewModel.screenState.observe(viewLifecycleOwner) { onScreenState(it, view) }
        // A retry re-emits the user's location, which searches again.
        findParkingViewModel.userLocationData.observe(viewLifecycleOwner) { findParkingViewModel.updateUserLocation(it) }
        findParkingViewModel.centerPoint.observe(viewLifecycleOwner) {
            mapboxMap.setCamera(findParkingViewModel.buildZoomCameraOptions(it, mapboxMap.cameraState).first)
        }
    }

    /**
     * A zone picked in the list opens its detail sheet, a point of interest its own; leaving the
     * detail sheet brings the nearby zones sheet back to the state the list asked for.
     */
    private fun onScreenState(state: ScreenState?, view: View) {
        when (state) {
            ScreenState.SHOW_ZONE_DETAILS_BOTTOM_SHEET ->
                navigator.showZoneDetailSheet(requireActivity().supportFragmentManager, view.findViewById(R.id.zoneDetailContainer))
            ScreenState.SHOW_POI_DETAILS_BOTTOM_SHEET ->
                navigator.showPoiDetailSheet(requireActivity().supportFragmentManager, view.findViewById(R.id.zoneDetailContainer))
            ScreenState.SHOW_NEARBY_ZONES_BOTTOM_SHEET ->
                findParkingViewModel.listStateLiveData.value?.let { findParkingViewModel.setDetailState(it) }
            else -> {}
        }
    }
}
