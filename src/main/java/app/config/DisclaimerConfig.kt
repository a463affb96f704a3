package app.config

/**
 * The remote display_disclaimer JSON: the text shown before starting a session or a quick park,
 * none when null.
 */
data class DisclaimerConfig(
    val createSessionPrompt: String? = null,
    val quickParkPrompt: String? = null
)
