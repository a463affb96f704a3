/*
 * Maps SmsPreferences to and from its string value for Room, reading a missing value as NEVER_SET.
 */
package io.parking.core.data.db

import androidx.room.TypeConverter
import io.parking.core.data.user.SmsPreferences

object SmsPreferencesTypeConverter {

  @TypeConverter
  @JvmStatic
  fun toSmsPreferences(value: String?): SmsPreferences {
    if (value != null) {
      return SmsPreferences.parse(value)
    }
    return SmsPreferences.NEVER_SET
  }

  @TypeConverter
  @JvmStatic
  fun fromSmsPreferences(smsPref: SmsPreferences?): String? {
    // A null preference is stored as NEVER_SET's value, so this column is never written as null.
    return smsPref?.value ?: SmsPreferences.NEVER_SET.value
  }

}
