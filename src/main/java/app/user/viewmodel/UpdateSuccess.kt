package app.user.viewmodel

/**
 * The settings were saved. The Unit property makes every instance equal.
 */
internal data class UpdateSuccess(val unit: Unit = Unit) : SettingsState()
