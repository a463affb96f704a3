package search

/** The Mapbox search API a request went to. */
enum class ApiType {
    GEOCODING,
    SBS
}
