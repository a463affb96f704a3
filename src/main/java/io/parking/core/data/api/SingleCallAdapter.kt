/*
 * Adapts a Retrofit Call into a Single of ApiResponse, built with the given ErrorParser.
 */
package io.parking.core.data.api

import java.lang.reflect.Type
import java.util.concurrent.atomic.AtomicBoolean
import io.reactivex.Single
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response

class SingleCallAdapter<R>(
	private val responseType: Type,
	private val errorParser: ErrorParser = BasicErrorParser()
) : CallAdapter<R, Single<ApiResponse<R>>> {

	override fun responseType(): Type {
		return responseType
	}

	override fun adapt(call: Call<R>): Single<ApiResponse<R>> {
		val started = AtomicBoolean(false)
		return Single.create<ApiResponse<R>> { single ->
			if (started.compareAndSet(false, true)) {
				call.enqueue(object : Callback<R> {
					override fun onFailure(call: Call<R>, t: Throwable) {
						single.onError(t)
					}

					override fun onResponse(call: Call<R>, response: Response<R>) {
						// Any HTTP response, including error status codes, arrives as success;
						// only transport failures reach onError.
						single.onSuccess(ApiResponse(response, errorParser))
					}

				})
			}
		}
	}
}
