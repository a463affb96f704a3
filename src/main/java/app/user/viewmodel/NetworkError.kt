package app.user.viewmodel

/**
 * Loading or saving the settings failed on the network.
 */
internal data object NetworkError : SmsUiState()
