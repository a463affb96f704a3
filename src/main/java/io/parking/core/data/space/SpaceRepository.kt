/*
 * Serves a zone's parking spaces as LiveData by joining a local database cache with network calls.
 * getSpace and getSpaces each build a NetworkBoundResource that reads the DAO, decides whether to
 * fetch, calls SpaceService and saves the reply. getSpaces also stores a paging row under queryKey
 * and the zone id. nextPage hands that same key to FetchNextPageTask, which runs on the network
 * executor to load further pages.
 */
package io.parking.core.data.space

import androidx.lifecycle.LiveData
import io.parking.core.data.AppExecutors
import io.parking.core.data.CachePolicy
import io.parking.core.data.NetworkBoundResource
import io.parking.core.data.Resource
import io.parking.core.data.api.ApiResponse
import io.parking.core.data.db.ParkingDb
import io.parking.core.data.getDistinct
import io.parking.core.data.query.FetchNextPageTask
import io.parking.core.data.query.QueryDao
import io.parking.core.data.query.QueryResult
import retrofit2.Response
import app.util.languageTag

class SpaceRepository(
    val appExecutors: AppExecutors,
    val dao: SpaceDao,
    val service: SpaceService,
    val queryDao: QueryDao,
    val db: ParkingDb
) {
    /**
     * pageSize is the limit of the first list request; queryKey plus the zone id as a string keys
     * the stored paging row.
     */
    val pageSize = 100
    val queryKey = "space"

    fun getSpace(zoneId: Long, number: String): LiveData<Resource<Space>> {
        val cachePolicy = CachePolicy.WEEK
        return object : NetworkBoundResource<Space, Space>(appExecutors, cachePolicy) {
            override fun loadFromDb() = dao.getSpace(zoneId, number)

            /**
             * Always true, so every call goes to the network even when a cached row exists.
             */
            override fun shouldFetch(data: Space?) = true

            override fun createCall() = service.getSpace(zoneId, number, languageTag)

            // Keeps the row's time (0 for a new row): only a list fetch makes the zone's list fresh.
            override fun saveCallResult(item: Space) = dao.insert(item.apply { this.zoneId = zoneId; updated = dao.updatedOf(id) ?: 0L })

        }.asLiveData()
    }

    fun getSpaces(zoneId: Long): LiveData<Resource<List<Space>>> = object : NetworkBoundResource<List<Space>, List<Space>>(appExecutors) {
        // Rows older than the default cache policy's minimum valid time are left out, so stale
        // data reads as empty and triggers a fetch; so do the rows of a zone whose list was never stored.
        override fun loadFromDb() = dao.getListed(zoneId, cachePolicy.minValidTime(), queryKey, zoneId.toString())

        // A fetch happens only when the filtered read gives null or an empty list.
        override fun shouldFetch(data: List<Space>?) = data.isNullOrEmpty()

        override fun createCall() = service.getSpaces(zoneId, limit = pageSize)

        override fun saveCallResult(item: List<Space>) {
            // The paging row is written only when a response is at hand, but the spaces themselves
            // are inserted either way.
            apiResponse?.let {
                val totalCount = it.totalCount ?: item.size
                // The next offset is the count already loaded. For example, 100 items of 250 give
                // next 100. With no total count, the total falls back to the item count.
                val next = if (item.size > totalCount) null else item.size
                queryDao.insert(
                    QueryResult(
                        queryKey, zoneId.toString(), arrayListOf(*item.map(Space::id).toTypedArray()), totalCount, next
                    )
                )
            }
            dao.insert(zoneId, *item.toTypedArray())
        }
    }.asLiveData().getDistinct()

    fun nextPage(zoneId: Long): LiveData<Resource<Boolean>> {
        val task = object : FetchNextPageTask<Space>(queryKey, zoneId.toString(), db) {
            override fun fetchData(next: Int?): Response<List<Space>> {
                // With no next offset the service is not called, and an empty success is returned
                // instead.
                return next?.let {
                    service.getSpacesCall(zoneId, it).execute()
                } ?: Response.success(null)
            }

            override fun getIds(data: List<Space>) = data.map(Space::id)

            override fun saveData(data: List<Space>) {
                dao.insert(zoneId, *data.toTypedArray())
            }
        }
        // The task runs on the network executor, and its status LiveData is returned at once for
        // the caller to observe.
        appExecutors.networkIO().execute(task)
        return task.getTaskStatus()
    }
}
