package app.user.viewmodel

/**
 * A one-off state the screen acts on rather than shows.
 */
sealed class SmsEffect : SmsUiState()
