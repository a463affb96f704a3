/*
 * Retrofit factory that supplies SingleCallAdapter only for return types of the form
 * Single<ApiResponse<T>>.
 */
package io.parking.core.data.api

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import io.reactivex.Single
import retrofit2.CallAdapter
import retrofit2.Retrofit

class SingleCallAdapterFactory: CallAdapter.Factory() {

	override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
		if (getRawType(returnType) != Single::class.java) {
			// Returning null tells Retrofit to try other factories for return types that are not
			// Single.
			return null
		}

		val observableParametrizedType = returnType as ParameterizedType
		val resource = getParameterUpperBound(0, observableParametrizedType)
		val rawType = getRawType(resource)
		if (rawType != ApiResponse::class.java) {
			// A Single of anything other than ApiResponse is rejected rather than passed to
			// another factory.
			throw IllegalArgumentException("type must be a resource")
		}
		if (resource !is ParameterizedType) {
			throw IllegalArgumentException("resource must be parametrized")
		}
		// Expects Single<ApiResponse<T>>; Single<ApiResponse<User>> gives body type User.
		val bodyType = getParameterUpperBound(0, resource)
		// The adapter uses its default BasicErrorParser.
		return SingleCallAdapter<Any>(bodyType)
	}
}
