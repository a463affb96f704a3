package app.user.viewmodel

/**
 * The save finished: its progress is hidden.
 */
internal data object HideProgress : SmsUiState()
