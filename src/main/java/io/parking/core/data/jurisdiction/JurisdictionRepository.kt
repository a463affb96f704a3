/*
 * Serves the country list as LiveData built from cached jurisdictions in Room and the
 * jurisdictions service. The four overrides are hooks handed to NetworkBoundResource, and its
 * asLiveData result is returned.
 */
package io.parking.core.data.jurisdiction

import androidx.lifecycle.LiveData
import io.parking.core.data.AppExecutors
import io.parking.core.data.NetworkBoundResource
import io.parking.core.data.Resource

class JurisdictionRepository(
    val appExecutors: AppExecutors,
    val dao: JurisdictionDao,
    val service: JurisdictionService
) {

  fun loadCountries(): LiveData<Resource<List<Jurisdiction>>> {

    return object :
        NetworkBoundResource<List<Jurisdiction>, List<Jurisdiction>>(appExecutors) {

      override fun saveCallResult(item: List<Jurisdiction>) {
        // The transient updated field is not filled from the response, so stamping the save time
        // here is what keeps these rows visible to getAll's cache-time filter.
        item.forEach { jurisdiction ->
          jurisdiction.updated = System.currentTimeMillis()
        }
        dao.insert(item)
      }

      /**
       * Any fresh cached row, even one country, suppresses the network call.
       */
      override fun shouldFetch(data: List<Jurisdiction>?): Boolean =
          data == null || data.isEmpty()

      override fun loadFromDb() = dao.getAll(cachePolicy.minValidTime())

      override fun createCall() = service.getJurisdictions()
    }.asLiveData()

  }
}
