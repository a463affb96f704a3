package app.config

/**
 * A remote message in one language, e.g. ("en_US", "No active sessions").
 */
data class ZoneMessage(
    val language: String = "",
    val message: String? = null
)
