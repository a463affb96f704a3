package app.ui.notification

import com.passportparking.mobile.asburypark.R

/**
 * Represents a notification, it's style, and associated data.
 * Use the convenience presets to generate default configurations for each style;
 * Info, Warning, and Error.
 */
class NotificationConfig(
  val message: String? = null,
  val bgRes: Int? = null,
  val iconColor: Int = R.color.notificationIconColor,
  val iconRes: Int? = null,
  val lifetime: Long = 3000,
  val onClick: ((NotificationView) -> Unit)? = null,
  val textColor: Int = R.color.notificationTextColorNormal,
  val layout: Int = R.layout.view_notification,
  val tag: String? = null
) {

  /**
   * Only message and layout decide equality. Configs that differ only in colour, icon, lifetime,
   * onClick or tag are equal. NotificationQueue throttles repeats by hashCode.
   */
  override fun equals(other: Any?): Boolean {

    if (this === other) return true
    if (other?.javaClass != javaClass) return false

    other as NotificationConfig

    if (message != other.message) return false
    if (layout != other.layout) return false

    return true

  }

  override fun hashCode(): Int {
    // A null message hashes to 0. For example, a null message with layout L gives 31 * 0 + L = L.
    val result = message.hashCode()
    return 31 * result + layout
  }

  companion object Presets {

    /** @returns A default info notification configuration. */
    fun info(message: String) = NotificationConfig(
      message = message,
      bgRes = R.drawable.notification_background_primary,
      iconColor = R.color.success,
      iconRes = R.drawable.ic_info_black_24dp,
      textColor = R.color.onAccent
    )

    /** @returns A default warn notification configuration. */
    fun warning(message: String) = NotificationConfig(
      message = message,
      bgRes = R.drawable.notification_background_primary,
      iconColor = R.color.warn,
      iconRes = R.drawable.ic_warning,
      textColor = R.color.onAccent
    )

    /** @returns A default error notification configuration. */
    fun error(message: String) = NotificationConfig(
      message = message,
      bgRes = R.drawable.notification_background_error,
      iconColor = R.color.error,
      iconRes = R.drawable.ic_warning,
      textColor = R.color.onAccent
    )

  }

}
