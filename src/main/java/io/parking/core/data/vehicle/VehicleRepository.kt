/*
 * Wraps VehicleService calls in NetworkBoundResource or NetworkUnboundResource objects and keeps
 * the Room vehicles table in step. Reads first show cached rows that are newer than the
 * CachePolicy.DAY cutoff. Writes stamp updated with the current time before inserting, so new rows
 * pass that cutoff. The list fetch also records the ids it received as a QueryResult under
 * queryKey.
 */
package io.parking.core.data.vehicle

import androidx.lifecycle.LiveData

import io.parking.core.data.AppExecutors
import io.parking.core.data.CachePolicy
import io.parking.core.data.NetworkBoundResource
import io.parking.core.data.NetworkUnboundResource
import io.parking.core.data.Resource
import io.parking.core.data.api.ApiResponse
import io.parking.core.data.db.ParkingDb
import io.parking.core.data.query.QueryDao
import io.parking.core.data.query.QueryResult

class VehicleRepository(
    val appExecutors: AppExecutors,
    val dao: VehicleDao,
    val service: VehicleService,
    val queryDao: QueryDao,
    val db: ParkingDb
) {

    /**
     * Passed as both of the first two QueryResult arguments in getAll.
     */
    val queryKey = "vehicle"

    fun getAll(): LiveData<Resource<List<Vehicle>>> =
        object : NetworkBoundResource<List<Vehicle>, List<Vehicle>>(
            appExecutors,
            CachePolicy.DAY
        ) {
            override fun loadFromDb(): LiveData<List<Vehicle>> {
                // The DAO filters out rows whose updated value is not after
                // cachePolicy.minValidTime().
                return dao.getAll(cachePolicy.minValidTime())
            }

            override fun shouldFetch(data: List<Vehicle>?): Boolean {
                // Always true, so the network is queried on every call even when cached rows
                // exist.
                return true
            }

            override fun createCall(): LiveData<ApiResponse<List<Vehicle>>> = service.getVehicles()

            override fun saveCallResult(item: List<Vehicle>) {
                // The QueryResult bookkeeping runs only when apiResponse is set. The vehicles
                // themselves are saved either way.
                if (apiResponse != null) {
                    // totalCount falls back to the page size. next is null when more items
                    // came than the total, else the item count: 5 items of 8 gives 5, 10 of 8
                    // gives null.
                    val totalCount = apiResponse!!.totalCount ?: item.size
                    val next = if (item.size > totalCount) null else item.size
                    val ids = arrayListOf<Long>()
                    // Ids keep the order of the response.
                    ids.addAll(item.map { it.id }) // add new page ids
                    queryDao.insert(
                        QueryResult(
                            queryKey,
                            queryKey,
                            ids,
                            totalCount,
                            next
                        )
                    )
                }

                // updated is @Transient, so it never comes from the response. Stamping it here
                // keeps fresh rows above the cache cutoff used by getAll and get.
                item.forEach { it.updated = System.currentTimeMillis() }
                // Only upserts. Vehicles missing from the response stay in the table until their
                // updated time ages past the cutoff.
                dao.insert(item)
            }
        }.asLiveData()

    fun addNew(
        jurisdiction: String,
        licensePlateNumber: String,
        nickname: String?
    ): LiveData<Resource<Vehicle>> =
        object : NetworkUnboundResource<Vehicle>(appExecutors) {
            // The request body is built from the raw arguments, and nickname may be null.
            override fun createCall(): LiveData<ApiResponse<Vehicle>> =
                service.addVehicle(VehicleService.AddVehicle(jurisdiction, licensePlateNumber, nickname))

            override fun saveCallResult(item: Vehicle) {
                // Stamped for the same reason as in getAll, so get and getAll can see the new
                // vehicle.
                item.updated = System.currentTimeMillis()
                dao.insert(item)
            }
        }.asLiveData()

    fun update(
        id: Long,
        jurisdiction: String?,
        licensePlateNumber: String?,
        nickname: String?
    ): LiveData<Resource<Vehicle>> =
        object : NetworkUnboundResource<Vehicle>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<Vehicle>> =
                service.updateVehicle(id, VehicleService.UpdateVehicle(jurisdiction, licensePlateNumber, nickname))

            // Replaces the cached row with the server's version rather than applying the partial
            // fields locally.
            override fun saveCallResult(item: Vehicle) {
                item.updated = System.currentTimeMillis()
                dao.insert(item)
            }
        }.asLiveData()

    fun get(id: Long): LiveData<Resource<Vehicle>> =
        object : NetworkBoundResource<Vehicle, Vehicle>(appExecutors, CachePolicy.DAY) {
            override fun loadFromDb(): LiveData<Vehicle> =
                dao.getVehicleById(id, cachePolicy.minValidTime())

            override fun shouldFetch(data: Vehicle?) = true
            override fun createCall(): LiveData<ApiResponse<Vehicle>> = service.getVehicleById(id)
            // super runs first. A 404 then deletes the cached row, so loadFromDb stops showing a
            // vehicle the server no longer has. Other error codes leave the cache as it is.
            override fun onFetchFailed(error: Resource.Error) {
                super.onFetchFailed(error)
                if (error.code == 404) {
                    dao.delete(id)
                }
            }

            override fun saveCallResult(item: Vehicle) {
                item.updated = System.currentTimeMillis()
                dao.insert(item)
            }
        }.asLiveData()

    fun delete(id: Long): LiveData<Resource<Vehicle>> =
        object : NetworkUnboundResource<Vehicle>(appExecutors) {
            override fun createCall(): LiveData<ApiResponse<Vehicle>> = service.delete(id)
            // Deletes by the requested id. The returned item is ignored.
            override fun saveCallResult(item: Vehicle) {
                dao.delete(id)
            }
        }.asLiveData()
}
