package app.user.viewmodel

/**
 * Loading the settings failed on the network.
 */
internal data object SmsLoaderNetworkError : SmsLoaderState()
