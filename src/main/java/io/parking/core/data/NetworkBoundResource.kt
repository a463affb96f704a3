/*
 * Publishes loading, then either the database's data or a network refresh. The first database
 * emission decides through shouldFetch. A fetch shows the database's data as loading, saves a
 * successful body on the disk thread and republishes from a fresh query. Failures retry server
 * errors, then publish an error together with the database's data. All LiveData wiring runs on the
 * main thread.
 */
package io.parking.core.data

import android.content.Context
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import io.parking.core.data.api.ApiResponse

/**
 * A resource read from the database and, when [shouldFetch] says so, refreshed from the network:
 * the response is saved, and the database's data is published again.
 */
abstract class NetworkBoundResource<ResultType, RequestType>
@MainThread constructor(
  private val appExecutors: AppExecutors,
  val cachePolicy: CachePolicy = CachePolicy.DEFAULT,
  private val context: Context? = null
) : BaseNetworkResource<ResultType>() {

  protected var apiResponse: ApiResponse<RequestType>? = null

  @Suppress("UNCHECKED_CAST")
  private val dbSource: LiveData<ResultType?> by lazy { loadFromDb() as LiveData<ResultType?> }

  init {
    setupRetryMechanism()
    result.value = Resource.loading(null)
    result.addSource(dbSource) { data ->
      result.removeSource(dbSource)
      if (shouldFetch(data)) {
        fetchFromNetwork(0)
      } else {
        result.addSource(dbSource) { newData -> setValue(Resource.success(newData)) }
      }
    }
  }

  private fun fetchFromNetwork(retryCount: Int) {
    val call = createCall()
    // The data is republished as loading while the call runs. This source is re-added on each
    // retry, because the earlier one was removed on failure.
    result.addSource(dbSource) { newData -> setValue(Resource.loading(newData)) }
    result.addSource(call) { response ->
      result.removeSource(call)
      result.removeSource(dbSource)
      if (response.isSuccessful) {
        apiResponse = response
        appExecutors.diskIO().execute {
          response.body?.let { saveCallResult(it) }
          appExecutors.mainThread().execute {
            // A new query, so the data read before the save is not published as the result.
            result.addSource(loadFromDb()) { newData -> setValue(Resource.success(newData)) }
          }
        }
      } else {
        // Only server errors retry, up to maxRetries. For example, with 3, failures at counts 0 to
        // 2 retry and the fourth failure gives up.
        handleRequestRetry(retryCount, response.isServerError, {
          val error = Resource.Error(response.code)
          result.addSource(dbSource) { newData ->
            setValue(Resource.error(response.errorMessage, newData, error))
          }
          appExecutors.diskIO().execute { onFetchFailed(error) }
        }, { logEvent(context) })
      }
    }
  }

  @MainThread
  override fun onRetryCalled(retryCount: Int) {
    fetchFromNetwork(retryCount)
  }

  @MainThread
  abstract fun loadFromDb(): LiveData<out ResultType?>

  @MainThread
  abstract fun shouldFetch(data: ResultType?): Boolean

  @MainThread
  abstract fun createCall(): LiveData<ApiResponse<RequestType>>

  @WorkerThread
  abstract fun saveCallResult(item: RequestType)
}
