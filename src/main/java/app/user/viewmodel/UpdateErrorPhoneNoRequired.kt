package app.user.viewmodel

/**
 * Unit is the one required data class property, so all instances are equal.
 */
internal data class UpdateErrorPhoneNoRequired(
    val unit: Unit = Unit
) : SettingsState()
