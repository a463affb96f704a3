package app.user.viewmodel

/**
 * The settings were saved.
 */
internal data object UpdateSuccess : SettingsState()
