package app.user.viewmodel

/**
 * What the SMS preferences screen shows: the settings, progress, errors, or that it closes.
 */
sealed class SmsUiState
