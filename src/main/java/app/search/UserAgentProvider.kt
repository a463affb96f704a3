package app.search

/** The user agent the search requests are sent with. */
interface UserAgentProvider {
    fun getUserAgent(): String
}
