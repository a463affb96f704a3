/*
 * Builds the User-Agent string for search HTTP requests on first use and returns the cached value
 * afterwards. The string combines the app label, version name, package name, version code, Android
 * release and a fixed search SDK tag. It then passes through sanitizeUserAgent so only tab and
 * printable ASCII remain.
 */
package app.search

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import app.platform.getPackageInfoOrNull
import app.platform.getVersionCodeCompat
import java.util.Locale

class AppUserAgentProvider(private val context: Context) : UserAgentProvider {

    override fun getUserAgent(): String {
        return lazyUserAgent
    }

    /**
     * A label given as a resource is resolved under an English configuration, so the agent does
     * not change with the device language. A label without a resource id comes from the package
     * manager instead.
     */
    private val lazyUserAgent: String by lazy {
        val appName: CharSequence = if (context.applicationInfo.labelRes != 0) {
            context.resources.configuration.run {
                val englishConfig = Configuration(this)
                englishConfig.setLocale(Locale.ENGLISH)

                context.createConfigurationContext(englishConfig)
                    .getText(context.applicationInfo.labelRes)
            }
        } else {
            context.packageManager.getApplicationLabel(context.applicationInfo)
        }

        // Missing package info gives "Unknown" for both the version name and the version code.
        val appVersion = context.getPackageInfoOrNull()?.versionName ?: "Unknown"
        val packageName = context.packageName
        val versionCode = context.getPackageInfoOrNull()
            ?.getVersionCodeCompat()
            ?.toString() ?: "Unknown"

        val result = buildString {
            append(appName)
            append("/")
            append(appVersion)
            append(" ")
            append("(")
            append(packageName)
            append("; ")
            append("build:")
            append(versionCode)
            append("; ")
            append("Android ")
            append(Build.VERSION.RELEASE)
            append(") ")
            append("MapboxSearchSDK-Android/")
            append("1.0.0-beta.24")
        }
        result.sanitizeUserAgent()
    }

    // Replaces every character other than tab and printable ASCII with '_'
    private fun String.sanitizeUserAgent(): String {
        // For example, an "é" in the label, or a newline, becomes "_".
        return asSequence()
            .map { if (it != '\t' && (it < ' ' || it > '~')) '_' else it }
            .joinToString(separator = "")
    }
}
