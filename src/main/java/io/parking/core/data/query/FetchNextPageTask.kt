/*
 * Subclasses supply fetchData, getIds and saveData. run reads the stored QueryResult, fetches the
 * page at its next offset, appends the new ids, then saves the items and the updated QueryResult
 * together. Status goes out through postValue, so run may execute on a worker thread. Observers
 * get true while more pages remain.
 */
package io.parking.core.data.query

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.parking.core.data.Resource
import io.parking.core.data.db.ParkingDb
import java.io.IOException
import retrofit2.Response

/**
 * Fetches the page after the ones stored for (query, key), saves it and extends the stored
 * QueryResult. Its status holds whether more pages remain.
 */
abstract class FetchNextPageTask<T>(
    private val query: String,
    private val key: String,
    private val db: ParkingDb
) : Runnable {

    private val status = MutableLiveData<Resource<Boolean>>()

    override fun run() {
        val current = db.queryDao().find(query, key)
        val next = current?.next
        // With no stored query or no next offset there is nothing to fetch, so it reports no more
        // pages.
        if (current == null || next == null) {
            status.postValue(Resource.success(false))
            return
        }
        try {
            val response = fetchData(next)
            val data = response.body()
            if (!response.isSuccessful || data == null) {
                // The error carries true as its data. Stored state is unchanged, so the next run
                // retries the same offset.
                status.postValue(Resource.error(response.message(), true, Resource.Error(response.code())))
                return
            }
            val ids = ArrayList(current.ids).apply { addAll(getIds(data)) }
            val totalCount = response.headers()["X-Total-Count"]?.toInt() ?: current.totalCount
            // With 20 ids stored, 10 new ones and a total of 45, ids.size is 30 and next becomes
            // 30. With a total of 30 it becomes null. An empty page also ends paging.
            val newNext = if (data.isEmpty() || ids.size >= totalCount) null else ids.size
            // One transaction keeps the saved items and the stored ids in step.
            db.runInTransaction {
                saveData(data)
                db.queryDao().insert(QueryResult(query, key, ids, totalCount, newNext))
            }
            status.postValue(Resource.success(newNext != null))
        } catch (e: IOException) {
            status.postValue(Resource.error(e.message, true, null))
        }
    }

    fun getTaskStatus(): LiveData<Resource<Boolean>> = status

    abstract fun fetchData(next: Int?): Response<List<T>>

    abstract fun getIds(data: List<T>): List<Long>

    abstract fun saveData(data: List<T>)
}
