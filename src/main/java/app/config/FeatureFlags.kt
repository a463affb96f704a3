package app.config

/**
 * The remote feature_flags JSON; a flag missing from it keeps its default.
 */
data class FeatureFlags(
    val quickParkVisible: Boolean = false
)
