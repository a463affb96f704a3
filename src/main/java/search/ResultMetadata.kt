package search

/** The extra data a search result carries. */
class ResultMetadata
