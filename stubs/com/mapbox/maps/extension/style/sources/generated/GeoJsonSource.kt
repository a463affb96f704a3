// Stand-in for the Mapbox Maps SDK's GeoJsonSource (not served here): a map source of features,
// named as a type only.
package com.mapbox.maps.extension.style.sources.generated

class GeoJsonSource
