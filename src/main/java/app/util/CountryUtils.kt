/*
 * Reads country and language from the context's first configured locale, and looks up a flag
 * drawable by ISO code.
 */
package app.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.passportparking.mobile.asburypark.R
import java.util.Locale

fun getCountry(context:Context): String {
  return getLocale(context).country
}
fun getLanguage(context:Context): String {
  return getLocale(context).language
}
fun getFlagDrawable(context: Context, isoCode: String?): Drawable? {
  val resources = context.resources
  // The name is lowercased, so "US" looks up flag_us; a null code yields "flag_null".
  // getIdentifier returns 0 when no such drawable exists, which selects flag_unknown.
  val flagID = resources
      .getIdentifier(
          "flag_" + isoCode?.lowercase(Locale.getDefault()),
          "drawable", context.packageName)

  return when (flagID) {
    0 -> ContextCompat.getDrawable(context, R.drawable.flag_unknown)
    else -> ContextCompat.getDrawable(context, flagID)
  }
}
