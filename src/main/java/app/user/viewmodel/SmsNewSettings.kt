/*
 * The values chosen on screen, which the updater receives together with the loaded user type.
 */
package app.user.viewmodel

data class SmsNewSettings(val nationalNumber: String,
                          val mobileNumberWithCode: String,
                          val smsReceiptsEnabled: Boolean,
                          val smsRemindersEnabled: Boolean)
