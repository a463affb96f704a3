package app.platform

import android.content.pm.PackageInfo
import android.os.Build

/*
 * Uses [PackageInfo] `longVersionCode` on API 28 and up, the deprecated `versionCode` below.
 */
@Suppress("DEPRECATION")
fun PackageInfo.getVersionCodeCompat(): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) longVersionCode else versionCode.toLong()
