/*
 * Shows details of the zone selected in the shared find-parking view model in a hideable bottom
 * sheet and starts a parking session or turn-by-turn navigation from it. onCreate binds the
 * activity-scoped view model and follows its requested sheet state, and onViewCreated configures
 * the sheet, observes the selected zone and binds it at once. Each zone change fills the text
 * views, recentres the map and subscribes to availability and zone-info resources, whose results
 * set the status line, park button and info text. The sheet's visible height is written back as
 * detailOffset on zone change, on state change and after first layout. Hiding the sheet switches
 * the screen to the nearby zones list and removes the fragment found under the detail tag.
 */
package app.find.parking

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.GsonBuilder
import com.mapbox.geojson.Point
import com.passportparking.mobile.asburypark.R

import io.parking.core.data.Resource
import io.parking.core.data.Status
import io.parking.core.data.reObserve
import io.parking.core.data.zone.Zone
import io.parking.core.data.zone.ZoneAvailability
import io.parking.core.ui.activities.controller.ControllerActivity
import io.parking.core.ui.widgets.AlphaButton
import io.parking.core.ui.widgets.EmptyViewRecyclerView

import app.ui.base.BaseFragment
import app.navigation.RouterNavigator
import app.util.parseHtml
import app.util.LocationSettingsPrompt
import legend.MapLegendPinAdapter
import javax.inject.Inject

class ZoneDetailBottomSheetFragment : BaseFragment() {

    /**
     * Assigned in setupBottomSheet and read by ZoneLayoutListener; the observers that use it are
     * only delivered once the fragment is started, which is after onViewCreated has run.
     */
    lateinit var behavior: BottomSheetBehavior<*>

    private lateinit var mapLegendPinsAdapter: MapLegendPinAdapter
    lateinit var navigator: RouterNavigator
    lateinit var findParkingViewModel: FindParkingViewModel
    @Inject lateinit var viewModelFactory: ViewModelProvider.Factory


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so the selected zone, sheet states and offsets are shared with
        // other fragments of the same activity.
        findParkingViewModel = ViewModelProvider(requireActivity(), viewModelFactory).get(FindParkingViewModel::class.java)
        // Observed with the fragment lifecycle rather than the view lifecycle, so the subscription
        // lasts across view recreation.
        findParkingViewModel.detailState.observe(this, sheetStateObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.view_zone_detail_bottom_sheet, container, false)
    }

    override fun onDestroyView() {
        view?.let {
            // Reads the behavior from the current view so the callback is removed from the same
            // sheet it was added to in setupBottomSheet.
            behavior = BottomSheetBehavior.from(
                it.findViewById<ConstraintLayout>(R.id.zoneDetailsBottomSheetContent)
            )
            behavior.removeBottomSheetCallback(bottomSheetCallback)
        }
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBottomSheet(view)
        findParkingViewModel.selectedZone.reObserve(this, zoneObserver)
        // The request comes back through sheetStateObserver; because setupBottomSheet already
        // half-expanded the sheet, onSheetStateChanged normally finds it equal and does nothing.
        findParkingViewModel.setDetailState(BottomSheetBehavior.STATE_HALF_EXPANDED)
        // Binds the current selection immediately instead of waiting for the observer's first
        // dispatch.
        zoneObserver.onChanged(findParkingViewModel.selectedZone.value)
        setupLegend(view)
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a missing package, which maps to false;
     * a null activity also yields false because null != null is false.
     */
    private fun isGoogleMapsInstalled() = try {
        activity?.packageManager?.getApplicationInfo("com.google.android.apps.maps", 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun isWazeInstalled() = try {
        activity?.packageManager?.getApplicationInfo("com.waze", 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    private fun startParkingSession(
        zone: Zone,
        zoneAvailability: ZoneAvailability?
    ) {
        // The availability result reaches bindAvailability, which installs the park button handler
        // with non-null data, so the session itself starts only on a later tap.
        if (zoneAvailability == null) {
            // Availability not loaded yet: fetch it first
            findParkingViewModel.getZoneAvailabilityLiveData(zone.id).reObserve(
                this,
                zoneAvailabilityObserver
            )
        } else {
            // Restores the park button and hides the spinner before any outcome, including the
            // error branches.
            setLoadingState(View.VISIBLE, View.INVISIBLE)
            if (!zone.settings.parkingEnabled) {
                showError(
                    R.string.error_zone_closed_find_parking
                )
            } else if (zoneAvailability.occupancy?.open != true) {
                showError(
                    R.string.error_zone_closed_find_parking
                )
            } else {
                // The zone travels as a Gson JSON string, and the controller type extra tells
                // ControllerActivity to open session creation.
                startActivity(
                    Intent(
                        activity,
                        ControllerActivity::class.java
                    )
                        .putExtra(
                            "CONTROLLER_KEY",
                            ControllerActivity.ControllerType.CREATE_SESSION_CONTROLLER
                        )
                        .putExtra(
                            "SELECTED_ZONE_FROM_FIND_PARKING",
                            GsonBuilder().create().toJson(zone)
                        )
                )
            }
        }
    }

    private val zoneAvailabilityObserver =
        Observer<Resource<ZoneAvailability>> { onAvailabilityResource(it) }

    private val zoneInfoObserver =
        Observer<Resource<Zone>> { onZoneInfoResource(it) }

    private val sheetStateObserver =
        Observer<Int> { onSheetStateChanged(it) }

    private val bottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(view: View, newState: Int) {
            // Hiding the detail sheet returns to the nearby zones list
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                findParkingViewModel.setScreenState(
                    FindParkingViewModel.ScreenState.SHOW_NEARBY_ZONES_BOTTOM_SHEET
                )
                // With no activity nothing is removed; commit is asynchronous, so removal happens
                // after this callback returns.
                activity
                    ?.supportFragmentManager
                    ?.run {
                        val transaction = beginTransaction()
                        val fragment = findFragmentByTag(
                            "ZONE_DETAIL_BOTTOM_SHEET_FRAGMENT"
                        )
                        if (fragment != null) {
                            transaction.remove(fragment).commit()
                        }
                    }
            }
        }

        override fun onSlide(view: View, slideOffset: Float) {}
    }

    private val zoneObserver = Observer<Zone> { onZoneChanged(it) }

    /**
     * Null zones and calls without a view are ignored. The detail offset is content height minus top,
     * e.g. 800 - 300 = 500.
     */
    private fun onZoneChanged(zone: Zone?) {
        if (zone != null) {
            view?.let {
                findParkingViewModel.detailOffset = it.findViewById<ConstraintLayout>(R.id.zoneDetailsBottomSheetContent).height - it.findViewById<ConstraintLayout>(R.id.zoneDetailsBottomSheetContent).top
                bindZone(zone, it)
                // Every non-null zone triggers both the availability and the zone-info requests,
                // replacing the observers' previous sources.
                findParkingViewModel.getZoneAvailabilityLiveData(zone.id).reObserve(
                    this,
                    zoneAvailabilityObserver
                )
                findParkingViewModel.getZoneLiveData(zone.id).reObserve(
                    this,
                    zoneInfoObserver
                )
            }
        }
    }

    private fun addLayoutListener(view: View) {
        view.viewTreeObserver.addOnGlobalLayoutListener(
            ZoneLayoutListener(view, this)
        )
    }

    private fun setupActionButtons(
        zone: Zone,
        view: View
    ) {
        // Rebound on every zone so the navigate click always uses the zone shown last.
        view.findViewById<AlphaButton>(R.id.navigateButton)
            ?.setOnClickListener { onNavigateClicked(zone) }
        view.findViewById<ImageView>(R.id.closeButton)
            ?.setOnClickListener { onCloseClicked() }
    }

    private fun onNavigateClicked(zone: Zone) {
        launchNavigation(zone)
    }

    /**
     * Clears the detail offset to 0, hides the detail sheet, then half-expands the nearby list.
     */
    private fun onCloseClicked() {
        // Reaching STATE_HIDDEN also fires bottomSheetCallback, which switches the screen state
        // and removes the fragment.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN)
        findParkingViewModel.detailOffset = 0
        findParkingViewModel.setDetailState(BottomSheetBehavior.STATE_HIDDEN)
        findParkingViewModel.setListStateLiveData(BottomSheetBehavior.STATE_HALF_EXPANDED)
    }

    private fun setupBottomSheet(view: View) {
        behavior = BottomSheetBehavior.from(
            view.findViewById<ConstraintLayout>(R.id.zoneDetailsBottomSheetContent)
        )
        behavior.apply {
            // Hideable lets both the close button and a downward drag reach STATE_HIDDEN.
            setHideable(true)
            // fitToContents must be false for the half-expanded state to exist; at 0.385 a 2000 px
            // parent gives a half-expanded height of 770 px.
            setFitToContents(false)
            setHalfExpandedRatio(0.385f)
            setState(BottomSheetBehavior.STATE_HALF_EXPANDED)
            addBottomSheetCallback(bottomSheetCallback)
        }
        // Peek height and offset need measured sizes, which exist only after layout, so
        // ZoneLayoutListener sets them.
        addLayoutListener(view)
    }

    private fun setupLegend(view: View) {
        // With no filter options the legend keeps its space but is invisible, and the adapter
        // stays unassigned.
        if (findParkingViewModel.filterOptions.isEmpty()) {
            view.findViewById<RelativeLayout>(R.id.legend).visibility = View.INVISIBLE
            return
        }
        mapLegendPinsAdapter = MapLegendPinAdapter()
        view.findViewById<EmptyViewRecyclerView>(R.id.legendList).let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mapLegendPinsAdapter
            mapLegendPinsAdapter.setPins(findParkingViewModel.filterOptions)
        }
    }

    private fun bindZone(zone: Zone, view: View) {
        // Hides the park button and shows the spinner until an availability result arrives.
        setLoadingState(View.INVISIBLE, View.VISIBLE)
        view.findViewById<TextView>(R.id.zoneTitleText)
            ?.text =
            "${findParkingViewModel.getSearchTitle(requireActivity())} ${zone.number}"
        view.findViewById<TextView>(R.id.zoneNameText)
            ?.text =
            zone.name
        view.findViewById<TextView>(R.id.zoneDistanceText)
            ?.apply {
                // Distance is left blank when location is not ready (null counts as not ready) or
                // the zone distance is exactly 0f.
                text = if (findParkingViewModel.locationReady.value != true || zone.distance == 0f)
                    ""
                else
                    findParkingViewModel.formatDistance(requireActivity(), zone.distance)
            }
        view.findViewById<TextView>(R.id.zoneStatusText)
            ?.apply {
                // Cleared here and refilled by bindAvailability once availability loads.
                text = ""
            }
        if (!findParkingViewModel.followingUser) {
            view.findViewById<TextView>(R.id.zoneStatusLabel).visibility = View.GONE
            view.findViewById<TextView>(R.id.zoneStatusText).visibility = View.GONE
        }
        setupActionButtons(zone, view)
        // Point.fromLngLat takes longitude first, so the order is reversed from the zone's lat/lng
        // fields.
        findParkingViewModel.centerPoint.value =
            Point.fromLngLat(zone.location.lng, zone.location.lat)
    }

    private fun bindAvailability(zoneAvailability: ZoneAvailability) {
        // Open only when occupancy.open is exactly true; a missing occupancy shows the closed text
        // in the error colour.
        var status =
            if (zoneAvailability.occupancy?.open == true)
                requireContext().getString(R.string.open)
            else
                requireContext().getString(R.string.closed)
        var statusColorResId = if (zoneAvailability.occupancy?.open == true)
            R.color.success
        else
            R.color.error
        // A zone with parking disabled overrides the availability as closed and hides both button
        // and spinner; with no selected zone the status is not written at all.
        findParkingViewModel.selectedZone.value?.let {
            if (!it.settings.parkingEnabled) {
                status = requireContext().getString(R.string.closed)
                statusColorResId = R.color.error
                setLoadingState(View.INVISIBLE, View.INVISIBLE)
            } else {
                // The handler captures this zone and availability, so a tap uses the data from the
                // latest successful load.
                view?.findViewById<AlphaButton>(R.id.parkButton)?.setOnClickListener { view ->
                    confirmSessionStart(it, zoneAvailability, view)
                }
            }
            view?.findViewById<TextView>(R.id.zoneStatusText)
                ?.apply {
                    text = status
                }
            view?.findViewById<TextView>(R.id.zoneStatusText)
                ?.setTextColor(ContextCompat.getColor(requireActivity(), statusColorResId))
        }
    }

    private fun confirmSessionStart(
        zone: Zone,
        zoneAvailability: ZoneAvailability,
        view: View
    ) {
        // The session start is passed as the prompt's callback rather than called directly.
        LocationSettingsPrompt.show(
            requireActivity(),
            null
        ) {
            startParkingSession(zone, zoneAvailability)
        }
    }

    private fun launchNavigation(zone: Zone) {
        // The Google Maps URI uses the geo:0,0?q=lat,lng(label) form so the pin carries the zone
        // name; the other two are plain coordinates.
        val geoLocation = Uri.parse("geo:${zone.location.lat},${zone.location.lng}")
        val gmapsLocation = Uri.parse(
            "geo:0,0?q=${zone.location.lat},${zone.location.lng}(${zone.name})"
        )
        val wazeLocation = Uri.parse("geo:${zone.location.lat},${zone.location.lng}")
        // Prefer Waze, then Google Maps, then any map app
        val intent: Intent = when {
            isWazeInstalled() -> Intent(Intent.ACTION_VIEW, wazeLocation).setPackage("com.waze")
            isGoogleMapsInstalled() -> Intent(
                Intent.ACTION_VIEW,
                gmapsLocation
            ).setPackage("com.google.android.apps.maps")
            else -> Intent(Intent.ACTION_VIEW, geoLocation)
        }
        activity?.let {
            // When no app handles the intent nothing happens, which avoids
            // ActivityNotFoundException from startActivity.
            if (intent.resolveActivity(it.packageManager) != null) {
                startActivity(intent)
            }
        }
    }

    /**
     * Both arguments are View visibility constants such as View.VISIBLE or View.INVISIBLE.
     */
    private fun setLoadingState(
        buttonVisible: Int,
        progressVisible: Int
    ) {
        view?.findViewById<Button>(R.id.parkButton)?.visibility = buttonVisible
        view?.findViewById<ProgressBar>(R.id.parkProgressBar)?.visibility = progressVisible
    }

    private fun onAvailabilityResource(resource: Resource<ZoneAvailability>) {
        // Loading and any other status are ignored, leaving the spinner state from bindZone in
        // place.
        when (resource.status) {
            Status.SUCCESS -> {
                setLoadingState(View.VISIBLE, View.INVISIBLE)
                val zoneAvailability = resource.data
                if (zoneAvailability != null) {
                    bindAvailability(zoneAvailability)
                } else {
                    // A success without data is treated the same as an error.
                    handleServerError()
                }
            }
            Status.ERROR -> {
                setLoadingState(View.VISIBLE, View.INVISIBLE)
                handleServerError()
            }
            else -> {}
        }
    }

    private fun onSheetStateChanged(state: Int?) {
        // A null state or one equal to the current state is ignored. Otherwise the detail offset is
        // recomputed after the change.
        if (state != null) {
            val currentState = behavior.state
            if (state != currentState) {
                behavior.setState(state)
                view?.let {
                    findParkingViewModel.detailOffset = it.findViewById<ConstraintLayout>(R.id.zoneDetailsBottomSheetContent).height - it.findViewById<ConstraintLayout>(R.id.zoneDetailsBottomSheetContent).top
                }
            }
        }
    }

    private fun onZoneInfoResource(resource: Resource<Zone>) {
        // Only successes update the view; a zone without info falls back to the no_zone_info
        // string, and LinkMovementMethod makes links in the parsed HTML tappable.
        when (resource.status) {
            Status.SUCCESS -> {
                resource.data?.let { zone ->
                    view?.findViewById<TextView>(R.id.zoneInfoText)?.let {
                        it.movementMethod = LinkMovementMethod.getInstance()
                        it.text = parseHtml(zone.info ?: requireContext().getString(R.string.no_zone_info))
                    }
                }
            }
            else -> {}
        }
    }
}
