package app.user.viewmodel

/**
 * The Unit property makes every Close equal, since a data class needs one.
 */
internal data class Close(
    val unit: Unit = Unit
) : SmsUiState()
