package io.parking.core.data.user

import androidx.room.ColumnInfo
import com.google.gson.annotations.SerializedName

/**
 * The user's SMS preferences: receipts of the sessions and reminders before they end.
 */
data class UserSettings(
  @SerializedName("sms_receipts") @ColumnInfo(name = "sms_receipts")
  val smsReceiptPrefs: SmsPreferences = SmsPreferences.NEVER_SET,
  @SerializedName("sms_reminders") @ColumnInfo(name = "sms_reminders")
  val smsReminderPrefs: SmsPreferences = SmsPreferences.NEVER_SET
)
