// Stand-in for the Mapbox Search SDK native core's LonLatBBox (not served here).
package com.mapbox.search.internal.bindgen

import com.mapbox.geojson.Point

class LonLatBBox(val min: Point, val max: Point)
