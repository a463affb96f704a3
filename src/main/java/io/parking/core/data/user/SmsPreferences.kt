package io.parking.core.data.user

import com.google.gson.annotations.SerializedName

/**
 * Whether the user wants an SMS of one kind; [value] is how the server and the database spell it.
 */
enum class SmsPreferences(val value: String) {
  @SerializedName("enabled") ENABLED("enabled"),
  @SerializedName("disabled") DISABLED("disabled"),
  @SerializedName("never_set") NEVER_SET("never_set");

  companion object {
    /** An unknown value reads as never set. */
    fun parse(value: String): SmsPreferences = values().firstOrNull { it.value == value } ?: NEVER_SET
  }
}

fun SmsPreferences.isEnabled() = this == SmsPreferences.ENABLED

fun SmsPreferences.isDisabled() = this == SmsPreferences.DISABLED

fun SmsPreferences.isNeverSet() = this == SmsPreferences.NEVER_SET
