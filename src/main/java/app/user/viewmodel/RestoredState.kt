/*
 * Pairs the loaded user type with a restored country code and phone.
 */
package app.user.viewmodel

import io.parking.core.data.user.UserType

internal data class RestoredState(
    val userType: UserType?,
    val countryIso: String,
    val phone: String
) : SmsUiState()
