/*
 * A country code and phone that, when set, replace the loaded ones on screen.
 */
package app.user.viewmodel

data class SmsRestoredState(val countryIso: String, val phone: String)
