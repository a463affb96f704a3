package app.user.viewmodel

/**
 * An SMS was turned on without the phone number it needs.
 */
internal data object PhoneNumRequiredError : SmsUiState()
