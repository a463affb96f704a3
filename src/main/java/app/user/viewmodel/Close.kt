package app.user.viewmodel

/**
 * The settings were saved: the screen closes.
 */
internal data object Close : SmsUiState()
