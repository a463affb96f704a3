package app.user.viewmodel

/**
 * How saving the SMS settings went.
 */
sealed class SettingsState
