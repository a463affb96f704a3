package app.user.viewmodel

/**
 * The settings were saved with every SMS turned off, so the preferences are not offered again.
 */
internal data object UpdateDoNotDisplay : SettingsState()
