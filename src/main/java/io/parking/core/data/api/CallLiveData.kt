/*
 * LiveData that starts its Retrofit call on first activation and reports through OnActiveCallback.
 */
package io.parking.core.data.api

import androidx.lifecycle.LiveData
import retrofit2.Call
import java.util.concurrent.atomic.AtomicBoolean

class CallLiveData(
	private val call: Call<*>,
	private val adapter: LiveDataCallAdapter
) : LiveData<Any>() {

	var started = AtomicBoolean(false)

	public override fun postValue(value: Any?) = super.postValue(value)

	override fun onActive() {
		super.onActive()
		// compareAndSet enqueues the call only once, so later onActive calls after a period of
		// inactivity do nothing.
		if (started.compareAndSet(false, true)) {
			call.enqueue(
				OnActiveCallback(this, adapter)
			)
		}
	}
}
