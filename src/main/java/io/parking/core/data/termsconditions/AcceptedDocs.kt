package io.parking.core.data.termsconditions

/**
 * Wraps a list of document id strings as one value.
 */
data class AcceptedDocs(val documentIds: List<String>)
