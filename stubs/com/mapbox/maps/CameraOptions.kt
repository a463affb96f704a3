// Stand-in for the Mapbox Maps SDK's CameraOptions (com.mapbox.maps:android, not served here): a
// camera's wanted centre, zoom, pitch and bearing, made by its Builder.
package com.mapbox.maps

import com.mapbox.geojson.Point

class CameraOptions private constructor(
    val center: Point?,
    val zoom: Double?,
    val pitch: Double?,
    val bearing: Double?
) {

    class Builder {
        private var center: Point? = null
        private var zoom: Double? = null
        private var pitch: Double? = null
        private var bearing: Double? = null

        fun center(center: Point?) = apply { this.center = center }
        fun zoom(zoom: Double?) = apply { this.zoom = zoom }
        fun pitch(pitch: Double?) = apply { this.pitch = pitch }
        fun bearing(bearing: Double?) = apply { this.bearing = bearing }
        fun build() = CameraOptions(center, zoom, pitch, bearing)
    }
}
