/*
 * Runs a network-only load and publishes its states through the inherited result LiveData.
 * Construction sets loading and starts observing the LiveData returned by createCall. A successful
 * response's body goes to saveCallResult on the disk executor. Success, or a code-500 error if
 * saving throws, is then posted back on the main thread. A failed response goes to
 * handleRequestRetry with the retry count and server-error flag. onRetryCalled re-enters setup
 * with the given count without registering the retry mechanism again, so every attempt feeds the
 * same result.
 */
package io.parking.core.data

import android.content.Context
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import androidx.lifecycle.LiveData
import io.parking.core.data.api.ApiResponse
import timber.log.Timber

/**
 * A generic class that provides a resource loaded from the network only, optionally saving the result.
 */
abstract class NetworkUnboundResource<ResultType>
@MainThread constructor(
  private val appExecutors: AppExecutors,
  private val context: Context? = null
) : BaseNetworkResource<ResultType>() {

  init {
    // Because this runs during construction, createCall and any subclass overrides execute before
    // the subclass's own property initializers.
    setup(true)
  }

  @MainThread
  private fun setup(withRetry: Boolean, retryCount: Int = 0) {
    if (withRetry) {
      setupRetryMechanism()
    }

    result.value = Resource.loading(null)

    fetchFromNetwork(retryCount)
  }

  private fun fetchFromNetwork(retryCount: Int) {
    val apiResponse = createCall()
    // The source is removed on its first emission, so each call is handled once and a retry's new
    // call adds no duplicate observer.
    result.addSource(apiResponse) { response ->
      result.removeSource(apiResponse)
      if (response != null) {

        val item = processResponse(response)
        if (response.isSuccessful) {
          appExecutors.diskIO().execute {
            try {
              item?.let { saveCallResult(it) }
            } catch (e: Exception) {
              Timber.e(
                "NetworkUnboundResource error in fetchFromNetwork.\n " +
                    "Code: ${response.code} \n ErrorMessage: ${e.message} \n Body: ${response.body}")
              // A failed save is reported as code 500 and still carries the unsaved body as data.
              val fail = Resource.error(e.message, item, Resource.Error(500))
              appExecutors.mainThread().execute {
                setValue(fail)
                // The error is read back from result after setValue, and onFetchFailed receives it
                // on the disk executor, off the main thread.
                val retryCallInfo = result.value?.error
                if (retryCallInfo != null) appExecutors.diskIO().execute(Runnable {
                  onFetchFailed(retryCallInfo)
                })
              }
              return@execute
            }
            appExecutors.mainThread().execute { setValue(Resource.success(item)) }
          }
        } else {
          handleRequestRetry(retryCount, response.isServerError, {
            // The error code is the HTTP status, for example 404.
            setValue(Resource.error(response.errorMessage!!, item, Resource.Error(response.code)))
            val retryCallInfo = result.value?.error
            if (retryCallInfo != null) {
              appExecutors.diskIO().execute {
                onFetchFailed(retryCallInfo)
              }
            }
          }, { logEvent(context) })
        }
      }
    }
  }

  @WorkerThread
  open fun saveCallResult(item: ResultType) {}

  // Called to create the API call.
  @MainThread
  abstract fun createCall(): LiveData<ApiResponse<ResultType>>

  private fun processResponse(response: ApiResponse<ResultType>): ResultType? {
    return response.body
  }

  @MainThread
  override fun onRetryCalled(retryCount: Int) {
    setup(false, retryCount)
  }

}
