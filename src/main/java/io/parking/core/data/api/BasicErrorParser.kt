/*
 * Extracts the message field from a JSON error body using Gson.
 */
package io.parking.core.data.api

import com.google.gson.Gson

class BasicErrorParser : ErrorParser {

	private data class BasicError(val message: String)

	override fun getError(body: String): String {
		return Gson().fromJson(body, BasicError::class.java).message
	}
}
