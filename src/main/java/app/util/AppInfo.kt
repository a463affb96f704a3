/*
 * Exposes a fixed version code and the context's package name.
 */
package app.util

import android.content.Context

class AppInfo(private val context: Context) {

  val versionCode: Int
    get() {
      return 203
    }

  val packageName: String
    get() =
      context.packageName
}
