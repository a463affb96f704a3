/*
 * Reads and changes the app locale through the resources configuration; languageTag turns the
 * default locale's tag into underscore form, such as en_US.
 */
package app.util

import android.content.Context
import android.os.Build
import androidx.core.os.ConfigurationCompat
import java.util.Locale

inline val languageTag: String
  get() = Locale.getDefault().toLanguageTag().replace("-", "_")

fun getLocale(context: Context): Locale {
  return ConfigurationCompat.getLocales(context.resources.configuration)[0]!!
}
fun setLocale(locale: Locale, context: Context) {
  val config = context.resources.configuration
  // From N the locale list setter is used; earlier versions assign the single locale field
  // directly.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    config.setLocale(locale)
  } else {
    config.locale = locale
  }
  context.resources.updateConfiguration(config, context.resources.displayMetrics)
}
