/*
 * Declares the Retrofit calls for the vehicles resource: list all, fetch one by id, create, update
 * and delete. Each call is typed to return LiveData of ApiResponse, and the two nested data
 * classes serve as the request bodies for create and update.
 */
package io.parking.core.data.vehicle

import androidx.lifecycle.LiveData
import io.parking.core.data.api.ApiResponse
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface VehicleService {
    /**
     * Every field is nullable here, whereas AddVehicle requires jurisdiction and lpn.
     */
    data class UpdateVehicle(
        val jurisdiction: String?,
        val lpn: String?,
        val nickname: String?
    )

    @GET("/v1/parking/vehicles/")
    fun getVehicles(): LiveData<ApiResponse<List<Vehicle>>>

    @GET("v1/parking/vehicles/{id}")
    fun getVehicleById(@Path("id") id: Long): LiveData<ApiResponse<Vehicle>>

    data class AddVehicle(
        val jurisdiction: String,
        val lpn: String,
        val nickname: String?
    )

    @POST("/v1/parking/vehicles/")
    fun addVehicle(@Body vehicle: AddVehicle): LiveData<ApiResponse<Vehicle>>

    @PUT("/v1/parking/vehicles/{id}")
    fun updateVehicle(@Path("id") id: Long, @Body request: UpdateVehicle): LiveData<ApiResponse<Vehicle>>

    @DELETE("/v1/parking/vehicles/{id}")
    fun delete(@Path("id") id: Long): LiveData<ApiResponse<Vehicle>>
}
