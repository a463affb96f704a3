package app.user.viewmodel

/**
 * The SMS preferences are not to be offered again.
 */
internal data object DoNotDisplaySms : SmsEffect()
