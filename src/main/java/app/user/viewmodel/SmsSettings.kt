/*
 * The loaded SMS settings; the view model keeps them and uses their user type when saving.
 */
package app.user.viewmodel

import io.parking.core.data.user.UserType

data class SmsSettings(
    val userType: UserType?,
    val userSmsReceiptsEnabled: Boolean,
    val userSmsReminderEnabled: Boolean,
    val userIso: String,
    val phoneNationalNo: String,
) : SmsLoaderState()
