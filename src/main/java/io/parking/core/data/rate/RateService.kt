/*
 * Retrofit endpoints for rates in two families: legacy ones keyed by numeric zone, space, vehicle
 * or session ids, and mobile-app-uisvc ones keyed by zone uuid with space number or plate details.
 */
package io.parking.core.data.rate

import androidx.lifecycle.LiveData
import io.parking.core.data.api.ApiResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface RateService {

    /**
     * Retrofit omits null query values, so RateRepository sends only one of space_id and
     * vehicle_id.
     */
    @GET("/v1/parking/zones/{id}/rates")
    fun getLegacyRate(
        @Path("id") zoneId: Long,
        @Query("space_id") spaceId: Long?,
        @Query("vehicle_id") vehicleId: Long?
    ): LiveData<ApiResponse<Rate>>

    /**
     * lpn, state and cc describe a plate. spaceNumber is sent instead for space zones, and null
     * values are left out.
     */
    @GET("/v1/parking/mobile-app-uisvc/zones/{uuid}/rates")
    fun getRate(
        @Path("uuid") uuid: String,
        @Query("space_number") spaceNumber: String?,
        @Query("lpn") plate: String?,
        @Query("state") stateInitials: String?,
        @Query("cc") countryCode: String?
    ): LiveData<ApiResponse<Rate>>

    @GET("/v1/parking/sessions/{id}/rates")
    fun getLegacySessionRate(@Path("id") sessionId: Long): LiveData<ApiResponse<Rate>>

    @GET("/v1/parking/mobile-app-uisvc/sessions/{id}/rates")
    fun getSessionRate(@Path("id") sessionId: Long): LiveData<ApiResponse<Rate>>
}
