package search

/** The kind of place a search result is. */
enum class ResultType { ADDRESS }
