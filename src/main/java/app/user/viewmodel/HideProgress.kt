package app.user.viewmodel

/**
 * Unit gives the data class its one required property; all instances are equal.
 */
internal data class HideProgress(
    val unit: Unit = Unit
) : SmsUiState()
