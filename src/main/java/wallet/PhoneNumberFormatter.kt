/*
 * Wraps libphonenumber and Android's PhoneNumberUtils to parse a number against a default region,
 * format it as E.164 or for display, and map a country calling code to a region.
 */
package wallet

import android.telephony.PhoneNumberUtils
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

class PhoneNumberFormatter {

    private val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()

    fun formatE164(phoneNumber: Phonenumber.PhoneNumber): String =
        phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.E164)

    /**
     * Only the national number is formatted, so the country calling code is left out of the
     * display text.
     */
    fun formatForDisplay(phoneNumber: Phonenumber.PhoneNumber, countryIso: String): String =
        PhoneNumberUtils.formatNumber(phoneNumber.nationalNumber.toString(), countryIso)

    fun getRegionCode(countryCode: Int): String = phoneNumberUtil.getRegionCodeForCountryCode(countryCode)

    fun parseNumber(numberToParse: CharSequence, defaultRegion: String): Phonenumber.PhoneNumber =
        phoneNumberUtil.parse(numberToParse, defaultRegion)
}
