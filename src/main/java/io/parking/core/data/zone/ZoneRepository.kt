/*
 * Builds zone lookups as LiveData of Resource by plugging ZoneDao and ZoneService into
 * NetworkBoundResource subclasses. loadFromDb reads the cache, shouldFetch decides on a request,
 * createCall issues it, and saveCallResult stamps rows with the current time before storing them.
 * Freshness rests on that stamp, which the DAO compares with the cache policy's minimum valid
 * time.
 */
package io.parking.core.data.zone

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations

import io.parking.core.data.AppExecutors
import io.parking.core.data.CachePolicy
import io.parking.core.data.NetworkBoundResource
import io.parking.core.data.NetworkUnboundResource
import io.parking.core.data.Resource
import io.parking.core.data.api.ApiResponse
import io.parking.core.data.getDistinct

class ZoneRepository(
    val appExecutors: AppExecutors,
    val zoneDao: ZoneDao,
    val zoneService: ZoneService
) {

    /**
     * limit defaults to 20, while distance and offset default to null; Retrofit leaves null query
     * parameters out of the request.
     */
    fun getNearbyZones(
        searchLocation: Location,
        userLocation: Location = searchLocation,
        distance: Int? = null,
        limit: Int? = 20,
        offset: Int? = null
    ): LiveData<Resource<List<Zone>>> {
        return object : NetworkBoundResource<List<Zone>, List<Zone>>(appExecutors) {

            override fun loadFromDb(): LiveData<List<Zone>?> {
                // Each database emission sets distance on every zone from userLocation, which
                // defaults to searchLocation, so the values are metres from the user rather than
                // from the search point.
                return Transformations.map(zoneDao.getNearbyZones()) { zones ->
                    zones?.map { zone ->
                        val results = FloatArray(1)
                        Location.distanceBetween(
                            userLocation.latitude,
                            userLocation.longitude,
                            zone.location.lat,
                            zone.location.lng,
                            results
                        )
                        zone.distance = results[0]
                        zone
                    }
                }
            }

            /**
             * Always true: nearby zones depend on the search point, so the cached set is never
             * enough on its own.
             */
            override fun shouldFetch(data: List<Zone>?): Boolean {
                return true
            }

            override fun createCall(): LiveData<ApiResponse<List<Zone>>> {
                return zoneService.getNearbyZones(
                    searchLocation.latitude,
                    searchLocation.longitude,
                    distance,
                    offset,
                    limit
                )
            }

            /**
             * Marks each fetched zone nearby and stamps it before updateNearby clears the flag on
             * all older rows.
             */
            override fun saveCallResult(item: List<Zone>) {
                item.forEach {
                    it.nearby = true
                    it.updated = System.currentTimeMillis()
                }
                zoneDao.updateNearby(item)
            }

        }.asLiveData()
    }

    fun getZoneAvailability(zoneId: Long): LiveData<Resource<ZoneAvailability>> {
        return object : NetworkBoundResource<ZoneAvailability, ZoneAvailability>(
            appExecutors,
            CachePolicy.MINUTE
        ) {

            override fun loadFromDb(): LiveData<ZoneAvailability?> {
                // Only rows stamped within the MINUTE policy window count; an older row yields
                // null, which makes shouldFetch request a fresh copy.
                return zoneDao.getZoneAvailability(zoneId, cachePolicy.minValidTime()).getDistinct()
            }

            override fun shouldFetch(data: ZoneAvailability?): Boolean {
                return data == null
            }

            override fun createCall(): LiveData<ApiResponse<ZoneAvailability>> {
                return zoneService.getZoneAvailability(zoneId)
            }

            override fun saveCallResult(item: ZoneAvailability) {
                item.updated = System.currentTimeMillis()
                zoneDao.insert(item)
            }

        }.asLiveData()
    }

    fun getZoneById(zoneId: Long): LiveData<Resource<Zone>> {
        // CachePolicy.SECOND bounds how old a cached zone may be before findById ignores it and
        // shouldFetch sees null.
        return object : NetworkBoundResource<Zone, Zone>(appExecutors, CachePolicy.SECOND) {

            override fun loadFromDb(): LiveData<Zone?> {
                return zoneDao.findById(zoneId, cachePolicy.minValidTime())
            }

            override fun shouldFetch(data: Zone?): Boolean {
                return data == null
            }

            override fun createCall(): LiveData<ApiResponse<Zone>> {
                return zoneService.getZoneById(zoneId)
            }

            override fun saveCallResult(item: Zone) {
                // Reads the stored row first so that the REPLACE insert of the server copy keeps
                // the local nearby flag instead of the value the response carried.
                val zoneEntity = zoneDao.findByIdAsEntity(zoneId)
                zoneEntity?.let {
                    item.nearby = it.nearby
                }
                item.updated = System.currentTimeMillis()
                zoneDao.insert(item)
            }

        }.asLiveData().getDistinct()
    }

    fun getZoneByNumber(
        zoneNumber: String,
        userLocation: Location?
    ): LiveData<Resource<List<Zone>>> {
        return object : NetworkUnboundResource<List<Zone>>(appExecutors) {

            override fun createCall(): LiveData<ApiResponse<List<Zone>>> {
                // Without a user location, the request sends 0.0 for both coordinates instead of
                // omitting them.
                return zoneService.getZoneByNumber(
                    zoneNumber,
                    userLocation?.latitude ?: 0.0,
                    userLocation?.longitude ?: 0.0
                )
            }

        }.asLiveData().getDistinct()
    }
}
