package app.user.viewmodel

/**
 * The Unit property is there so this can be a data class; all instances are equal.
 */
internal data class NetworkError(
    val unit: Unit = Unit
) : SmsUiState()
