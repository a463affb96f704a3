package app.user.viewmodel

/**
 * A data class needs one property, so Unit makes all instances equal.
 */
internal data class SmsLoaderNetworkError(
    val unit: Unit = Unit
) : SmsLoaderState()
