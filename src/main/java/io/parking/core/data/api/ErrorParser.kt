package io.parking.core.data.api

/**
 * Implementations turn a raw error response body into one message string.
 */
interface ErrorParser {

	/**
	 * Parse an error out of a string body
	 * @param body The string body to process
	 * @return An error message
	 */
	fun getError(body: String): String
}
