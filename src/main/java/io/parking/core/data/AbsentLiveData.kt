/*
 * Gives a LiveData that emits null once, posted to the main thread on creation.
 */
package io.parking.core.data

import androidx.lifecycle.LiveData

/**
 * A LiveData that holds null.
 */
class AbsentLiveData<T : Any?> private constructor() : LiveData<T>() {
  init {
    postValue(null)
  }

  companion object {
    fun <T> create(): LiveData<T> = AbsentLiveData()
  }
}
