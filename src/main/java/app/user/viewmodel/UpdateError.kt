package app.user.viewmodel

/**
 * Saving the settings failed.
 */
internal data object UpdateError : SettingsState()
