// Stand-in for the Mapbox Maps SDK's MapboxMap (not served here): no map is drawn; it keeps the
// camera it is set to (what the options leave unset stays), reports it, and tells its camera-change
// listeners. It starts over longitude 0, latitude 0, at zoom 0.
package com.mapbox.maps

import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.delegates.listeners.OnCameraChangeListener

class MapboxMap {

    var cameraState = CameraState(Point.fromLngLat(0.0, 0.0), 0.0, 0.0, 0.0)
        private set

    private val cameraChangeListeners = mutableListOf<OnCameraChangeListener>()

    fun setCamera(cameraOptions: CameraOptions) {
        cameraState = with(cameraOptions) {
            CameraState(center ?: cameraState.center, zoom ?: cameraState.zoom, pitch ?: cameraState.pitch, bearing ?: cameraState.bearing)
        }
        cameraChangeListeners.forEach { it.onCameraChanged() }
    }

    fun addOnCameraChangeListener(listener: OnCameraChangeListener) {
        cameraChangeListeners += listener
    }
}
