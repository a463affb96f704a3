/*
 * A screen state built field by field from the loaded settings when nothing was restored.
 */
package app.user.viewmodel

import io.parking.core.data.user.UserType

data class SmsUiModel(
    val smsReceiptsEnabled: Boolean,
    val smsRemindersEnabled: Boolean,
    val userType: UserType?,
    val userIso: String,
    val mobileNationalNumber: String
) : SmsUiState()
