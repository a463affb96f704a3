// Stand-in for the Mapbox Maps SDK's MapboxMap (not served here): no map is drawn, so setting its
// camera shows nothing.
package com.mapbox.maps

class MapboxMap {

    fun setCamera(cameraOptions: CameraOptions) {}
}
