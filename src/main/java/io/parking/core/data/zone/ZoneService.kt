/*
 * Retrofit endpoints for zones, each returning LiveData of ApiResponse so the repository's
 * resources can observe the calls directly. Nearby search and number lookup share one path and
 * differ only in their query parameters.
 */
package io.parking.core.data.zone

import androidx.lifecycle.LiveData

import io.parking.core.data.api.ApiResponse

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

// REST api for retrofit
interface ZoneService {
    /**
     * map_only is sent as true on every nearby search unless a caller passes null; a null
     * distance, offset or limit is omitted.
     */
    @GET("/v1/parking/mobile-app-uisvc/zones")
    fun getNearbyZones(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("distance") distance: Int? = null,
        @Query("offset") offset: Int? = null,
        @Query("limit") limit: Int? = null,
        @Query("map_only") excludeRestricted: Boolean? = true
    ): LiveData<ApiResponse<List<Zone>>>

    @GET("/v1/parking/mobile-app-uisvc/zones/{id}")
    fun getZoneById(@Path("id") id: Long): LiveData<ApiResponse<Zone>>

    @GET("/v1/parking/zones/{id}")
    fun getZoneAvailability(@Path("id") id: Long): LiveData<ApiResponse<ZoneAvailability>>

    @GET("/v1/parking/mobile-app-uisvc/zones")
    fun getZoneByNumber(
        @Query("number") number: String,
        @Query("lat") lat: Double,
        @Query("lng") lng: Double
    ): LiveData<ApiResponse<List<Zone>>>
}
