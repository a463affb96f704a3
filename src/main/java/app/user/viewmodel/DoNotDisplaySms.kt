package app.user.viewmodel

/**
 * The Unit property only satisfies the data class rule; all instances are equal.
 */
internal data class DoNotDisplaySms(
    val unit: Unit = Unit
) : SmsEffect()
