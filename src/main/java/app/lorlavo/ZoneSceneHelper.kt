/*
 * Drives the zone step of session creation. displayZoneState shows a manual zone-entry scene when
 * there is no operator login, otherwise a single-zone loading scene, and then hands off to
 * handleSelectedZone. handleSelectedZone starts a location lookup and either requests recent zones
 * or submits the zone passed as JSON in the "SELECTED_ZONE_FROM_FIND_PARKING" argument. Location
 * comes from the last known fix, falling back to a current-location request, and always ends in
 * updateLocation, which updates the zone picker and the view model.
 */
package app.lorlavo

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.createsession.CreateSessionController
import app.createsession.CreateSessionViewModel
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.gson.Gson
import com.passportparking.mobile.asburypark.R
import androidx.transition.Scene
import app.extensions.showScene
import io.parking.core.data.zone.Zone
import io.parking.core.ui.widgets.LoaderBar
import io.parking.core.ui.widgets.picker.zone.ZonePicker
import permissions.LocationPermissionChecker

/**
 * Binding runs in the enter action, so it only touches views that exist once the scene's layout is
 * inflated into sceneRoot.
 */
fun CreateSessionController.showEnterZoneView(state: CreateSessionViewModel.ViewState) {
    Scene.getSceneForLayout(view?.findViewById<ViewGroup>(R.id.sceneRoot)!!, R.layout.scene_enter_zone, activity!!)
            .apply {
                setEnterAction {
                    bindEnterZoneView()
                }
            }
            .showScene(activity, null)
}

/**
 * Stores the entry field and error label in controller fields, so the text watcher and error
 * display act on the current scene's views. The title is the select_zone string filled with the
 * view model's start-session text.
 */
private fun CreateSessionController.bindEnterZoneView() {
    view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
    subtitleView = view?.findViewById<TextView>(R.id.zoneTitleTextView)
    subtitleView?.text = activity?.getString(R.string.select_zone, viewModel.getStartSessionText(activity as Context))
    // The scene's views are new each time it is entered; the entry's key submits the typed number.
    zoneTextView = view?.findViewById<EditText>(R.id.zoneText)?.apply {
        addTextChangedListener(textWatcher)
        setOnEditorActionListener { v, _, _ -> submitTypedNumber(v.text.toString()); true }
    }
    errorView = view?.findViewById<TextView>(R.id.errorTextView)
}

/**
 * Used for the operator-login flow. The preload layout needs no binding beyond hiding the loader,
 * and the view model's screen is reset once the scene is requested.
 */
private fun CreateSessionController.showSingleZoneLoadingView(state: CreateSessionViewModel.ViewState) {
    Scene.getSceneForLayout(view?.findViewById<ViewGroup>(R.id.sceneRoot)!!, R.layout.scene_single_preload_view, activity!!)
            .apply {
                setEnterAction {
                    bindSingleZoneLoading()
                }
            }
            .showScene(activity, null)

    viewModel.resetScreen()
}

private fun CreateSessionController.bindSingleZoneLoading() {
    view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
}

/**
 * The fused client is created from the activity, which must be attached here.
 */
private fun CreateSessionController.setupLocation() {
    val locationClient = LocationServices.getFusedLocationProviderClient(activity!!)
    requestLocation(locationClient)
}

/**
 * The picker's location flag mirrors whether a fix exists, and the view model receives the
 * location even when it is null. For example, with an operator login and a non-empty preselected
 * zone, no location is submitted, so the passed zone is kept.
 */
fun CreateSessionController.updateLocation(location: Location?) {
    view?.findViewById<ZonePicker>(R.id.zonePicker)?.apply {
        locationEnabled = location != null
    }
    viewModel.onLocationReceived(location)
    val selectedZoneFromFindParking = requireArguments().getString("SELECTED_ZONE_FROM_FIND_PARKING")
    when {
        location != null && (!viewModel.hasOperatorLogin() || selectedZoneFromFindParking.isNullOrEmpty()) ->
            viewModel.submitLocation(location)
    }
}

/**
 * The lint check is suppressed because the permission is verified at runtime just below. Without
 * permission, updateLocation(null) turns the picker's location off. Only success is listened for,
 * so a failed lookup produces no update.
 */
@SuppressLint("MissingPermission")
private fun CreateSessionController.requestLocation(locationClient: FusedLocationProviderClient) {
    activity?.run {
        if (LocationPermissionChecker.hasLocationPermission(this)) {
            locationClient.lastLocation.addOnSuccessListener {
                onLocationReceived(locationClient, it)
            }
        } else {
            updateLocation(null)
        }
    }
}

// Falls back to a fresh location request when no last known location is available.
private fun CreateSessionController.onLocationReceived(locationClient: FusedLocationProviderClient, lastLocation: Location?) {
    // The token source is created inline and not stored, so this request is not cancelled from
    // here.
    if (lastLocation == null) {
        locationClient
                .getCurrentLocation(
                        Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                        CancellationTokenSource().token
                )
                .addOnSuccessListener {
                    onCurrentLocationReceived(it)
                }
    } else {
        updateLocation(lastLocation)
    }
}

private fun CreateSessionController.onCurrentLocationReceived(currentLocation: Location?) {
    updateLocation(currentLocation)
}

/**
 * Location setup always starts first. Without an operator login and with no preselected zone,
 * recent zones are requested. Otherwise, until the single-zone check is done, the argument is
 * parsed into a Zone; a missing argument makes Gson return null, which is submitted as is.
 */
private fun CreateSessionController.handleSelectedZone(state: CreateSessionViewModel.ViewState) {
    setupLocation()

    val selectedZoneFromFindParking = this.requireArguments().getString("SELECTED_ZONE_FROM_FIND_PARKING")
    when {
        !viewModel.hasOperatorLogin() && selectedZoneFromFindParking.isNullOrEmpty() -> {
            viewModel.requestRecentZones()
        }
        !state.checkedForSingleZone -> {
            val zone: Zone? =
                    Gson().fromJson(this.requireArguments().getString("SELECTED_ZONE_FROM_FIND_PARKING"), Zone::class.java)
            viewModel.submitNearbyZone(zone)
        }
    }
}

/**
 * Acts only while zone suggestions are not yet fetched. After that, it only hides the loader.
 */
fun CreateSessionController.displayZoneState(state: CreateSessionViewModel.ViewState) {
    view?.findViewById<LoaderBar>(R.id.loaderBar)?.hide()
    when {
        !state.fetchedZoneSuggestions -> {
            when {
                !viewModel.hasOperatorLogin() -> showEnterZoneView(state)
                else -> showSingleZoneLoadingView(state)
            }
            handleSelectedZone(state)
        }
    }
}
