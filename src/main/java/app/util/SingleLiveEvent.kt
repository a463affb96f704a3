/*
 * Delivers each set value at most once. setValue raises a pending flag, and every registered
 * observer is wrapped so it forwards a change only if it clears that flag first.
 */
package app.util

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean

class SingleLiveEvent<T> : MutableLiveData<T>() {

  private val tag = "SingleLiveEvent"

  private val pending = AtomicBoolean(false)

  @MainThread
  override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
    // When several observers are registered, the first wrapper to clear the flag receives the
    // value and the rest skip it.
    if (hasActiveObservers()) {
      timber.log.Timber.w("$tag Multiple observers registered but only one will be notified of changes.")
    }

    // Observe the internal MutableLiveData
    super.observe(owner, Observer { t ->
      if (pending.compareAndSet(true, false)) {
        observer.onChanged(t)
      }
    })
  }

  @MainThread
  override fun setValue(value: T) {
    pending.set(true)
    super.setValue(value)
  }
}
