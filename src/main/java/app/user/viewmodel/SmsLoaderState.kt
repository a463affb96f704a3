package app.user.viewmodel

/**
 * What loading the user's SMS settings gave: the settings or a network error.
 */
sealed class SmsLoaderState
