// Stand-in for the Mapbox Maps SDK's OnCameraChangeListener (not served here): told when a map's
// camera has changed (the SDK's event data is left out).
package com.mapbox.maps.plugin.delegates.listeners

fun interface OnCameraChangeListener {
    fun onCameraChanged()
}
