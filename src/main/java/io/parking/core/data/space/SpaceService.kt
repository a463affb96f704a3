/*
 * Retrofit interface for the zone space endpoints. Both list methods hit the same path with offset
 * and limit. getSpaces returns LiveData for NetworkBoundResource, while getSpacesCall returns a
 * Call that the paging task executes synchronously.
 */
package io.parking.core.data.space

import androidx.lifecycle.LiveData
import io.parking.core.data.api.ApiResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SpaceService {
    @GET("/v1/parking/mobile-app-uisvc/zones/{id}/spaces")
    fun getSpaces(
        @Path("id") zoneId: Long,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 20
    ): LiveData<ApiResponse<List<Space>>>

    @GET("/v1/parking/mobile-app-uisvc/zones/{id}/spaces")
    fun getSpacesCall(
        @Path("id") zoneId: Long,
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 20
    ): Call<List<Space>>

    /**
     * Looks up one space by zone and number. The repository passes its own language tag rather
     * than the default locale.
     */
    @GET("/v1/parking/mobile-app-uisvc/zones/{zoneId}/spaces/{number}")
    fun getSpace(
        @Path("zoneId") zoneId: Long,
        @Path("number") number: String,
        @Query("locale") locale: String = "en_US"
    ): LiveData<ApiResponse<Space>>
}
