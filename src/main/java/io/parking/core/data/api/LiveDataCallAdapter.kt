/*
 * Lets Retrofit services return LiveData<ApiResponse<T>>. The Factory accepts only that return
 * type and builds an adapter for T. The adapter's adapt wraps each call in a CallLiveData.
 * OnActiveCallback posts either the response, read with the adapter's errorParser, or the failure,
 * as an ApiResponse.
 */
package io.parking.core.data.api

import androidx.lifecycle.LiveData
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Adapts a call to a [CallLiveData] that holds its [ApiResponse].
 */
class LiveDataCallAdapter(
	private val responseType: Type,
	val errorParser: ErrorParser = BasicErrorParser()
) : CallAdapter<Any, LiveData<Any>> {

	override fun responseType(): Type = responseType

	override fun adapt(call: Call<Any>): LiveData<Any> = CallLiveData(call, this)

	/**
	 * Makes LiveData<ApiResponse<T>> a return type that services can declare.
	 */
	class Factory : CallAdapter.Factory() {
		override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
			// Returning null lets Retrofit try its other factories for return types other than
			// LiveData.
			if (getRawType(returnType) != LiveData::class.java) {
				return null
			}
			// For LiveData<ApiResponse<Session>>, observableType is ApiResponse<Session> and the
			// adapter's response type becomes Session.
			val observableType = getParameterUpperBound(0, returnType as ParameterizedType)
			// Any other type inside LiveData, or a raw ApiResponse, throws
			// IllegalArgumentException.
			require(getRawType(observableType) == ApiResponse::class.java && observableType is ParameterizedType) {
				"LiveData type must be a parametrized ApiResponse"
			}
			return LiveDataCallAdapter(getParameterUpperBound(0, observableType))
		}
	}
}

/**
 * Posts the response, or the failure, to the LiveData as an [ApiResponse].
 */
class OnActiveCallback<T>(
	private val liveData: CallLiveData,
	private val adapter: LiveDataCallAdapter
) : Callback<T> {

	override fun onResponse(call: Call<T>, response: Response<T>) {
		liveData.postValue(ApiResponse(response, adapter.errorParser))
	}

	override fun onFailure(call: Call<T>, t: Throwable) {
		liveData.postValue(ApiResponse<T>(t))
	}
}
