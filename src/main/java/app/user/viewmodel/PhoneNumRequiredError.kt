package app.user.viewmodel

/**
 * A data class needs one property; Unit fills it, so all instances are equal.
 */
internal data class PhoneNumRequiredError(
    val unit: Unit = Unit
) : SmsUiState()
