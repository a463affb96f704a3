package io.parking.core.data.rate

import androidx.lifecycle.LiveData
import io.parking.core.data.AppExecutors
import io.parking.core.data.NetworkUnboundResource
import io.parking.core.data.Resource
import io.parking.core.data.api.ApiResponse

/**
 * Rates are asked for each time and never cached: they depend on the time they are asked at.
 */
class RateRepository(val appExecutors: AppExecutors, val service: RateService) {

    /**
     * The rate for a space (type SPACE) or a vehicle (type VEHICLE) in a zone; id is the space's
     * or the vehicle's.
     */
    fun getLegacyRateForZone(zoneId: Long, type: Rate.Type, id: Long): LiveData<Resource<Rate>> =
        fetch { service.getLegacyRate(zoneId, id.takeIf { type == Rate.Type.SPACE }, id.takeIf { type == Rate.Type.VEHICLE }) }

    fun getRateForZone(
        uuid: String,
        spaceNumber: String?,
        plate: String?,
        stateInitials: String?,
        countryCode: String?
    ): LiveData<Resource<Rate>> = fetch { service.getRate(uuid, spaceNumber, plate, stateInitials, countryCode) }

    /**
     * The rate for adding time to an active session.
     */
    fun getLegacyRateForSession(sessionId: Long): LiveData<Resource<Rate>> =
        fetch { service.getLegacySessionRate(sessionId) }

    fun getRateForSession(sessionId: Long): LiveData<Resource<Rate>> = fetch { service.getSessionRate(sessionId) }

    private fun fetch(call: () -> LiveData<ApiResponse<Rate>>): LiveData<Resource<Rate>> =
        object : NetworkUnboundResource<Rate>(appExecutors) {
            override fun createCall() = call()
        }.asLiveData()
}
