/*
 * Chooses one label from the receipt and reminder SMS preferences. The result is off when neither
 * is enabled, half on when exactly one is, and on when both are, checked in that order.
 */
package app.parking.ui

import io.parking.core.data.user.UserSettings
import io.parking.core.data.user.isDisabled
import io.parking.core.data.user.isEnabled
import io.parking.core.data.user.isNeverSet

class SmsStatusFormatter(
    private val labelProvider: SmsLabelProvider
) {
    // Combined label for the receipt and reminder SMS preferences.
    fun getSmsStatusLabel(settings: UserSettings): String {
        // If a preference is not enabled, disabled or never set, every check can fail, and the
        // label is empty.
        return when {
            isNeitherEnabled(settings) -> labelProvider.getOffLabel()
            isExactlyOneEnabled(settings) -> labelProvider.getHalfOnLabel()
            isBothEnabled(settings) -> labelProvider.getOnLabel()
            else -> ""
        }
    }

    private fun isNeitherEnabled(settings: UserSettings): Boolean =
        (settings.smsReceiptPrefs.isDisabled() || settings.smsReceiptPrefs.isNeverSet()) &&
            (settings.smsReminderPrefs.isDisabled() || settings.smsReminderPrefs.isNeverSet())

    private fun isExactlyOneEnabled(settings: UserSettings): Boolean {
        val receiptEnabled = settings.smsReceiptPrefs.isEnabled()
        val reminderEnabled = settings.smsReminderPrefs.isEnabled()
        // xor is true only when one preference is enabled and the other is not. For example,
        // receipt enabled and reminder disabled gives half on.
        return receiptEnabled.xor(reminderEnabled)
    }

    private fun isBothEnabled(settings: UserSettings): Boolean =
        settings.smsReceiptPrefs.isEnabled() && settings.smsReminderPrefs.isEnabled()
}
