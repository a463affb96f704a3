/*
 * Formats strings, money, dates, durations and distances for display, and builds bold or clickable
 * spans. Currency goes through currencyInLocale; formatCurrencyInLocale first applies the rounding
 * rule stored in Preferences through roundAmount. Time labels are shown in a given zone.
 * hasDifferentOffset decides when a zone name is appended. formatTimeWithDay adds a date only for
 * the next calendar day, and buildParkDurationLabel then bolds around the word "on".
 */
package app.util

import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.format.DateFormat
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.View
import com.passportparking.mobile.asburypark.R
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.round
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter
import app.preferences.Preferences
import app.preferences.RoundingType

/**
 * Only a lowercase first character is changed: "park" gives "Park". Empty strings come back
 * unchanged.
 */
fun String.capitalize(locale: Locale = Locale.getDefault()): String {
  return if (isNotEmpty()) this[0].let { if (it.isLowerCase()) it.toString()
      .uppercase(locale) else it.toString() } + substring(1) else this
}

fun String.decapitalize(): String {
  return if (isNotEmpty()) this[0].let { (if (it.isUpperCase()) it.toString()
      .lowercase(Locale.getDefault()) else it.toString()) } + substring(1) else this
}

fun Iterable<String>.filterNotBlank() = filterNot { it.isNullOrBlank() }

/**
 * Separators and symbol placement follow the locale, while the symbol comes from the ISO 4217
 * code; an unknown code makes Currency.getInstance throw IllegalArgumentException.
 */
fun currencyInLocale(
    currencyCode: String,
    language: String,
    country: String = "",
    variant: String = ""
): NumberFormat {
  return NumberFormat.getCurrencyInstance(Locale(language, country, variant))
      .apply { currency = Currency.getInstance(currencyCode) }
}


fun formatCurrencyInLocale(
    amount: Float,
    currency: String,
    context: Context
): String {
  // With increment 0.25 and UP rounding, 2.12 becomes 2.25 before formatting.
  val roundedAmount=roundAmount(amount,context)
  return currencyInLocale(currency, getLanguage(context),
      getCountry(context))
      .format(roundedAmount)
}
fun formatCurrency(
    amount: Float,
    currency: String,
    language: String,
    country: String
): String {
  // Unlike formatCurrencyInLocale, the amount is formatted as given, with no rounding.
  return currencyInLocale(currency,language,country)
    .format(amount)
}



fun formatDateTime(
  date: OffsetDateTime,
  context: Context,
  zoneId: ZoneId,
): String {
  // The instant is shown as wall-clock time in zoneId. The zone name is added only when that
  // zone's offset differs from the device's at that instant.
  val zonedDateTime = date.atZoneSameInstant(zoneId)
  val pattern = if (DateFormat.is24HourFormat(context)) "EEE, MMM d, HH:mm" else "EEE, MMM d, h:mm a"
  val format = if (hasDifferentOffset(zoneId, date)) "$pattern (z)" else pattern
  return zonedDateTime.format(DateTimeFormatter.ofPattern(format))
}

fun formatTimeWithDay(
  date: OffsetDateTime,
  context: Context,
  zoneId: ZoneId = ZoneId.systemDefault(),
  includeTimezone: Boolean = false,
): String {
  val timePattern = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"
  // The zone suffix needs both a differing offset and includeTimezone set.
  val timePatternWithZone= if (hasDifferentOffset(zoneId, date) && includeTimezone) "$timePattern (z)" else timePattern
  val dateTime = date.atZoneSameInstant(zoneId)
  var formatted=dateTime.format(DateTimeFormatter.ofPattern(timePatternWithZone))

  // The day is taken in zoneId. Only tomorrow gets the date suffix, and today or later days show
  // time only.
  if (dateTime.toLocalDate()== OffsetDateTime.now(zoneId).plusDays(1).toLocalDate())
    formatted+=" on ${dateTime.format(DateTimeFormatter.ofPattern("MM/dd/yyyy"))}"
  return formatted
}


fun buildParkDurationLabel(
    context: Context,
    duration: Long,
    startTime: OffsetDateTime,
    timeZone: String?
): Pair<String, SpannableString> {
  // A null zone falls back to the device zone; ZoneId.of throws for an unknown id.
  val zoneId = if (timeZone == null) ZoneId.systemDefault() else ZoneId.of(timeZone)
  val durationDisplay = context.getString(
      R.string.park_duration_for,
      formatDuration(duration)
  )
  // duration is in minutes.
  val endTime = startTime.plusMinutes(duration)

  val endTimeString = formatTimeWithDay(endTime, context, zoneId)
   val boldedEndTime= SpannableString(endTimeString)
  // Only a tomorrow time carries " on MM/dd/yyyy", so finding "on" picks the split case. "h:mm a
  // on MM/dd/yyyy" bolds the time and the date but not "on".
  if(boldedEndTime.indexOf("on")==-1)
    boldedEndTime.setSpan(StyleSpan(Typeface.BOLD),0,boldedEndTime.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
  else {
    //bold the time and the date, leaving "on" plain
    boldedEndTime.setSpan(StyleSpan(Typeface.BOLD),0,boldedEndTime.indexOf("on"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    boldedEndTime.setSpan(StyleSpan(Typeface.BOLD),
      boldedEndTime.indexOf("on")+2,
      boldedEndTime.length,
      Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
  }
  return Pair(durationDisplay, boldedEndTime)
  
}

fun formatAmount(amount: Float, currency: String, context: Context): String {
  // Like formatCurrencyInLocale, but with no rounding step.
  return currencyInLocale(currency, getLanguage(context), getCountry(context))
      .format(amount)
}

fun formatDuration(
  duration: Long,
  context: Context? = null,
  isV3LorlaVo :Boolean=true
): String {
  // duration is in minutes: 135 gives 2 hours and 15 minutes.
  val hours = duration.div(60)
  val minutes = duration.rem(60)
  // Default path: 135 gives "2 hours 15 minutes", 120 gives "2 hours" and 45 gives "45 minutes".
  if(isV3LorlaVo)
  {
    return if (hours==0L) "$minutes minutes"
    else if (minutes==0L) "$hours hours" else "$hours hours $minutes minutes"
  }
  // Otherwise 135 gives "2 hr 15 min", wrapped in park_duration_for. context must be non-null
  // here, or the !! throws.
  val display = when {
    hours <= 0 -> "$minutes min"
    else -> "$hours hr $minutes min"
  }
  return context?.resources!!.getString(R.string.park_duration_for, display)
}
fun formatDistanceImperial(distanceInMeters:Float): String {
  val milesUnit=5280.0
  // Metres become feet at 3.281 per metre. 1609.344 m truncates to 5280 ft and gives "1 mi". 100 m
  // is 328.1 ft, under 0.1 mi, and gives "328 ft". 500 m gives "0.3 mi".
  val asFeet: Double =distanceInMeters* 3.281
  if (asFeet.toInt() % milesUnit == 0.0) {
    return "${Math.round(asFeet/milesUnit)} mi"
  }else{
    val asMiles:Double=(asFeet/milesUnit).roundToDecimals(1)
    if (asFeet/milesUnit<0.1) {
      return "${asFeet.roundToLong()} ft"
    }
      return "${asMiles} mi"
  }
}
fun formatDistanceMetric(distanceInMeters:Float): String {
  val kmUnit=1000
  // 2000 m gives "2.0 km", and 0 m gives "0.0 km". 50 m is under 0.1 km and gives "50 m". 1234 m
  // gives "1.2 km".
  if (distanceInMeters.toInt() % kmUnit ==0) {
    return "${distanceInMeters/kmUnit} km"
  }else{
    val kilometers:Double=(distanceInMeters/kmUnit).toDouble()
    val asKilometers:Double=kilometers.roundToDecimals(1)
    if (kilometers<0.1) {
      return "${distanceInMeters.roundToInt()} m"
    }
    return "${asKilometers} km"
  }
}

fun buildBoldEndTime(
    context: Context,
    duration: Long,
    startTime: OffsetDateTime,
    timeZone: String?
): SpannableString {
  val zoneId = if (timeZone == null) ZoneId.systemDefault() else ZoneId.of(timeZone)
  val endTime = startTime.plusMinutes(duration)
  // The end time goes without a zone name, and the whole string is bolded, including any date
  // suffix.
  val endTimeString = formatTimeWithDay(endTime, context, zoneId, false)
  val boldedEndTime= SpannableString(endTimeString)
  boldedEndTime.setSpan(StyleSpan(Typeface.BOLD),0,boldedEndTime.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
  return boldedEndTime
}

fun boldSubstring(source: String, matched: String): SpannableStringBuilder =
    SpannableStringBuilder(source).apply {
      // Only the first case-insensitive match is bolded. A blank or missing match leaves the text
      // plain, since an index of -1 falls outside the range check.
      if (matched.isNullOrBlank()) return@apply
      val index = source.indexOf(matched, ignoreCase = true)
      val end = index + matched.length
      if (index in 0 until end) {
        setSpan(StyleSpan(Typeface.BOLD), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
    }

fun isValidEmail(target: CharSequence?): Boolean {
  // Null is never valid; otherwise the whole text must match Android's EMAIL_ADDRESS pattern.
  return if (target == null) false else android.util.Patterns.EMAIL_ADDRESS.matcher(target)
      .matches()
}

/**
 * Accepts an optional minus sign, digits and an optional fraction: "-3.5" matches, but ".5" and
 * "1e3" do not.
 */
fun String.isNumeric() = "-?\\d+(\\.\\d+)?".toRegex().matches(this)
fun isAlphanumeric(code: String): Boolean {
  val pattern = "^[a-zA-Z0-9]+$"
  val regex = Regex(pattern)
  // Only ASCII letters and digits pass; an empty code is rejected.
  return code.isNotEmpty() && regex.matches(code)
}

inline fun makeClickableSpan(source: String, matched: String, crossinline callback: () -> Unit): SpannableString =
    SpannableString(source).apply {

      val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
          callback.invoke()
        }

        // The default link styling is kept except the underline.
        override fun updateDrawState(ds: TextPaint) {
          super.updateDrawState(ds)
          ds.isUnderlineText = false
        }
      }

      // The matching rules are the same as in boldSubstring: first case-insensitive match only,
      // and blank or missing leaves the text unlinked.
      if (matched.isNullOrBlank()) return@apply
      val index = source.indexOf(matched, ignoreCase = true)
      val end = index + matched.length
      if (index in 0 until end) {
        setSpan(clickableSpan, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      }
    }

fun Double.roundToDecimals(decimals: Int): Double {
  var dotAt = 1.0
  // Scales by 10^decimals and uses kotlin.math.round, which rounds ties to even: 0.25 with one
  // decimal becomes 2.5, rounds to 2, and returns 0.2.
  repeat(decimals) { dotAt *= 10 }
  val roundedValue = round(this * dotAt)
  return roundedValue/ dotAt
}
fun roundAmount(amount:Float, context: Context): Float {
  val preferences=Preferences(context)
  // Increment and type come from Preferences. For 3.10 with increment 0.25, UP gives 3.25 while
  // DOWN and NORMAL give 3.00; NORMAL uses roundToInt, which rounds ties up.
  val roundingIncrement=preferences.getRoundingIncrement()
  val roundingType=preferences.getRoundingType()
  var roundedAmount=amount
  when(roundingType) {
    RoundingType.NONE -> {}
    RoundingType.UP -> roundedAmount=ceil(amount/roundingIncrement)* roundingIncrement
    RoundingType.DOWN -> roundedAmount=floor(amount /roundingIncrement)* roundingIncrement
    RoundingType.NORMAL -> roundedAmount=(amount/roundingIncrement).roundToInt()* roundingIncrement
  }
  return roundedAmount
}

/**
 * The offsets are compared at that instant only, so a zone that shares the device's offset at that
 * moment counts as the same.
 */
fun hasDifferentOffset(zoneId: ZoneId, date: OffsetDateTime) =
  zoneId.rules.getOffset(date.toInstant()) != ZoneId.systemDefault()
    .rules.getOffset(date.toInstant())
