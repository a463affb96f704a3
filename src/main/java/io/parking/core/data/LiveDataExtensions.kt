package io.parking.core.data

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * Emits only values that differ from the one emitted before.
 */
fun <T> LiveData<T>.getDistinct(): LiveData<T> {
  val distinct = MediatorLiveData<T>()
  distinct.addSource(this, object : Observer<T> {
    private var initialized = false
    private var last: T? = null

    override fun onChanged(value: T) {
      if (!initialized || value != last) {
        initialized = true
        last = value
        distinct.value = value
      }
    }
  })
  return distinct
}

/**
 * Observes with [observer] after removing it, so calling this again does not add a second one.
 */
fun <T> LiveData<T>.reObserve(owner: LifecycleOwner, observer: Observer<T>) {
  removeObserver(observer)
  observe(owner, observer)
}
