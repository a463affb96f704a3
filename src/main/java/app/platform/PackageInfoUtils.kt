package app.platform

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

/*
 * Get [Context] package information or null if the package can't be found
 */
fun Context.getPackageInfoOrNull(): PackageInfo? = try {
    // Flags 0 asks for no optional fields, only the basic package data.
    packageManager.getPackageInfo(packageName, 0)
} catch (e: PackageManager.NameNotFoundException) {
    null
}
