package io.parking.core.data

import android.content.Context
import androidx.annotation.MainThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import timber.log.Timber

/**
 * What both network resources share: the published result and the retry of server errors.
 */
abstract class BaseNetworkResource<T> {

  protected val result = MediatorLiveData<Resource<T>>()

  private var maxRetries = DEFAULT_RETRIES

  @MainThread
  protected fun setValue(newValue: Resource<T>) {
    if (result.value != newValue) {
      result.value = newValue
    }
  }

  /**
   * [continuation] is how many times a server error is retried before the error is published.
   */
  open fun setupRetryMechanism(continuation: Int = DEFAULT_RETRIES) {
    maxRetries = continuation
  }

  fun handleRequestRetry(retryCount: Int, isServerError: Boolean, onGiveUp: () -> Unit, onLog: () -> Unit) {
    if (isServerError && retryCount < maxRetries) {
      onRetryCalled(retryCount + 1)
    } else {
      onGiveUp()
      onLog()
    }
  }

  abstract fun onRetryCalled(retryCount: Int)

  /**
   * Runs on the disk executor after an error was published.
   */
  open fun onFetchFailed(error: Resource.Error) {}

  fun logEvent(context: Context?) {
    Timber.w("${javaClass.name}: request failed: ${result.value?.message}")
  }

  fun asLiveData(): LiveData<Resource<T>> = result

  companion object {
    const val DEFAULT_RETRIES = 3
  }
}
