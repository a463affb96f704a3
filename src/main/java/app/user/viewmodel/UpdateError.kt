package app.user.viewmodel

/**
 * The Unit property satisfies the data class rule; every instance is equal.
 */
internal data class UpdateError(val unit: Unit = Unit) : SettingsState()
