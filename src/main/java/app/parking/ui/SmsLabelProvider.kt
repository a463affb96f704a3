/*
 * Reads the three localized SMS status labels, for off, on and half on, from string resources
 * through the given Context.
 */
package app.parking.ui

import android.content.Context

import com.passportparking.mobile.asburypark.R

class SmsLabelProvider(
    private val context: Context
) {
    fun getOffLabel(): String = context.getString(R.string.sms_off)

    fun getOnLabel(): String = context.getString(R.string.sms_on)

    fun getHalfOnLabel(): String = context.getString(R.string.sms_half_on)
}
